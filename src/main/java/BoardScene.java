import engine.core.battle.BattleUtils;
import engine.core.util.bits.BitUtil;
import engine.scene.Actor;

/**
 * Actor whose per-input update deals a one-off hit to side-1 units that canHit reports as
 * reachable, then marks its timer slot done.
 */
public class BoardScene extends Actor {
    private MainCanvas game;
    public BoardScene(boolean bl, MainCanvas game) {
        super(bl);
        this.game=game;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onResume() {
    }

    public void handleInput(int n) {
        this.updateUnits(2, n);
        this.postUpdate(n);
    }

    public void onTouch(int n) {
    }

    void updateUnits(int n, int n2) {
        int n3 = 0;
        int n4 = 0;
        // The timer is stored as a byte, so past 127 it wraps negative; the done flag set above
        // 120 is what ends the effect before that.
        this.setTimer(n2, (byte) (this.getTimer(n2) + 1));
        if (this.getTimer(n2) > 120) {
            this.setDone(n2, true);
        } else if (this.getTimer(n2) == 100) {
        }
        for (n3 = 0; n3 < 100; ++n3) {
            // Once one unit is hit, setDone makes every later index fail this check, so at most
            // one unit is hit per call.
            if (this.game.sideBar.isRemoved(n3) || this.isDone(n2) || this.game.sideBar.getSide(n3) != 1 || !MapLoader.canHit(this.game.sideBar, n3, true, this, n2, true)) continue;
            n4 = DrawUtil.randomBetween(this.game.sideBar.getX(n3) + this.game.sideBar.getBoxX(n3), this.game.sideBar.getX(n3) + this.game.sideBar.getBoxX(n3) + this.game.sideBar.getBoxWidth(n3));
            int n5 = DrawUtil.randomBetween(this.game.sideBar.getY(n3) + this.game.sideBar.getBoxY(n3), this.game.sideBar.getY(n3) + this.game.sideBar.getBoxY(n3) + this.game.sideBar.getBoxHeight(n3));
            int current = this.game.gameFlow.getStat(n3, 0);
            // the hit takes at most a third of the maximum value
            int n6 = current <= this.game.gameFlow.getStat(n3, 1) / 3 ? this.game.gameFlow.getStat(n3, 0) : this.game.gameFlow.getStat(n3, 1) / 3;
            int n7 = current - n6;
            // Reaching zero removes the unit; the hit effects are skipped while help is showing.
            if (n7 <= 0) {
                n7 = 0;
                if (!this.game.gameFlow.showsHelp()) {
                    this.showHitEffects(1, n3);
                }
                this.game.sideBar.setRemoved(n3, true);
            }
            this.game.miniMap.addEffect(n4, n5, (short) 210, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 1, (short) 0);
            this.game.gameFlow.recordDamage(n6, 0, n3, 1);
            this.game.gameFlow.setStat(n3, 0, n7);
            this.setDone(n2, true);
            MapLoader.setSlotData(1, n3, 1, 40);
        }
    }

    void showHitEffects(int n, int n2) {
        int n3 = MapLoader.getSlotTileCount(n, n2);
        int n4 = this.game.sideBar.getX(n2);
        int n5 = this.game.sideBar.getY(n2);
        int n6 = 0;
        int n7 = 0;
        // Two independent picks in 0..100 choose which weighted slots spawn an effect; both may
        // land in the same slot.
        int n8 = DrawUtil.randomBetween(0, 100);
        n6 = DrawUtil.randomBetween(0, 100);
        n7 = 0;
        // Forces the first pick to 50 when the first battle entry is type 6, the unit is on side 1
        // and board value 29 is zero.
        if (BattleUtils.getCount() > 0 && this.game.sideBar.getSide(n2) == 1 && BattleUtils.getType(0) == 6 && this.game.gameFlow.board.getValue(29) == 0) {
            n8 = 50;
        }
        // each slot covers a range sized by its weight; both picks spawn an effect for the slot they land in
        for (int i = 7; i < n3; ++i) {
            if (n8 >= n7 && n8 < n7 + MapLoader.getSlotTileValue(n, n2, i, 1)) {
                int tile = MapLoader.getSlotTileValue(n, n2, i, 0);
                this.game.miniMap.addEffect(n4, n5, (short) 214, (byte) 0, (byte) 0, DrawUtil.randomBetween(0, 2) != 0, "null", (byte) 0, (byte) tile, (byte) BitUtil.getBits(tile, 4), (short)((byte) DrawUtil.randomBetween(3, 10)));
            }
            if (n6 >= n7 && n6 < n7 + MapLoader.getSlotTileValue(n, n2, i, 1)) {
                int tile = MapLoader.getSlotTileValue(n, n2, i, 0);
                this.game.miniMap.addEffect(n4, n5, (short) 214, (byte) 0, (byte) 0, DrawUtil.randomBetween(0, 2) != 0, "null", (byte) 0, (byte) tile, (byte) BitUtil.getBits(tile, 4), (short)((byte) DrawUtil.randomBetween(3, 10)));
            }
            n7 += MapLoader.getSlotTileValue(n, n2, i, 1);
        }
    }
}
