import app.engine.save.BattleState;
import engine.game.Layout;
import engine.sprite.Actor;

/**
 * Actor whose selection can claim a slot for category 0 and trigger spawn effects.
 */
public class GameUnit extends Actor {

    private GameCanvas game;

    public GameUnit(boolean drawn, GameCanvas game) {
        super(drawn);
        this.game = game;
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    public void onTurn(int index) {
        handleSlot(0, index);
        // The slot is handled before the animation advances.
        animate(index);
    }

    public void onSelect(int index) {
    }

    public void onReset() {
    }

    /**
     * Kinds 9, 10 and 11 claim the slot and check for a spawn. Kind 40 claims it while its attack
     * box is 7 high and moves while it is 11 high.
     */
    void handleSlot(int category, int index) {
        short kind = typeOf(index);
        if (kind == 11) {
            claimSlot(category, index);
            checkSpawn(category, index);
        } else if (kind == 40) {
            if (getAltHeight(index) == 7) {
                claimSlot(category, index);
            } else if (getAltHeight(index) == 11) {
                moveTo(index, Layout.getOffsetX() + BoardView.centerX, GameCanvas.height - BoardView.panelHeight + Layout.getOffsetY());
            }
        } else if (kind == 9) {
            claimSlot(category, index);
            checkSpawn(category, index);
        } else if (kind == 10) {
            claimSlot(category, index);
            checkSpawn(category, index);
        }
    }

    void checkSpawn(int category, int index) {
        if (game.session.getArea() == 0 && BattleState.find(0, 0, getKey(index)) != -1 && getFlag(index) == 0) {
            // The flag is set before spawning, so each index spawns at most once while its flag
            // stays nonzero.
            setFlag(index, (byte) 1);
            game.effects.spawn(
                    0, 0,
                    (short) 40,
                    (byte) 0, (byte) 0,
                    false, "null",
                    (byte) category,
                    (byte) index,
                    (byte) 9,
                    (short) 0
            );
        }
    }

    void claimSlot(int category, int index) {
        // A claim needs no prop selected (-1), no scene active and the hero touching the prop. The
        // selection is set before the effect spawns.
        if (game.session.getSelected() == index || game.session.getSelected() != -1 || game.session.isScriptActive() || !ConfigStore.collides(game.heroes, 0, true, this, index, true)) {
            return;
        }
        game.session.setSelected(index);
        game.effects.spawn(
                0, 0,
                (short) 213,
                (byte) 0, (byte) 0,
                false, "null",
                (byte) category,
                (byte) index,
                (byte) 0,
                (short) 0
        );
    }
}
