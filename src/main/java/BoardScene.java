/*
 * Applies one actor's hit to units listed in the game's side bar and spawns weighted drop effects
 * for the units it defeats. handleInput runs updateUnits and then postUpdate. updateUnits advances
 * the actor's per-index timer and damages the first eligible side-1 unit that MapLoader.canHit
 * accepts, then marks the actor done. Health is read and written through gameFlow stats, positions
 * and hit boxes come from sideBar, and drop tables come from MapLoader slots.
 */
import engine.core.battle.BattleUtils;
import engine.core.util.bits.BitUtil;
import engine.scene.Actor;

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

    public void handleInput(int index) {
        this.updateUnits(2, index);
        this.postUpdate(index);
    }

    public void onTouch(int n) {
    }

    /**
     * Returns without hitting anyone once the actor is done, because isDone is part of the skip
     * test for every unit.
     */
    void updateUnits(int layer, int index) {
        int unit = 0;
        int hitX = 0;
        // The timer is stored as a byte; once it passes 120 the actor is marked done, which makes
        // the loop below skip every unit.
        this.setTimer(index, (byte) (this.getTimer(index) + 1));
        if (this.getTimer(index) > 120) {
            this.setDone(index, true);
        } else if (this.getTimer(index) == 100) {
        }
        for (unit = 0; unit < 100; ++unit) {
            if (this.game.sideBar.isRemoved(unit) || this.isDone(index) || this.game.sideBar.getSide(unit) != 1 || !MapLoader.canHit(this.game.sideBar, unit, true, this, index, true)) continue;
            // The hit point is random within the unit's box, offset by its position, and only
            // places the hit effect.
            hitX = DrawUtil.randomBetween(this.game.sideBar.getX(unit) + this.game.sideBar.getBoxX(unit), this.game.sideBar.getX(unit) + this.game.sideBar.getBoxX(unit) + this.game.sideBar.getBoxWidth(unit));
            int hitY = DrawUtil.randomBetween(this.game.sideBar.getY(unit) + this.game.sideBar.getBoxY(unit), this.game.sideBar.getY(unit) + this.game.sideBar.getBoxY(unit) + this.game.sideBar.getBoxHeight(unit));
            int current = this.game.gameFlow.getStat(unit, 0);
            // the hit takes at most a third of the maximum value
            int damage = current <= this.game.gameFlow.getStat(unit, 1) / 3 ? this.game.gameFlow.getStat(unit, 0) : this.game.gameFlow.getStat(unit, 1) / 3;
            int newHealth = current - damage;
            // Reaching zero removes the unit; its drops are skipped while help is showing.
            if (newHealth <= 0) {
                newHealth = 0;
                if (!this.game.gameFlow.showsHelp()) {
                    this.spawnDrops(1, unit);
                }
                this.game.sideBar.setRemoved(unit, true);
            }
            this.game.miniMap.addEffect(hitX, hitY, (short) 210, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 1, (short) 0);
            this.game.gameFlow.recordDamage(damage, 0, unit, 1);
            this.game.gameFlow.setStat(unit, 0, newHealth);
            // Marking done here makes every later unit fail the isDone test, so one call damages
            // at most one unit.
            this.setDone(index, true);
            MapLoader.setSlotData(1, unit, 1, 40);
        }
    }

    /**
     * Makes two independent rolls against the unit's slot table on the given layer, starting at
     * entry 7, and adds a drop effect at the unit's position for each entry a roll lands in.
     */
    void spawnDrops(int layer, int unit) {
        int tileCount = MapLoader.getSlotTileCount(layer, unit);
        int x = this.game.sideBar.getX(unit);
        int y = this.game.sideBar.getY(unit);
        int secondRoll = 0;
        int weightStart = 0;
        int firstRoll = DrawUtil.randomBetween(0, 100);
        secondRoll = DrawUtil.randomBetween(0, 100);
        weightStart = 0;
        // When this battle condition holds, the first roll is pinned to 50, so the first pick is
        // whichever entry's range covers 50.
        if (BattleUtils.getCount() > 0 && this.game.sideBar.getSide(unit) == 1 && BattleUtils.getType(0) == 6 && this.game.gameFlow.board.getValue(29) == 0) {
            firstRoll = 50;
        }
        // each slot covers a range sized by its weight; both picks spawn an effect for the slot they land in
        for (int i = 7; i < tileCount; ++i) {
            // With weights 30, 50 and 20 at entries 7 to 9, the ranges are 0–29, 30–79 and 80–99,
            // so a roll of 50 lands in entry 8. A roll at or above the weight total spawns
            // nothing. Both rolls can land in the same entry, which gives two effects.
            if (firstRoll >= weightStart && firstRoll < weightStart + MapLoader.getSlotTileValue(layer, unit, i, 1)) {
                int tile = MapLoader.getSlotTileValue(layer, unit, i, 0);
                this.game.miniMap.addEffect(x, y, (short) 214, (byte) 0, (byte) 0, DrawUtil.randomBetween(0, 2) != 0, "null", (byte) 0, (byte) tile, (byte) BitUtil.getBits(tile, 4), (short)((byte) DrawUtil.randomBetween(3, 10)));
            }
            if (secondRoll >= weightStart && secondRoll < weightStart + MapLoader.getSlotTileValue(layer, unit, i, 1)) {
                int tile = MapLoader.getSlotTileValue(layer, unit, i, 0);
                this.game.miniMap.addEffect(x, y, (short) 214, (byte) 0, (byte) 0, DrawUtil.randomBetween(0, 2) != 0, "null", (byte) 0, (byte) tile, (byte) BitUtil.getBits(tile, 4), (short)((byte) DrawUtil.randomBetween(3, 10)));
            }
            weightStart += MapLoader.getSlotTileValue(layer, unit, i, 1);
        }
    }
}
