/*
 * Runs a hero actor in battle, driven by a mode number kept in ConfigStore slot (3,0,0). Key
 * presses go from onKeyDown and onKeyUp into handleKey, which checks points in counter 7, spends
 * them and chooses the next mode with setChoice. onSelect then resolves that mode: it advances
 * repeat chains, digs, grants rewards, draws skill effects and returns to a resting mode. Modes
 * fall into three sets that rest at 0, 18 and 32. On each update, onTurn counts down a cooldown,
 * draws effects for the current mode, refills points while resting and moves the actor with tile
 * collision. The input fields attackHeld, comboQueued, frameIndex, timer and lastDir are shared
 * between handleKey, onSelect and onTurn, and initBuffers must run before any chain step.
 */
import app.engine.data.util.BitUtil;
import app.engine.save.BattleState;
import engine.game.Layout;
import engine.sprite.Actor;

/**
 * Every position, offset and size read here uses sub-sprite index 0, while onTurn runs its logic
 * only for the index whose sprite id is 200. Within each set, corresponding modes mirror each
 * other: tap 1/19/33, double tap 2/20/34, fallback 12/26/43, reward 13/27/44, dig 14/28/45 and
 * charm 17/31/48.
 */
public class BattleScene extends Actor {

    /**
     * All sprite, effect, shake, state and scene calls go through this canvas, so it must be set
     * before any other method runs.
     */
    private GameCanvas canvas;

    private final byte sizeA = 4;
    private final byte sizeB = 4;
    private final byte sizeC = 3;
    private final byte sizeD = 8;
    /**
     * These equal the literals 32, 40 and 48 that useItem writes into counters 19, 20 and 21 when
     * kinds 1, 2 and 3 succeed.
     */
    private final byte skillOneCooldown = 32;
    private final byte skillTwoCooldown = 40;
    private final byte skillThreeCooldown = 48;
    /**
     * Each table holds the four modes its set's repeat chain steps through, indexed by frameIndex;
     * they stay null until initBuffers.
     */
    private byte frames1[];
    private byte frames2[];
    private byte frames3[];
    private byte timer;
    /**
     * The direction (0-3) of the last single tap, compared with the next tap to detect a double
     * tap; reset sets it to -1, which matches no direction.
     */
    private byte lastDir;
    /**
     * True from a key 5 press until any key release arrives while a chain mode is active; onSelect
     * keeps the chain going while it is set.
     */
    private boolean attackHeld;
    /**
     * Slot 0-3 into the current frames table; key 5 sets it to 0 and each continuing onSelect step
     * increments it and wraps at 4.
     */
    private byte frameIndex;

    /**
     * Set by a key 5 press during a running chain, and consumed (cleared) by the next continuing
     * onSelect step.
     */
    private boolean comboQueued;
    /**
     * Flips on every sprite-200 update spent in mode 40.
     */
    private boolean toggle;
    /**
     * Set to 0 when key 8 or key 6 picks a dig or charm mode, and by reset.
     */
    public int chargeTicks;
    /**
     * Static, so it is shared by every instance; key 7 sets it to 0 whenever it starts a reward
     * mode.
     */
    static byte lastChoice;
    /**
     * Limits the scene and the markCleared call in dig to the first kind-0 task consumed since the
     * last initBuffers.
     */
    private boolean hintShown;
    private byte idleCount;

    /**
     * The constructor allocates no frame tables, so initBuffers must be called before the first
     * repeat chain.
     */
    public BattleScene(GameCanvas canvas) {
        super(true);
        this.canvas = canvas;
        setLayer(1, (byte)3);
    }

    public void onEnter() {
    }

    /**
     * Releases the three frame tables. Pair it with initBuffers before the next chain, because
     * onSelect indexes them without a null check.
     */
    public void clearBuffers() {
        frames1 = null;
        frames2 = null;
        frames3 = null;
    }

    /**
     * Returns input handling to idle. timer 0 closes any double-tap window, lastDir -1 makes the
     * next tap a first tap, chains lose their held and queued flags, and the busy flag set by
     * double taps is cleared. The mode in ConfigStore and the frame tables are left unchanged.
     */
    void reset() {
        timer = 0;
        lastDir = -1;
        attackHeld = false;
        frameIndex = 0;
        comboQueued = false;
        canvas.state.setBusy(false);
        chargeTicks = 0;
    }

    /**
     * Must run before any repeat chain steps. onSelect indexes frames1, frames2 and frames3 in modes
     * 5-8, 22 and 36-39. After clearBuffers those arrays are null, and those steps would throw
     * NullPointerException.
     */
    public void initBuffers() {
        frames1 = new byte[4];
        frames2 = new byte[4];
        frames3 = new byte[4];

        // Set 0 cycles modes 5, 6, 7, 8. Key 5 chooses mode 5 itself, so the first onSelect step
        // moves to slot 1 (mode 6).
        frames1[0] = 5;
        frames1[1] = 6;
        frames1[2] = 7;
        frames1[3] = 8;

        // Set 18 holds mode 22 in every slot, so its chain repeats one mode. frameIndex still
        // advances, and it decides when a wrap ends the chain in area 30 or 26.
        frames2[0] = 22;
        frames2[1] = 22;
        frames2[2] = 22;
        frames2[3] = 22;

        // Set 32 cycles modes 36-39, which key 5 enters at 36.
        frames3[0] = 36;
        frames3[1] = 37;
        frames3[2] = 38;
        frames3[3] = 39;

        // Reset here so that the dig scene can play once more after each initBuffers.
        hintShown = false;
    }

    /**
     * Adds twelve sprite-201 pieces around the actor at about distance 80: pairs at ±80 on each
     * axis spread ±20 across it, and four diagonals at ±60. onTurn draws it in phase 2 of mode 9,
     * between drawRingInner at ±40 and drawRingTwo at ±120.
     */
    void drawRingOne() {
        canvas.sprites.addSprite(posX(0) - 80, posY(0) - 20, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)1, (short)0);
        canvas.sprites.addSprite(posX(0) - 80, posY(0) + 20, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)1, (short)0);
        canvas.sprites.addSprite(posX(0) + 80, posY(0) - 20, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)1, (short)0);
        canvas.sprites.addSprite(posX(0) + 80, posY(0) + 20, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)1, (short)0);
        canvas.sprites.addSprite(posX(0) - 20, posY(0) - 80, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)1, (short)0);
        canvas.sprites.addSprite(posX(0) + 20, posY(0) - 80, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)1, (short)0);
        canvas.sprites.addSprite(posX(0) - 20, posY(0) + 80, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)1, (short)0);
        canvas.sprites.addSprite(posX(0) + 20, posY(0) + 80, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)1, (short)0);
        canvas.sprites.addSprite(posX(0) - 60, posY(0) - 60, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)1, (short)0);
        canvas.sprites.addSprite(posX(0) + 60, posY(0) - 60, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)1, (short)0);
        canvas.sprites.addSprite(posX(0) - 60, posY(0) + 60, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)1, (short)0);
        canvas.sprites.addSprite(posX(0) + 60, posY(0) + 60, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)1, (short)0);
    }

    /**
     * Adds sixteen sprite-201 pieces in the next ring out: axis pairs at ±120, and the in-between
     * points at (±60, ±100) and (±100, ±60). Unlike drawRingOne, it passes 0 rather than 1 as the
     * tenth argument. onTurn draws it in phase 3 of mode 9.
     */
    void drawRingTwo() {
        canvas.sprites.addSprite(posX(0) - 120, posY(0) - 20, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)0, (short)0);
        canvas.sprites.addSprite(posX(0) - 120, posY(0) + 20, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)0, (short)0);
        canvas.sprites.addSprite(posX(0) + 120, posY(0) - 20, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)0, (short)0);
        canvas.sprites.addSprite(posX(0) + 120, posY(0) + 20, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)0, (short)0);
        canvas.sprites.addSprite(posX(0) - 20, posY(0) - 120, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)0, (short)0);
        canvas.sprites.addSprite(posX(0) + 20, posY(0) - 120, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)0, (short)0);
        canvas.sprites.addSprite(posX(0) - 20, posY(0) + 120, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)0, (short)0);
        canvas.sprites.addSprite(posX(0) + 20, posY(0) + 120, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)0, (short)0);
        canvas.sprites.addSprite(posX(0) - 60, posY(0) - 100, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)0, (short)0);
        canvas.sprites.addSprite(posX(0) + 60, posY(0) - 100, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)0, (short)0);
        canvas.sprites.addSprite(posX(0) - 60, posY(0) + 100, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)0, (short)0);
        canvas.sprites.addSprite(posX(0) + 60, posY(0) + 100, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)0, (short)0);
        canvas.sprites.addSprite(posX(0) - 100, posY(0) - 60, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)0, (short)0);
        canvas.sprites.addSprite(posX(0) + 100, posY(0) - 60, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)0, (short)0);
        canvas.sprites.addSprite(posX(0) - 100, posY(0) + 60, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)0, (short)0);
        canvas.sprites.addSprite(posX(0) + 100, posY(0) + 60, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)0, (short)0);
    }

    public void onTurn(int index) {
        // The per-tick logic runs only for the actor whose sprite id is 200. animate runs for
        // every actor.
        if (spriteId(index) == 200) {
            // Velocity is read before the mode logic, so the fast-state clamp and the step
            // trimming below both work on this update's values.
            int moveX = velX(0);
            int moveY = velY(0);
            // Slot (3,0,1) holds the facing 0-3 that picks every effect offset below: 2 and 3 are
            // the horizontal sides (x -54 and +54), 0 is above (y -75) and 1 is below (y +39).
            int mode = ConfigStore.readInt(3, 0, 0);
            int facing = ConfigStore.readInt(3, 0, 1);
            // Counter 4 drops by one per update until it reaches 0, and it is written back only
            // when it actually changes.
            int cooldown = ConfigStore.readCount(3, 0, 4);
            if (cooldown != 0) {
                cooldown--;
                ConfigStore.writeCount(3, 0, 4, cooldown);
            }
            // In fast state any nonzero velocity becomes ±8 on its axis and zero stays zero. For
            // example, (-3, 12) becomes (-8, 8). Because 8 is under the 16 threshold of trimStepX
            // and trimStepY, those steps then pass through unchanged.
            if (canvas.state.isFast()) {
                if (moveX < 0) {
                    moveX = -8;
                } else if (moveX > 0) {
                    moveX = 8;
                }
                if (moveY < 0) {
                    moveY = -8;
                } else if (moveY > 0) {
                    moveY = 8;
                }
            }
            // Modes 10 and 11 draw the same sprite-203 burst on every update where both phase and
            // tick are nonzero. It is placed at the same facing offsets that drawTargets uses for
            // its markers, and a facing outside 0-3 draws nothing.
            if (mode == 10) {
                if (getPhase(0) != 0 && getTick(0) != 0) {
                    if (facing == 2) {
                        canvas.sprites.addSprite(posX(0) - 54, posY(0) - 13, (short)203, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
                    } else if (facing == 3) {
                        canvas.sprites.addSprite(posX(0) + 54, posY(0) - 13, (short)203, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
                    } else if (facing == 0) {
                        canvas.sprites.addSprite(posX(0) + 4, posY(0) - 75, (short)203, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
                    } else if (facing == 1) {
                        canvas.sprites.addSprite(posX(0) - 11, posY(0) + 39, (short)203, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
                    }
                }
            } else if (mode == 11) {
                if (getPhase(0) != 0 && getTick(0) != 0) {
                    if (facing == 2) {
                        canvas.sprites.addSprite(posX(0) - 54, posY(0) - 13, (short)203, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
                    } else if (facing == 3) {
                        canvas.sprites.addSprite(posX(0) + 54, posY(0) - 13, (short)203, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
                    } else if (facing == 0) {
                        canvas.sprites.addSprite(posX(0) + 4, posY(0) - 75, (short)203, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
                    } else if (facing == 1) {
                        canvas.sprites.addSprite(posX(0) - 11, posY(0) + 39, (short)203, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
                    }
                }
            } else if (mode == 9) {
                // The phases of mode 9 grow the effect outward: a sprite above the actor in phase
                // 1, drawRingOne in phase 2 and drawRingTwo in phase 3. Each phase shakes the
                // screen, and phases from 4 up draw nothing.
                if (getPhase(0) == 1) {
                    canvas.sprites.addSprite(posX(0), posY(0) - 28, (short)203, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)1, (short)0);
                    canvas.shake(2);
                } else if (getPhase(0) == 2) {
                    drawRingOne();
                    canvas.shake(2);
                } else if (getPhase(0) == 3) {
                    drawRingTwo();
                    canvas.shake(2);
                }
            } else if (mode == 23) {
                if (getPhase(0) == 1) {
                    canvas.sprites.addSprite(posX(0) + 6, posY(0) - 34, (short)203, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)1, (short)0);
                }
                // Counter 18 cycles 0, 1, 2, 0 with one step per update. useItem sets it to 0 when
                // mode 23 or 40 starts, so the cycle begins from a known value.
                ConfigStore.writeCount(3, 0, 18, (ConfigStore.readCount(3, 0, 18) + 1) % 3);
            } else if (mode == 42) {
                // Mode 42 draws its sprite in phase 1 and only shakes in phase 2.
                if (getPhase(0) == 1) {
                    canvas.sprites.addSprite(posX(0), posY(0) - 35, (short)203, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)1, (short)0);
                } else if (getPhase(0) == 2) {
                    canvas.shake(2);
                }
            } else if (mode == 40) {
                GameMath.randomBetween(10, 30);
                if (getPhase(0) == 1) {
                    canvas.sprites.addSprite(posX(0), posY(0) - 35, (short)203, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)1, (short)0);
                }
                toggle = !toggle;
                ConfigStore.writeCount(3, 0, 18, (ConfigStore.readCount(3, 0, 18) + 1) % 3);
            } else if (mode != 14 && mode != 28 && mode != 45 && mode != 17 && mode != 31 && mode != 48) {
                if (mode == 4) {
                    // Mode 4 draws one sprite-203 in phase 1 only, at an offset picked by the
                    // facing (e.g. facing 0 puts it 30 px above). These offsets are smaller than
                    // the ones used for modes 10 and 11.
                    if (getPhase(0) == 1) {
                        int side = ConfigStore.readInt(3, 0, 1);
                        if (side == 1) {
                            canvas.sprites.addSprite(posX(0), posY(0), (short)203, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
                        } else if (side == 2) {
                            canvas.sprites.addSprite(posX(0) - 22, posY(0) - 16, (short)203, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
                        } else if (side == 3) {
                            canvas.sprites.addSprite(posX(0) + 22, posY(0) - 16, (short)203, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
                        } else if (side == 0) {
                            canvas.sprites.addSprite(posX(0), posY(0) - 30, (short)203, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
                        }
                    }
                } else if (mode == 0 || mode == 18 || mode == 32) {
                    // slowly refills counter 7 up to counter 8 while idle
                    if (ConfigStore.readCount(3, 0, 7) < ConfigStore.readCount(3, 0, 8)) {
                        // idleCount counts updates spent below the cap. The seventh such update
                        // adds 2 points, never past the cap, and restarts the count. It also
                        // restarts once the cap is reached, so a later drop below the cap waits a
                        // full seven updates again.
                        if (++idleCount > 6) {
                            // For example, with counter 7 at 99 and counter 8 at 100, the sum 101
                            // is capped to 100, so the refill never overshoots.
                            ConfigStore.writeCount(3, 0, 7, Math.min(ConfigStore.readCount(3, 0, 7) + 2, ConfigStore.readCount(3, 0, 8)));
                            idleCount = 0;
                        }
                    } else {
                        idleCount = 0;
                    }
                }
            }
            // trimStepY receives the already trimmed stepX, so its vertical probes sit at the
            // column the actor will occupy after its horizontal move.
            int stepX = trimStepX(moveX, moveY, 3, index, this);
            int stepY = trimStepY(stepX, moveY, 3, index, this);
            // The box passed here is the hitbox of sub-sprite 0: left and top are the position
            // plus the offset, and right and bottom add the width and height. The trimmed steps
            // are applied through GameMath with collision.
            GameMath.moveWithCollision(this, index, posX(0) + offsetX(0), posY(0) + offsetY(0), posX(0) + offsetX(0) + width(0), posY(0) + offsetY(0) + height(0), stepX, stepY, 1, true);
            // timer is the double-tap window that handleKey sets to 4. It only counts down here,
            // so the window is measured in updates of the sprite-200 actor.
            if (timer != 0) {
                timer--;
            }
            // A target the hero no longer touches is dropped by setting -1, the value that
            // means no target.
            if (canvas.state.getTargetId() != -1 && !ConfigStore.collides(this, 0, true, canvas.props, canvas.state.getTargetId(), true)) {
                canvas.state.setTarget(-1);
            }
        }
        animate(index);
    }

    // Shortens a horizontal step to the free distance before a blocking tile.
    int trimStepX(int dx, int dy, int layer, int index, Actor actor) {
        // Only steps larger than 15 in size are trimmed. The probes look 16, 32, 48 and 64 px past
        // the leading edge, at both the top and the bottom row of the box, and tile value 1
        // blocks. dy and layer are not read.
        if (dx < -15) {
            int top = actor.posY(index) + actor.offsetY(index);
            int bottom = actor.posY(index) + actor.offsetY(index) + actor.height(index);
            int left = actor.posX(index) + actor.offsetX(index);
            // The step becomes the distance to the first blocked probe minus 16. For example, with
            // dx -80 and a wall at left-32, dx becomes -16; with a wall at left-16 it becomes 0.
            // If none of the four probes is blocked, dx keeps its requested value.
            if (Layout.tileAt(left - 16, top) != 1 && Layout.tileAt(left - 16, bottom) != 1) {
                if (Layout.tileAt(left - 32, top) != 1 && Layout.tileAt(left - 32, bottom) != 1) {
                    if (Layout.tileAt(left - 48, top) != 1 && Layout.tileAt(left - 48, bottom) != 1) {
                        if (Layout.tileAt(left - 64, top) == 1 || Layout.tileAt(left - 64, bottom) == 1) {
                            dx = -48;
                        }
                    } else {
                        dx = -32;
                    }
                } else {
                    dx = -16;
                }
            } else {
                dx = 0;
            }
        } else if (dx > 15) {
            int top = actor.posY(index) + actor.offsetY(index);
            int bottom = actor.posY(index) + actor.offsetY(index) + actor.height(index);
            int right = actor.posX(index) + actor.offsetX(index) + actor.width(index);
            if (Layout.tileAt(right + 16, top) != 1 && Layout.tileAt(right + 16, bottom) != 1) {
                if (Layout.tileAt(right + 32, top) != 1 && Layout.tileAt(right + 32, bottom) != 1) {
                    if (Layout.tileAt(right + 48, top) != 1 && Layout.tileAt(right + 48, bottom) != 1) {
                        if (Layout.tileAt(right + 64, top) == 1 || Layout.tileAt(right + 64, bottom) == 1) {
                            dx = 48;
                        }
                    } else {
                        dx = 32;
                    }
                } else {
                    dx = 16;
                }
            } else {
                dx = 0;
            }
        }
        return dx;
    }

    // Shortens a vertical step to the free distance before a blocking tile.
    int trimStepY(int dx, int dy, int layer, int index, Actor actor) {
        // Mirrors trimStepX on the vertical axis, probing above the top edge or below the bottom
        // edge. Its left and right probe columns include dx, so the vertical check uses the box
        // after the horizontal move.
        if (dy < -15) {
            int top = actor.posY(index) + actor.offsetY(index);
            int left = actor.posX(index) + actor.offsetX(index) + dx;
            int right = actor.posX(index) + actor.offsetX(index) + actor.width(index) + dx;
            if (Layout.tileAt(left, top - 16) != 1 && Layout.tileAt(right, top - 16) != 1) {
                if (Layout.tileAt(left, top - 32) != 1 && Layout.tileAt(right, top - 32) != 1) {
                    if (Layout.tileAt(left, top - 48) != 1 && Layout.tileAt(right, top - 48) != 1) {
                        if (Layout.tileAt(left, top - 64) == 1 || Layout.tileAt(right, top - 64) == 1) {
                            dy = -48;
                        }
                    } else {
                        dy = -32;
                    }
                } else {
                    dy = -16;
                }
            } else {
                dy = 0;
            }
        } else if (dy > 15) {
            // Downward steps probe from the bottom edge, at both shifted columns, in 16 px rungs.
            int bottom = actor.posY(index) + actor.offsetY(index) + actor.height(index);
            int left = actor.posX(index) + actor.offsetX(index) + dx;
            int right = actor.posX(index) + actor.offsetX(index) + actor.width(index) + dx;
            if (Layout.tileAt(left, bottom + 16) != 1 && Layout.tileAt(right, bottom + 16) != 1) {
                if (Layout.tileAt(left, bottom + 32) != 1 && Layout.tileAt(right, bottom + 32) != 1) {
                    if (Layout.tileAt(left, bottom + 48) != 1 && Layout.tileAt(right, bottom + 48) != 1) {
                        if (Layout.tileAt(left, bottom + 64) == 1 || Layout.tileAt(right, bottom + 64) == 1) {
                            dy = 48;
                        }
                    } else {
                        dy = 32;
                    }
                } else {
                    dy = 16;
                }
            } else {
                dy = 0;
            }
        }
        return dy;
    }

    /**
     * Adds one sprite-200 frame for the current facing. Facings 2 and 3 share the tenth argument
     * 46 and differ only in the boolean, which is true for 2; facing 0 sits 30 px higher with 44,
     * and facing 1 uses 45. onSelect calls it at the start of every mode-22 step, including the
     * step that ends the chain.
     */
    void drawComboFrame() {
        int facing = ConfigStore.readInt(3, 0, 1);
        if (facing == 2) {
            canvas.sprites.addSprite(posX(0), posY(0), (short)200, (byte)0, (byte)0, true, "", (byte)0, (byte)0, (byte)46, (short)0);
        } else if (facing == 3) {
            canvas.sprites.addSprite(posX(0), posY(0), (short)200, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)46, (short)0);
        } else if (facing == 0) {
            canvas.sprites.addSprite(posX(0), posY(0) - 30, (short)200, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)44, (short)0);
        } else if (facing == 1) {
            canvas.sprites.addSprite(posX(0) - 2, posY(0), (short)200, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)45, (short)0);
        }
    }

    /**
     * Adds one sprite-202 at the actor for each index from 'from' up to but not including 'to',
     * passing index + 18 as the eighth argument. drawRow(2, 0, 12, 3) adds four sprites with 18,
     * 21, 24 and 27, while drawRow(3, 0, 12, 1) adds twelve with 18-29. step must be positive, or
     * the loop never ends.
     */
    void drawRow(int variant, int from, int to, int step) {
        for (int index = from; index < to; index += step) {
            canvas.sprites.addSprite(posX(0), posY(0), (short)202, (byte)0, (byte)0, false, "", (byte)(index + 18), (byte)variant, (byte)0, (short)0);
        }
    }

    /**
     * For facings 2 and 3 the pair sits 40 above and below the point, and for 0 and 1 it sits 40
     * to either side, so the pair always lies across the facing. The centre sprite and the shake
     * happen for any dir, including values outside 0-3.
     */
    void drawMarkers(int x, int y, int dir, int variant) {
        if (dir == 2) {
            canvas.sprites.addSprite(x, y - 40, (short)201, (byte)0, (byte)0, false, "", (byte)dir, (byte)variant, (byte)1, (short)0);
            canvas.sprites.addSprite(x, y + 40, (short)201, (byte)0, (byte)0, false, "", (byte)dir, (byte)variant, (byte)1, (short)0);
        } else if (dir == 3) {
            canvas.sprites.addSprite(x, y - 40, (short)201, (byte)0, (byte)0, false, "", (byte)dir, (byte)variant, (byte)1, (short)0);
            canvas.sprites.addSprite(x, y + 40, (short)201, (byte)0, (byte)0, false, "", (byte)dir, (byte)variant, (byte)1, (short)0);
        } else if (dir == 0) {
            canvas.sprites.addSprite(x - 40, y, (short)201, (byte)0, (byte)0, false, "", (byte)dir, (byte)variant, (byte)1, (short)0);
            canvas.sprites.addSprite(x + 40, y, (short)201, (byte)0, (byte)0, false, "", (byte)dir, (byte)variant, (byte)1, (short)0);
        } else if (dir == 1) {
            canvas.sprites.addSprite(x - 40, y, (short)201, (byte)0, (byte)0, false, "", (byte)dir, (byte)variant, (byte)1, (short)0);
            canvas.sprites.addSprite(x + 40, y, (short)201, (byte)0, (byte)0, false, "", (byte)dir, (byte)variant, (byte)1, (short)0);
        }
        canvas.sprites.addSprite(x, y, (short)201, (byte)0, (byte)0, false, "", (byte)dir, (byte)variant, (byte)0, (short)0);
        canvas.shake(2);
    }

    /**
     * Anchors the markers at the same facing offsets as the mode 10/11 burst in onTurn. For a dir
     * outside 0-3 nothing is drawn and there is no shake, since the shake lives in drawMarkers.
     */
    void drawTargets(int dir) {
        if (dir == 2) {
            drawMarkers(posX(0) - 54, posY(0) - 13, dir, 1);
        } else if (dir == 3) {
            drawMarkers(posX(0) + 54, posY(0) - 13, dir, 1);
        } else if (dir == 0) {
            drawMarkers(posX(0) + 4, posY(0) - 75, dir, 1);
        } else if (dir == 1) {
            drawMarkers(posX(0) - 11, posY(0) + 39, dir, 1);
        }
    }

    /**
     * Places three sprite-207 pieces on the side opposite the direction. For dir 2 they go at x+20
     * (two, 40 above and below) and x+30; for dir 0 they go at y+20 and y+30. A sprite-206 follows
     * at the point itself, then a shake.
     */
    void drawArrows(int x, int y, byte dir, byte variant) {
        if (dir == 2) {
            canvas.sprites.addSprite(x + 20, y - 40, (short)207, (byte)0, (byte)0, false, "", dir, variant, (byte)0, (short)0);
            canvas.sprites.addSprite(x + 20, y + 40, (short)207, (byte)0, (byte)0, false, "", dir, variant, (byte)0, (short)0);
            canvas.sprites.addSprite(x + 30, y, (short)207, (byte)0, (byte)0, false, "", dir, variant, (byte)0, (short)0);
        } else if (dir == 3) {
            canvas.sprites.addSprite(x - 20, y - 40, (short)207, (byte)0, (byte)0, false, "", dir, variant, (byte)0, (short)0);
            canvas.sprites.addSprite(x - 20, y + 40, (short)207, (byte)0, (byte)0, false, "", dir, variant, (byte)0, (short)0);
            canvas.sprites.addSprite(x - 30, y, (short)207, (byte)0, (byte)0, false, "", dir, variant, (byte)0, (short)0);
        } else if (dir == 0) {
            canvas.sprites.addSprite(x - 40, y + 20, (short)207, (byte)0, (byte)0, false, "", dir, variant, (byte)0, (short)0);
            canvas.sprites.addSprite(x + 40, y + 20, (short)207, (byte)0, (byte)0, false, "", dir, variant, (byte)0, (short)0);
            canvas.sprites.addSprite(x, y + 30, (short)207, (byte)0, (byte)0, false, "", dir, variant, (byte)0, (short)0);
        } else if (dir == 1) {
            canvas.sprites.addSprite(x - 40, y - 20, (short)207, (byte)0, (byte)0, false, "", dir, variant, (byte)0, (short)0);
            canvas.sprites.addSprite(x + 40, y - 20, (short)207, (byte)0, (byte)0, false, "", dir, variant, (byte)0, (short)0);
            canvas.sprites.addSprite(x, y - 30, (short)207, (byte)0, (byte)0, false, "", dir, variant, (byte)0, (short)0);
        }
        canvas.sprites.addSprite(x, y, (short)206, (byte)0, (byte)0, false, "", dir, variant, (byte)0, (short)0);
        canvas.shake(2);
    }

    /**
     * Anchors sit closer than in drawTargets (40 instead of 54 sideways, 50 instead of 75 upward),
     * and variant 7 is passed. The final sprite-203 at the actor's offsetY is added even when dir
     * is outside 0-3. onSelect uses this for mode 41.
     */
    void drawHighlight(byte dir) {
        if (dir == 2) {
            drawArrows(posX(0) - 40, posY(0) - 13, dir, (byte)7);
        } else if (dir == 3) {
            drawArrows(posX(0) + 40, posY(0) - 13, dir, (byte)7);
        } else if (dir == 0) {
            drawArrows(posX(0), posY(0) - 50, dir, (byte)7);
        } else if (dir == 1) {
            drawArrows(posX(0), posY(0) + 39, dir, (byte)7);
        }
        canvas.sprites.addSprite(posX(0), posY(0) + offsetY(0), (short)203, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
    }

    /**
     * The reward depends on the tile under the actor. The dig tool 89 in counter 15 takes the
     * guaranteed branch; otherwise a roll decides. Message 290 reports nothing found, and it also
     * shows on any tile other than 3, 4, 6, 7, 8 and 9.
     */
    void dig() {
        // The tile is read at the actor's position point, not at its offset box, so the box offset
        // does not change which tile is dug.
        byte tile = Layout.tileAt(posX(0), posY(0));
        // Counter 15 is read as the tool; key 8 only starts a dig when it is nonzero.
        int tool = ConfigStore.readCount(3, 0, 15);
        if (tile == 3) {
            if (tool == 89) {
                // With the tool, the roll picks a matching pair: item 51 + roll with message 166 +
                // roll. For example, roll 2 gives item 53 and message 168.
                int roll = GameMath.randomBetween(0, 4);
                canvas.state.inventory.add(roll + 51, 1);
                canvas.state.showMessage(true, 166 + roll);
                // Roll 0 (item 51) also consumes a kind-2 task at the head of BattleState, and
                // roll 3 (item 54) adds one coin while coins are below 100.
                if (roll == 0) {
                    if (BattleState.count() > 0 && BattleState.kindAt(0) == 2) {
                        BattleState.consume(canvas.state.inventory);
                    }
                } else if (roll == 3 && canvas.state.getCoins() < 100) {
                    canvas.state.setCoins(canvas.state.getCoins() + 1);
                }
            } else {
                // Without the tool, the bands are: under 20 item 51 (with the same kind-2 task
                // check), 20-29 item 52, 30-34 item 53, 35-39 item 54 plus a coin, and anything
                // else message 290. For example, roll 32 gives item 53 with message 168.
                int roll = GameMath.randomBetween(0, 100);
                if (roll < 20) {
                    canvas.state.inventory.add(51, 1);
                    canvas.state.showMessage(true, 166);
                    if (BattleState.count() > 0 && BattleState.kindAt(0) == 2) {
                        BattleState.consume(canvas.state.inventory);
                    }
                } else if (roll >= 20 && roll < 30) {
                    canvas.state.inventory.add(52, 1);
                    canvas.state.showMessage(true, 167);
                } else if (roll >= 30 && roll < 35) {
                    canvas.state.inventory.add(53, 1);
                    canvas.state.showMessage(true, 168);
                } else if (roll >= 35 && roll < 40) {
                    canvas.state.inventory.add(54, 1);
                    canvas.state.showMessage(true, 169);
                    if (canvas.state.getCoins() < 100) {
                        canvas.state.setCoins(canvas.state.getCoins() + 1);
                    }
                } else {
                    canvas.state.showMessage(true, 290);
                }
            }
        } else if (tile == 4) {
            // On tile 4 the tool always yields item 41, and without it a roll under 40 does. On
            // either success a kind-0 task at the head of BattleState is consumed.
            if (tool == 89) {
                canvas.state.inventory.add(41, 1);
                canvas.state.showMessage(true, 172);
                if (BattleState.count() > 0 && BattleState.kindAt(0) == 0) {
                    BattleState.consume(canvas.state.inventory);
                    // The scene and markCleared run only for the first such consume after
                    // initBuffers; later consumes still happen but play nothing.
                    if (!hintShown) {
                        canvas.scenes.play("wj", "wj");
                        canvas.state.markCleared(true);
                        hintShown = true;
                    }
                }
            } else if (GameMath.randomBetween(0, 100) < 40) {
                canvas.state.inventory.add(41, 1);
                canvas.state.showMessage(true, 172);
                if (BattleState.count() > 0 && BattleState.kindAt(0) == 0) {
                    BattleState.consume(canvas.state.inventory);
                    if (!hintShown) {
                        canvas.scenes.play("wj", "wj");
                        canvas.state.markCleared(true);
                        hintShown = true;
                    }
                }
            } else {
                canvas.state.showMessage(true, 290);
            }
        } else if (tile == 6) {
            // Tiles 6 to 9 share the tool-or-roll-under-40 rule and differ only in item and
            // message: 6 gives 44/173, 7 gives 45/174, 8 gives 42/175 and 9 gives 43/176.
            if (tool == 89) {
                canvas.state.inventory.add(44, 1);
                canvas.state.showMessage(true, 173);
            } else if (GameMath.randomBetween(0, 100) < 40) {
                canvas.state.inventory.add(44, 1);
                canvas.state.showMessage(true, 173);
            } else {
                canvas.state.showMessage(true, 290);
            }
        } else if (tile == 7) {
            if (tool == 89) {
                canvas.state.inventory.add(45, 1);
                canvas.state.showMessage(true, 174);
            } else if (GameMath.randomBetween(0, 100) < 40) {
                canvas.state.inventory.add(45, 1);
                canvas.state.showMessage(true, 174);
            } else {
                canvas.state.showMessage(true, 290);
            }
        } else if (tile == 8) {
            if (tool == 89) {
                canvas.state.inventory.add(42, 1);
                canvas.state.showMessage(true, 175);
            } else if (GameMath.randomBetween(0, 100) < 40) {
                canvas.state.inventory.add(42, 1);
                canvas.state.showMessage(true, 175);
            } else {
                canvas.state.showMessage(true, 290);
            }
        } else if (tile == 9) {
            if (tool == 89) {
                canvas.state.inventory.add(43, 1);
                canvas.state.showMessage(true, 176);
            } else if (GameMath.randomBetween(0, 100) < 40) {
                canvas.state.inventory.add(43, 1);
                canvas.state.showMessage(true, 176);
            } else {
                canvas.state.showMessage(true, 290);
            }
        } else {
            canvas.state.showMessage(true, 290);
        }
    }

    /**
     * Adds a sprite-214 on the effects layer and removes one item 95. At level 1, key 6 calls this
     * directly; at other levels it runs when onSelect sees mode 17, 31 or 48.
     */
    void useEscapeCharm() {
        canvas.effects.addSprite(posX(0), posY(0), (short)214, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)50, (short)0);
        canvas.state.inventory.remove(95, 1);
    }

    /**
     * Every branch resolves the current mode from (3,0,0). Chain modes either continue or end,
     * one-shot modes run their effect and choose their set's resting mode (0, 18 or 32), and modes
     * not listed here, including the resting modes, are left as they are.
     */
    public void onSelect(int index) {
        int mode = ConfigStore.readInt(3, 0, 0);
        // Tap modes only clear busy and keep the mode; a key release in handleKey is what returns
        // them to rest.
        if (mode == 1 || mode == 19 || mode == 33) {
            canvas.state.setBusy(false);
        } else if (mode == 2) {
            // Double-tap modes move on to their set's tap mode (1, 19, 33) while a key is held,
            // and otherwise straight to rest.
            if (canvas.state.isKeyHeld()) {
                ConfigStore.setChoice(this, 3, 0, 1);
            } else {
                ConfigStore.setChoice(this, 3, 0, 0);
            }
        } else if (mode == 20) {
            if (canvas.state.isKeyHeld()) {
                ConfigStore.setChoice(this, 3, 0, 19);
            } else {
                ConfigStore.setChoice(this, 3, 0, 18);
            }
        } else if (mode == 34) {
            if (canvas.state.isKeyHeld()) {
                ConfigStore.setChoice(this, 3, 0, 33);
            } else {
                ConfigStore.setChoice(this, 3, 0, 32);
            }
        } else if (mode == 5 || mode == 6 || mode == 7 || mode == 8) {
            // A chain step goes on while the key is held (attackHeld), after a repeat press
            // (comboQueued), or while the area is 30 or 26. Otherwise the chain ends at its
            // set's resting mode.
            if (!attackHeld && !comboQueued && canvas.state.getArea() != 30 && canvas.state.getArea() != 26) {
                ConfigStore.setChoice(this, 3, 0, 0);
            } else {
                comboQueued = false;
                // frameIndex is 0 after the key press, so the first step selects slot 1, e.g. mode
                // 6 after 5. On wrapping back to slot 0, area 30 or 26 ends the chain at
                // rest even while the key is still held.
                if (++frameIndex >= 4) {
                    frameIndex = 0;
                    if (canvas.state.getArea() == 30 || canvas.state.getArea() == 26) {
                        ConfigStore.setChoice(this, 3, 0, 0);
                        return;
                    }
                }
                // Outside fast state each further step costs 5 points from counter 7. With fewer,
                // the set's fallback mode 12 is chosen, message 263 shows and the chain stops. For
                // example, 12 points pay for two more steps (12, 7, 2), and the third step falls
                // back to 12.
                if (!canvas.state.isFast()) {
                    int points = ConfigStore.readCount(3, 0, 7);
                    if (points < 5) {
                        ConfigStore.setChoice(this, 3, 0, 12);
                        canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                        return;
                    }
                    points -= 5;
                    ConfigStore.writeCount(3, 0, 7, points);
                }
                // frameIndex is 1-3 here, or 0 after a wrap outside area 30 or 26, so set 0 plays
                // 6, 7, 8, 5, 6 and so on while the key stays held.
                ConfigStore.setChoice(this, 3, 0, frames1[frameIndex]);
            }
        } else if (mode == 22) {
            drawComboFrame();
            if (!attackHeld && !comboQueued && canvas.state.getArea() != 30 && canvas.state.getArea() != 26) {
                ConfigStore.setChoice(this, 3, 0, 18);
            } else {
                comboQueued = false;
                if (++frameIndex >= 4) {
                    frameIndex = 0;
                    if (canvas.state.getArea() == 30 || canvas.state.getArea() == 26) {
                        ConfigStore.setChoice(this, 3, 0, 18);
                        return;
                    }
                }
                // A set-18 step costs 3 points and falls back to mode 26 when points are short.
                if (!canvas.state.isFast()) {
                    int points = ConfigStore.readCount(3, 0, 7);
                    if (points < 3) {
                        ConfigStore.setChoice(this, 3, 0, 26);
                        canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                        return;
                    }
                    points -= 3;
                    ConfigStore.writeCount(3, 0, 7, points);
                }
                ConfigStore.setChoice(this, 3, 0, frames2[frameIndex]);
            }
        } else if (mode == 36 || mode == 37 || mode == 38 || mode == 39) {
            if (!attackHeld && !comboQueued && canvas.state.getArea() != 30 && canvas.state.getArea() != 26) {
                ConfigStore.setChoice(this, 3, 0, 32);
            } else {
                comboQueued = false;
                if (++frameIndex >= 4) {
                    frameIndex = 0;
                    if (canvas.state.getArea() == 30 || canvas.state.getArea() == 26) {
                        ConfigStore.setChoice(this, 3, 0, 32);
                        return;
                    }
                }
                // A set-32 step costs 4 points and falls back to mode 43 when points are short.
                if (!canvas.state.isFast()) {
                    int points = ConfigStore.readCount(3, 0, 7);
                    if (points < 4) {
                        ConfigStore.setChoice(this, 3, 0, 43);
                        canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                        return;
                    }
                    points -= 4;
                    ConfigStore.writeCount(3, 0, 7, points);
                }
                ConfigStore.setChoice(this, 3, 0, frames3[frameIndex]);
            }
        } else if (mode == 9) {
            // Mode 9 is the final step of the kind-3 skill in set 0: twelve sprite-202 pieces, a
            // shake, then rest.
            drawRow(3, 0, 12, 1);
            canvas.shake(2);
            ConfigStore.setChoice(this, 3, 0, 0);
        } else if (mode == 10) {
            // Mode 10 ends the kind-1 skill in set 0 and places markers for the facing; mode 11
            // ends the kind-2 skill by adding four more 202 sprites (28-31) after the four useItem
            // drew.
            ConfigStore.setChoice(this, 3, 0, 0);
            drawTargets(ConfigStore.readInt(3, 0, 1));
        } else if (mode == 11) {
            ConfigStore.setChoice(this, 3, 0, 0);
            drawRow(2, 12, 16, 1);
            canvas.shake(2);
        } else if (mode == 23) {
            // The set-18 and set-32 skill modes (23-25, 40-42) return to rest here, some with a
            // shake or a highlight; their per-update effects run in onTurn.
            ConfigStore.setChoice(this, 3, 0, 18);
        } else if (mode == 24) {
            canvas.shake(2);
            ConfigStore.setChoice(this, 3, 0, 18);
        } else if (mode == 25) {
            canvas.shake(2);
            ConfigStore.setChoice(this, 3, 0, 18);
        } else if (mode == 40) {
            ConfigStore.setChoice(this, 3, 0, 32);
        } else if (mode == 41) {
            drawHighlight((byte)ConfigStore.readInt(3, 0, 1));
            ConfigStore.setChoice(this, 3, 0, 32);
        } else if (mode == 42) {
            ConfigStore.setChoice(this, 3, 0, 32);
        } else if (mode == 14) {
            // The dig modes dig once and then return to their set's rest: 14 to 0, 28 to 18, 45 to
            // 32.
            dig();
            ConfigStore.setChoice(this, 3, 0, 0);
        } else if (mode == 28) {
            dig();
            ConfigStore.setChoice(this, 3, 0, 18);
        } else if (mode == 45) {
            dig();
            ConfigStore.setChoice(this, 3, 0, 32);
        } else if (mode == 13) {
            // Gives the same reward key 5 gives in this mode. The bonus index picks message 161 +
            // bonus and item 62 + bonus. A kind-3 task at the head whose progress is not 3 forces
            // bonus 0, and with bonus 0 that task is consumed. For example, bonus 2 with no task
            // gives message 163 and item 64.
            int bonus = canvas.state.getBonusIndex();
            if (BattleState.count() > 0 && BattleState.kindAt(0) == 3 && BattleState.progressOf(BattleState.kindAt(0)) != 3) {
                bonus = 0;
            }
            ConfigStore.setChoice(this, 3, 0, 0);
            canvas.state.showMessage(true, bonus + 161);
            canvas.state.inventory.add(bonus + 62, 1);
            if (bonus == 0 && BattleState.count() > 0 && BattleState.kindAt(0) == 3) {
                BattleState.consume(canvas.state.inventory);
            }
        } else if (mode == 27) {
            int bonus = canvas.state.getBonusIndex();
            if (BattleState.count() > 0 && BattleState.kindAt(0) == 3 && BattleState.progressOf(BattleState.kindAt(0)) != 3) {
                bonus = 0;
            }
            ConfigStore.setChoice(this, 3, 0, 18);
            canvas.state.showMessage(true, bonus + 161);
            canvas.state.inventory.add(bonus + 62, 1);
            if (bonus == 0 && BattleState.count() > 0 && BattleState.kindAt(0) == 3) {
                BattleState.consume(canvas.state.inventory);
            }
        } else if (mode == 44) {
            int bonus = canvas.state.getBonusIndex();
            if (BattleState.count() > 0 && BattleState.kindAt(0) == 3 && BattleState.progressOf(BattleState.kindAt(0)) != 3) {
                bonus = 0;
            }
            ConfigStore.setChoice(this, 3, 0, 32);
            canvas.state.showMessage(true, bonus + 161);
            canvas.state.inventory.add(bonus + 62, 1);
            if (bonus == 0 && BattleState.count() > 0 && BattleState.kindAt(0) == 3) {
                BattleState.consume(canvas.state.inventory);
            }
        } else if (mode == 17) {
            // The charm modes are where the non-level-1 path of key 6 finally removes the item and
            // adds the effect.
            useEscapeCharm();
            ConfigStore.setChoice(this, 3, 0, 0);
        } else if (mode == 31) {
            useEscapeCharm();
            ConfigStore.setChoice(this, 3, 0, 18);
        } else if (mode == 48) {
            useEscapeCharm();
            ConfigStore.setChoice(this, 3, 0, 32);
        } else if (mode == 3) {
            ConfigStore.setChoice(this, 3, 0, 0);
        } else if (mode == 21) {
            ConfigStore.setChoice(this, 3, 0, 18);
        } else if (mode == 35) {
            ConfigStore.setChoice(this, 3, 0, 32);
        } else if (mode == 4) {
            ConfigStore.setChoice(this, 3, 0, 0);
        } else if (mode == 12) {
            ConfigStore.setChoice(this, 3, 0, 0);
        } else if (mode == 26) {
            ConfigStore.setChoice(this, 3, 0, 18);
        } else if (mode == 43) {
            ConfigStore.setChoice(this, 3, 0, 32);
        }
    }

    /**
     * Adds eight sprite-201 pieces at ±40 around the actor (pairs spread ±20 across each axis).
     * useItem draws this at once when kind 3 chooses mode 9, before the wider rings onTurn draws
     * in later phases.
     */
    void drawRingInner() {
        canvas.sprites.addSprite(posX(0) - 40, posY(0) - 20, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)0, (short)0);
        canvas.sprites.addSprite(posX(0) - 40, posY(0) + 20, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)0, (short)0);
        canvas.sprites.addSprite(posX(0) + 40, posY(0) - 20, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)0, (short)0);
        canvas.sprites.addSprite(posX(0) + 40, posY(0) + 20, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)0, (short)0);
        canvas.sprites.addSprite(posX(0) - 20, posY(0) - 40, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)0, (short)0);
        canvas.sprites.addSprite(posX(0) + 20, posY(0) - 40, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)0, (short)0);
        canvas.sprites.addSprite(posX(0) - 20, posY(0) + 40, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)0, (short)0);
        canvas.sprites.addSprite(posX(0) + 20, posY(0) + 40, (short)201, (byte)0, (byte)0, false, "", (byte)5, (byte)3, (byte)0, (short)0);
    }

    /**
     * The slot selects a kind through the state, and kind 0 means an empty slot that does nothing.
     * Kinds 1-3 need hasSkill(kind - 1) and a zero cooldown in counter 19, 20 or 21. They act only
     * in modes 0/1, 18/19 or 32/33; in any other mode nothing happens and no message shows.
     */
    void useItem(int slot) {
        // The slot is 0-3, sent by keys 9-12; the state maps it to the kind assigned to that slot.
        int kind = canvas.state.getItemKind(slot);
        int mode = ConfigStore.readInt(3, 0, 0);
        if (kind == 0) {
            return;
        }
        if (kind == 1) {
            // A zero hasSkill result ends the call silently, with no message, even when the
            // cooldown is zero.
            if (canvas.state.hasSkill(kind - 1) != 0) {
                if (ConfigStore.readCount(3, 0, 19) == 0) {
                    // Kind 1 costs 80 points in set 0 (mode 10), 30 in set 18 (mode 24) and 50 in
                    // set 32 (mode 41). Each success sets counter 19 to 32; a shortfall chooses
                    // the set's fallback mode and shows message 263.
                    if (mode == 0 || mode == 1) {
                        int points = ConfigStore.readCount(3, 0, 7);
                        if (points < 80) {
                            ConfigStore.setChoice(this, 3, 0, 12);
                            canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                        } else {
                            ConfigStore.setChoice(this, 3, 0, 10);
                            points -= 80;
                            ConfigStore.writeCount(3, 0, 7, points);
                            ConfigStore.writeCount(3, 0, 19, 32);
                        }
                    } else if (mode == 18 || mode == 19) {
                        int points = ConfigStore.readCount(3, 0, 7);
                        if (points < 30) {
                            ConfigStore.setChoice(this, 3, 0, 26);
                            canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                        } else {
                            points -= 30;
                            ConfigStore.writeCount(3, 0, 7, points);
                            ConfigStore.setChoice(this, 3, 0, 24);
                            ConfigStore.writeCount(3, 0, 19, 32);
                        }
                    } else if (mode == 32 || mode == 33) {
                        int points = ConfigStore.readCount(3, 0, 7);
                        if (points < 50) {
                            ConfigStore.setChoice(this, 3, 0, 43);
                            canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                        } else {
                            points -= 50;
                            ConfigStore.writeCount(3, 0, 7, points);
                            ConfigStore.setChoice(this, 3, 0, 41);
                            ConfigStore.writeCount(3, 0, 19, 32);
                        }
                    }
                } else {
                    // Message 266 shows when the kind's cooldown counter is nonzero.
                    canvas.state.showMessage(true, 266);
                }
            }
        } else if (kind == 2) {
            if (canvas.state.hasSkill(kind - 1) != 0) {
                if (ConfigStore.readCount(3, 0, 20) == 0) {
                    // Kind 2 costs 150 in set 0 (mode 11, drawing the first four 202 sprites at
                    // once), 50 in set 18 (mode 25) and 100 in set 32 (mode 42). Each success sets
                    // counter 20 to 40.
                    if (mode == 0 || mode == 1) {
                        int points = ConfigStore.readCount(3, 0, 7);
                        if (points < 150) {
                            ConfigStore.setChoice(this, 3, 0, 12);
                            canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                        } else {
                            points -= 150;
                            ConfigStore.writeCount(3, 0, 7, points);
                            ConfigStore.setChoice(this, 3, 0, 11);
                            drawRow(2, 0, 12, 3);
                            canvas.shake(2);
                            ConfigStore.writeCount(3, 0, 20, 40);
                        }
                    } else if (mode == 18 || mode == 19) {
                        int points = ConfigStore.readCount(3, 0, 7);
                        if (points < 50) {
                            ConfigStore.setChoice(this, 3, 0, 26);
                            canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                        } else {
                            points -= 50;
                            ConfigStore.writeCount(3, 0, 7, points);
                            ConfigStore.setChoice(this, 3, 0, 25);
                            ConfigStore.writeCount(3, 0, 20, 40);
                        }
                    } else if (mode == 32 || mode == 33) {
                        int points = ConfigStore.readCount(3, 0, 7);
                        if (points < 100) {
                            ConfigStore.setChoice(this, 3, 0, 43);
                            canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                        } else {
                            points -= 100;
                            ConfigStore.writeCount(3, 0, 7, points);
                            canvas.shake(2);
                            ConfigStore.setChoice(this, 3, 0, 42);
                            ConfigStore.writeCount(3, 0, 20, 40);
                        }
                    }
                } else {
                    canvas.state.showMessage(true, 266);
                }
            }
        } else if (kind == 3) {
            if (canvas.state.hasSkill(kind - 1) != 0) {
                if (ConfigStore.readCount(3, 0, 21) == 0) {
                    // Kind 3 costs 80 in set 0 (mode 9, drawing the inner ring at once), 100 in
                    // set 18 (mode 23) and 200 in set 32 (mode 40). Each success sets counter 21
                    // to 48; sets 18 and 32 also restart the counter-18 cycle that onTurn
                    // advances.
                    if (mode == 0 || mode == 1) {
                        int points = ConfigStore.readCount(3, 0, 7);
                        if (points < 80) {
                            ConfigStore.setChoice(this, 3, 0, 12);
                            canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                        } else {
                            points -= 80;
                            ConfigStore.writeCount(3, 0, 7, points);
                            ConfigStore.setChoice(this, 3, 0, 9);
                            drawRingInner();
                            canvas.shake(2);
                            ConfigStore.writeCount(3, 0, 21, 48);
                        }
                    } else if (mode == 18 || mode == 19) {
                        int points = ConfigStore.readCount(3, 0, 7);
                        if (points < 100) {
                            ConfigStore.setChoice(this, 3, 0, 26);
                            canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                        } else {
                            points -= 100;
                            ConfigStore.writeCount(3, 0, 7, points);
                            ConfigStore.setChoice(this, 3, 0, 23);
                            canvas.shake(2);
                            ConfigStore.writeCount(3, 0, 18, 0);
                            ConfigStore.writeCount(3, 0, 21, 48);
                        }
                    } else if (mode == 32 || mode == 33) {
                        int points = ConfigStore.readCount(3, 0, 7);
                        if (points < 200) {
                            ConfigStore.setChoice(this, 3, 0, 43);
                            canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                        } else {
                            points -= 200;
                            ConfigStore.writeCount(3, 0, 7, points);
                            canvas.shake(2);
                            ConfigStore.setChoice(this, 3, 0, 40);
                            ConfigStore.writeCount(3, 0, 18, 0);
                            ConfigStore.writeCount(3, 0, 21, 48);
                        }
                    }
                } else {
                    canvas.state.showMessage(true, 266);
                }
            }
        } else {
            // Kinds 59-61 need at least one held and a zero counter 22. When counter 0 already
            // reaches counter 1, message 21 shows and nothing is spent.
            if (kind >= 59 && kind <= 61) {
                if (canvas.state.inventory.countOf(kind) > 0) {
                    if (ConfigStore.readCount(3, 0, 22) == 0) {
                        int current = ConfigStore.readCount(3, 0, 0);
                        if (current >= ConfigStore.readCount(3, 0, 1)) {
                            canvas.state.showMessage(true, 21);
                        } else {
                            int restored;
                            // Kind 61 fills counter 0 up to counter 1 and adds one gold while gold
                            // is under 100. Kinds 59 and 60 add BitUtil.extract(kind, 7), capped
                            // at counter 1; for example, 30 plus an extract of 50 with a cap of 60
                            // gives 60. Every path sets counter 22 to 48.
                            if (kind == 61) {
                                restored = ConfigStore.readCount(3, 0, 1);
                                if (canvas.state.getGold() < 100) {
                                    canvas.state.setGold(canvas.state.getGold() + 1);
                                }
                                ConfigStore.writeCount(3, 0, 22, 48);
                            } else {
                                restored = current + BitUtil.extract(kind, 7);
                                if (restored > ConfigStore.readCount(3, 0, 1)) {
                                    restored = ConfigStore.readCount(3, 0, 1);
                                }
                                ConfigStore.writeCount(3, 0, 22, 48);
                            }
                            ConfigStore.writeCount(3, 0, 0, restored);
                            canvas.state.inventory.remove(kind, 1);
                            canvas.sprites.addSprite(posX(0), posY(0) - 30, (short)70, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)0, (short)0);
                        }
                    } else {
                        canvas.state.showMessage(true, 267);
                    }
                }
            } else if (canvas.state.inventory.countOf(kind) > 0) {
                int points = ConfigStore.readCount(3, 0, 7);
                if (points >= ConfigStore.readCount(3, 0, 8)) {
                    canvas.state.showMessage(true, 22);
                } else {
                    if (kind == 65 && canvas.state.getRank() < 100) {
                        canvas.state.setRank(canvas.state.getRank() + 1);
                    }
                    // The restore is counter 8 × extract(kind, 7) / extract(kind, 8), multiplied
                    // before the integer division. For example, with counter 8 at 200 and extracts
                    // 1 and 4, 30 points become 30 + 50 = 80, capped at counter 8.
                    int restored = points + ConfigStore.readCount(3, 0, 8) * BitUtil.extract(kind, 7) / BitUtil.extract(kind, 8);
                    if (restored > ConfigStore.readCount(3, 0, 8)) {
                        restored = ConfigStore.readCount(3, 0, 8);
                    }
                    ConfigStore.writeCount(3, 0, 7, restored);
                    canvas.state.inventory.remove(kind, 1);
                    canvas.sprites.addSprite(posX(0), posY(0) - 30, (short)70, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)0, (short)0);
                }
            }
            // This task check runs for every kind outside 1-3, even when no item was used because
            // of a message or an empty inventory.
            if (BattleState.count() > 0 && BattleState.kindAt(0) == 3) {
                BattleState.consume(canvas.state.inventory);
            }
        }
    }

    /**
     * Takes one of the first item present in the fixed order 0, 1, 2, 3, 28, 34, 35, 38 and
     * reports whether one was found. For example, with items 3 and 34 held, only item 3 is taken.
     * Key 7 calls it after the points check, so a missing ingredient costs no points.
     */
    boolean takeIngredient() {
        boolean found = false;
        if (canvas.state.inventory.countOf(0) > 0) {
            canvas.state.inventory.remove(0, 1);
            found = true;
        } else if (canvas.state.inventory.countOf(1) > 0) {
            canvas.state.inventory.remove(1, 1);
            found = true;
        } else if (canvas.state.inventory.countOf(2) > 0) {
            canvas.state.inventory.remove(2, 1);
            found = true;
        } else if (canvas.state.inventory.countOf(3) > 0) {
            canvas.state.inventory.remove(3, 1);
            found = true;
        } else if (canvas.state.inventory.countOf(28) > 0) {
            canvas.state.inventory.remove(28, 1);
            found = true;
        } else if (canvas.state.inventory.countOf(34) > 0) {
            canvas.state.inventory.remove(34, 1);
            found = true;
        } else if (canvas.state.inventory.countOf(35) > 0) {
            canvas.state.inventory.remove(35, 1);
            found = true;
        } else if (canvas.state.inventory.countOf(38) > 0) {
            canvas.state.inventory.remove(38, 1);
            found = true;
        }
        return found;
    }

    /**
     * Keys 1-12 are presses and their negatives are releases. Every press branch checks the mode
     * read here, so a press in a mode it does not list changes nothing.
     */
    public void handleKey(int key) {
        int mode = ConfigStore.readInt(3, 0, 0);
        // Key 5 starts a repeat chain. It pays for the first step, arms attackHeld and restarts
        // frameIndex so the chain begins from slot 0.
        if (key == 5) {
            // Mode 4 counts as resting for set 0 presses, here and for the direction, 7, 8 and 6
            // keys.
            if (mode == 0 || mode == 1 || mode == 4) {
                int points = ConfigStore.readCount(3, 0, 7);
                if (points < 5) {
                    ConfigStore.setChoice(this, 3, 0, 12);
                    canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                } else {
                    ConfigStore.setChoice(this, 3, 0, 5);
                    attackHeld = true;
                    frameIndex = 0;
                    points -= 5;
                    ConfigStore.writeCount(3, 0, 7, points);
                }
            } else if (mode == 18 || mode == 19) {
                // Set-18 chains also need counter 14 to be nonzero; otherwise message 18 shows and
                // nothing is spent.
                if (ConfigStore.readCount(3, 0, 14) != 0) {
                    int points = ConfigStore.readCount(3, 0, 7);
                    if (points < 3) {
                        ConfigStore.setChoice(this, 3, 0, 26);
                        canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                    } else {
                        ConfigStore.setChoice(this, 3, 0, 22);
                        attackHeld = true;
                        frameIndex = 0;
                        points -= 3;
                        ConfigStore.writeCount(3, 0, 7, points);
                    }
                } else {
                    canvas.state.showMessage(true, 18);
                }
            } else if (mode == 32 || mode == 33) {
                int points = ConfigStore.readCount(3, 0, 7);
                if (points < 4) {
                    ConfigStore.setChoice(this, 3, 0, 43);
                    canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                } else {
                    ConfigStore.setChoice(this, 3, 0, 36);
                    attackHeld = true;
                    frameIndex = 0;
                    points -= 4;
                    ConfigStore.writeCount(3, 0, 7, points);
                }
            } else if (mode == 5 || mode == 6 || mode == 7 || mode == 8 || mode == 22 || mode == 36 || mode == 37 || mode == 38 || mode == 39) {
                // A press during a running chain sets comboQueued, so at least one more step
                // follows even if the key is released before the next onSelect.
                comboQueued = true;
                attackHeld = true;
            } else if (mode == 13) {
                // Key 5 in modes 13, 27 and 44 grants the same reward as onSelect does for these
                // modes, then chooses the set's resting mode.
                int bonus = canvas.state.getBonusIndex();
                if (BattleState.count() > 0 && BattleState.kindAt(0) == 3 && BattleState.progressOf(BattleState.kindAt(0)) != 3) {
                    bonus = 0;
                }
                ConfigStore.setChoice(this, 3, 0, 0);
                canvas.state.showMessage(true, bonus + 161);
                canvas.state.inventory.add(bonus + 62, 1);
                if (bonus == 0 && BattleState.count() > 0 && BattleState.kindAt(0) == 3) {
                    BattleState.consume(canvas.state.inventory);
                }
            } else if (mode == 27) {
                int bonus = canvas.state.getBonusIndex();
                if (BattleState.count() > 0 && BattleState.kindAt(0) == 3 && BattleState.progressOf(BattleState.kindAt(0)) != 3) {
                    bonus = 0;
                }
                ConfigStore.setChoice(this, 3, 0, 18);
                canvas.state.showMessage(true, bonus + 161);
                canvas.state.inventory.add(bonus + 62, 1);
                if (bonus == 0 && BattleState.count() > 0 && BattleState.kindAt(0) == 3) {
                    BattleState.consume(canvas.state.inventory);
                }
            } else if (mode == 44) {
                int bonus = canvas.state.getBonusIndex();
                if (BattleState.count() > 0 && BattleState.kindAt(0) == 3 && BattleState.progressOf(BattleState.kindAt(0)) != 3) {
                    bonus = 0;
                }
                ConfigStore.setChoice(this, 3, 0, 32);
                canvas.state.showMessage(true, bonus + 161);
                canvas.state.inventory.add(bonus + 62, 1);
                if (bonus == 0 && BattleState.count() > 0 && BattleState.kindAt(0) == 3) {
                    BattleState.consume(canvas.state.inventory);
                }
            }
        } else if (key == 3) {
            // Keys 3, 4, 1 and 2 map to directions 2, 3, 0 and 1. A first tap chooses the set's
            // tap mode with that direction and opens a 4-update window. The second tap must find
            // the resting mode, so the order is press (mode 1), release (back to 0), then press
            // the same direction before timer reaches 0. That second press costs 10 points,
            // chooses the double mode and sets busy.
            if (mode == 0 || mode == 4) {
                if (timer != 0 && lastDir == 2) {
                    int points = ConfigStore.readCount(3, 0, 7);
                    if (points < 10) {
                        ConfigStore.setChoice(this, 3, 0, 12);
                        canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                    } else {
                        ConfigStore.setChoice(this, 3, 0, 2, 2);
                        canvas.state.setBusy(true);
                        points -= 10;
                        ConfigStore.writeCount(3, 0, 7, points);
                    }
                } else {
                    lastDir = 2;
                    timer = 4;
                    ConfigStore.setChoice(this, 3, 0, 1, 2);
                }
            } else if (mode == 18) {
                // Set 18 only accepts taps in mode 18 itself, not 19, so a release must come first
                // here as well.
                if (timer != 0 && lastDir == 2) {
                    int points = ConfigStore.readCount(3, 0, 7);
                    if (points < 10) {
                        ConfigStore.setChoice(this, 3, 0, 26);
                        canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                    } else {
                        ConfigStore.setChoice(this, 3, 0, 20, 2);
                        canvas.state.setBusy(true);
                        points -= 10;
                        ConfigStore.writeCount(3, 0, 7, points);
                    }
                } else {
                    lastDir = 2;
                    timer = 4;
                    ConfigStore.setChoice(this, 3, 0, 19, 2);
                }
            } else if (mode == 32) {
                // Set 32 follows the same window rule, with 33 as its tap mode and 34 as its
                // double mode.
                if (timer != 0 && lastDir == 2) {
                    int points = ConfigStore.readCount(3, 0, 7);
                    if (points < 10) {
                        ConfigStore.setChoice(this, 3, 0, 43);
                        canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                    } else {
                        ConfigStore.setChoice(this, 3, 0, 34, 2);
                        canvas.state.setBusy(true);
                        points -= 10;
                        ConfigStore.writeCount(3, 0, 7, points);
                    }
                } else {
                    lastDir = 2;
                    timer = 4;
                    ConfigStore.setChoice(this, 3, 0, 33, 2);
                }
            }
        } else if (key == 4) {
            if (mode == 0 || mode == 4) {
                if (timer != 0 && lastDir == 3) {
                    int points = ConfigStore.readCount(3, 0, 7);
                    if (points < 10) {
                        ConfigStore.setChoice(this, 3, 0, 12);
                        canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                    } else {
                        ConfigStore.setChoice(this, 3, 0, 2, 3);
                        canvas.state.setBusy(true);
                        points -= 10;
                        ConfigStore.writeCount(3, 0, 7, points);
                    }
                } else {
                    lastDir = 3;
                    timer = 4;
                    ConfigStore.setChoice(this, 3, 0, 1, 3);
                }
            } else if (mode == 18) {
                if (timer != 0 && lastDir == 3) {
                    int points = ConfigStore.readCount(3, 0, 7);
                    if (points < 10) {
                        ConfigStore.setChoice(this, 3, 0, 26);
                        canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                    } else {
                        ConfigStore.setChoice(this, 3, 0, 20, 3);
                        canvas.state.setBusy(true);
                        points -= 10;
                        ConfigStore.writeCount(3, 0, 7, points);
                    }
                } else {
                    lastDir = 3;
                    timer = 4;
                    ConfigStore.setChoice(this, 3, 0, 19, 3);
                }
            } else if (mode == 32) {
                if (timer != 0 && lastDir == 3) {
                    int points = ConfigStore.readCount(3, 0, 7);
                    if (points < 10) {
                        ConfigStore.setChoice(this, 3, 0, 43);
                        canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                    } else {
                        ConfigStore.setChoice(this, 3, 0, 34, 3);
                        canvas.state.setBusy(true);
                        points -= 10;
                        ConfigStore.writeCount(3, 0, 7, points);
                    }
                } else {
                    lastDir = 3;
                    timer = 4;
                    ConfigStore.setChoice(this, 3, 0, 33, 3);
                }
            }
        } else if (key == 1) {
            if (mode == 0 || mode == 4) {
                if (timer != 0 && lastDir == 0) {
                    int points = ConfigStore.readCount(3, 0, 7);
                    if (points < 10) {
                        ConfigStore.setChoice(this, 3, 0, 12);
                        canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                    } else {
                        ConfigStore.setChoice(this, 3, 0, 2, 0);
                        canvas.state.setBusy(true);
                        points -= 10;
                        ConfigStore.writeCount(3, 0, 7, points);
                    }
                } else {
                    lastDir = 0;
                    timer = 4;
                    ConfigStore.setChoice(this, 3, 0, 1, 0);
                }
            } else if (mode == 18) {
                if (timer != 0 && lastDir == 0) {
                    int points = ConfigStore.readCount(3, 0, 7);
                    if (points < 10) {
                        ConfigStore.setChoice(this, 3, 0, 26);
                        canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                    } else {
                        ConfigStore.setChoice(this, 3, 0, 20, 0);
                        canvas.state.setBusy(true);
                        points -= 10;
                        ConfigStore.writeCount(3, 0, 7, points);
                    }
                } else {
                    lastDir = 0;
                    timer = 4;
                    ConfigStore.setChoice(this, 3, 0, 19, 0);
                }
            } else if (mode == 32) {
                if (timer != 0 && lastDir == 0) {
                    int points = ConfigStore.readCount(3, 0, 7);
                    if (points < 10) {
                        ConfigStore.setChoice(this, 3, 0, 43);
                        canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                    } else {
                        ConfigStore.setChoice(this, 3, 0, 34, 0);
                        canvas.state.setBusy(true);
                        points -= 10;
                        ConfigStore.writeCount(3, 0, 7, points);
                    }
                } else {
                    lastDir = 0;
                    timer = 4;
                    ConfigStore.setChoice(this, 3, 0, 33, 0);
                }
            }
        } else if (key == 2) {
            if (mode == 0 || mode == 4) {
                if (timer != 0 && lastDir == 1) {
                    int points = ConfigStore.readCount(3, 0, 7);
                    if (points < 10) {
                        ConfigStore.setChoice(this, 3, 0, 12);
                        canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                    } else {
                        ConfigStore.setChoice(this, 3, 0, 2, 1);
                        canvas.state.setBusy(true);
                        points -= 10;
                        ConfigStore.writeCount(3, 0, 7, points);
                    }
                } else {
                    lastDir = 1;
                    timer = 4;
                    ConfigStore.setChoice(this, 3, 0, 1, 1);
                }
            } else if (mode == 18) {
                if (timer != 0 && lastDir == 1) {
                    int points = ConfigStore.readCount(3, 0, 7);
                    if (points < 10) {
                        ConfigStore.setChoice(this, 3, 0, 26);
                        canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                    } else {
                        ConfigStore.setChoice(this, 3, 0, 20, 1);
                        canvas.state.setBusy(true);
                        points -= 10;
                        ConfigStore.writeCount(3, 0, 7, points);
                    }
                } else {
                    lastDir = 1;
                    timer = 4;
                    ConfigStore.setChoice(this, 3, 0, 19, 1);
                }
            } else if (mode == 32) {
                if (timer != 0 && lastDir == 1) {
                    int points = ConfigStore.readCount(3, 0, 7);
                    if (points < 10) {
                        ConfigStore.setChoice(this, 3, 0, 43);
                        canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                    } else {
                        ConfigStore.setChoice(this, 3, 0, 34, 1);
                        canvas.state.setBusy(true);
                        points -= 10;
                        ConfigStore.writeCount(3, 0, 7, points);
                    }
                } else {
                    lastDir = 1;
                    timer = 4;
                    ConfigStore.setChoice(this, 3, 0, 33, 1);
                }
            }
        } else if (key == 9) {
            useItem(0);
        } else if (key == 10) {
            useItem(1);
        } else if (key == 11) {
            useItem(2);
        } else if (key == 12) {
            useItem(3);
        } else if (key == 7) {
            // Key 7 is ignored while busy, for example right after a double tap. It costs 10
            // points and needs an ingredient from takeIngredient, else message 160 shows; success
            // chooses the set's reward mode 13, 27 or 44.
            if (!canvas.state.isBusy()) {
                if (mode == 0 || mode == 1 || mode == 4) {
                    int points = ConfigStore.readCount(3, 0, 7);
                    if (points < 10) {
                        ConfigStore.setChoice(this, 3, 0, 12);
                        canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                    } else if (takeIngredient()) {
                        ConfigStore.setChoice(this, 3, 0, 13);
                        lastChoice = 0;
                        points -= 10;
                        ConfigStore.writeCount(3, 0, 7, points);
                    } else {
                        canvas.state.showMessage(true, 160);
                    }
                } else if (mode == 18 || mode == 19) {
                    int points = ConfigStore.readCount(3, 0, 7);
                    if (points < 10) {
                        ConfigStore.setChoice(this, 3, 0, 26);
                        canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                    } else if (takeIngredient()) {
                        ConfigStore.setChoice(this, 3, 0, 27);
                        lastChoice = 0;
                        points -= 10;
                        ConfigStore.writeCount(3, 0, 7, points);
                    } else {
                        canvas.state.showMessage(true, 160);
                    }
                } else if (mode == 32 || mode == 33) {
                    int points = ConfigStore.readCount(3, 0, 7);
                    if (points < 10) {
                        ConfigStore.setChoice(this, 3, 0, 43);
                        canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                    } else if (takeIngredient()) {
                        ConfigStore.setChoice(this, 3, 0, 44);
                        lastChoice = 0;
                        points -= 10;
                        ConfigStore.writeCount(3, 0, 7, points);
                    } else {
                        canvas.state.showMessage(true, 160);
                    }
                }
            }
        } else if (key == 8) {
            // Key 8 needs counter 15 to be nonzero. That is the same counter whose value 89 makes
            // dig pay out for sure.
            if (ConfigStore.readCount(3, 0, 15) != 0 && !canvas.state.isBusy()) {
                if (mode == 0 || mode == 1 || mode == 4) {
                    int points = ConfigStore.readCount(3, 0, 7);
                    if (points < 10) {
                        ConfigStore.setChoice(this, 3, 0, 12);
                        canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                    } else {
                        // The dig costs 10 points here; the dig itself happens when onSelect sees
                        // mode 14, 28 or 45.
                        ConfigStore.setChoice(this, 3, 0, 14);
                        chargeTicks = 0;
                        points -= 10;
                        ConfigStore.writeCount(3, 0, 7, points);
                    }
                } else if (mode == 18 || mode == 19) {
                    int points = ConfigStore.readCount(3, 0, 7);
                    if (points < 10) {
                        ConfigStore.setChoice(this, 3, 0, 26);
                        canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                    } else {
                        ConfigStore.setChoice(this, 3, 0, 28);
                        chargeTicks = 0;
                        points -= 10;
                        ConfigStore.writeCount(3, 0, 7, points);
                    }
                } else if (mode == 32 || mode == 33) {
                    int points = ConfigStore.readCount(3, 0, 7);
                    if (points < 10) {
                        ConfigStore.setChoice(this, 3, 0, 43);
                        canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                    } else {
                        ConfigStore.setChoice(this, 3, 0, 45);
                        chargeTicks = 0;
                        points -= 10;
                        ConfigStore.writeCount(3, 0, 7, points);
                    }
                }
            }
        } else if (key == 6) {
            // Key 6 needs counter 16, a nonzero charge and a held item 95, else message 177. At
            // level 1 the bonus applies at once and the mode stays unchanged. At other levels mode
            // 17, 31 or 48 applies it on the next onSelect. Points are charged either way.
            if (ConfigStore.readCount(3, 0, 16) != 0 && !canvas.state.isBusy()) {
                if (canvas.state.getCharge() != 0 && canvas.state.inventory.countOf(95) > 0) {
                    if (mode == 0 || mode == 1 || mode == 4) {
                        int points = ConfigStore.readCount(3, 0, 7);
                        if (points < 10) {
                            ConfigStore.setChoice(this, 3, 0, 12);
                            canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                        } else {
                            if (canvas.state.getLevel() == 1) {
                                useEscapeCharm();
                            } else {
                                ConfigStore.setChoice(this, 3, 0, 17);
                                chargeTicks = 0;
                            }
                            points -= 10;
                            ConfigStore.writeCount(3, 0, 7, points);
                        }
                    } else if (mode == 18 || mode == 19) {
                        int points = ConfigStore.readCount(3, 0, 7);
                        if (points < 10) {
                            ConfigStore.setChoice(this, 3, 0, 26);
                            canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                        } else {
                            if (canvas.state.getLevel() == 1) {
                                useEscapeCharm();
                            } else {
                                ConfigStore.setChoice(this, 3, 0, 31);
                                chargeTicks = 0;
                            }
                            points -= 10;
                            ConfigStore.writeCount(3, 0, 7, points);
                        }
                    } else if (mode == 32 || mode == 33) {
                        int points = ConfigStore.readCount(3, 0, 7);
                        if (points < 10) {
                            ConfigStore.setChoice(this, 3, 0, 43);
                            canvas.state.showMessage(canvas.state.getMsgId(263), 5, 0);
                        } else {
                            if (canvas.state.getLevel() == 1) {
                                useEscapeCharm();
                            } else {
                                ConfigStore.setChoice(this, 3, 0, 48);
                                chargeTicks = 0;
                            }
                            points -= 10;
                            ConfigStore.writeCount(3, 0, 7, points);
                        }
                    }
                } else {
                    canvas.state.showMessage(true, 177);
                }
            }
        } else if (key < 0) {
            if (mode == 1) {
                ConfigStore.setChoice(this, 3, 0, 0);
            } else if (mode == 19) {
                ConfigStore.setChoice(this, 3, 0, 18);
            } else if (mode == 33) {
                ConfigStore.setChoice(this, 3, 0, 32);
            } else if (mode == 2 || mode == 20 || mode == 34) {
                canvas.state.setBusy(false);
            } else if (mode == 5 || mode == 6 || mode == 7 || mode == 8 || mode == 22 || mode == 36 || mode == 37 || mode == 38 || mode == 39) {
                attackHeld = false;
            }
        }
    }

    /**
     * Maps character codes to handleKey. The digits '2', '8', '4', '6' and '5' (50, 56, 52, 54,
     * 53) and the codes 1, 6, 2, 5 and 8 go to keys 1-5, and '0', '1', '3', '7', '9', '*' and '#'
     * (48, 49, 51, 55, 57, 42, 35) go to keys 6-12. Any other code is ignored.
     */
    public void onKeyDown(int keyCode) {
        if (keyCode == 50 || keyCode == 1) {
            handleKey(1);
        } else if (keyCode == 56 || keyCode == 6) {
            handleKey(2);
        } else if (keyCode == 52 || keyCode == 2) {
            handleKey(3);
        } else if (keyCode == 54 || keyCode == 5) {
            handleKey(4);
        } else if (keyCode == 53 || keyCode == 8) {
            handleKey(5);
        } else if (keyCode == 48) {
            handleKey(6);
        } else if (keyCode == 49) {
            handleKey(7);
        } else if (keyCode == 51) {
            handleKey(8);
        } else if (keyCode == 55) {
            handleKey(9);
        } else if (keyCode == 57) {
            handleKey(10);
        } else if (keyCode == 42) {
            handleKey(11);
        } else if (keyCode == 35) {
            handleKey(12);
        }
    }

    /**
     * Sends the negated key so that the release branch of handleKey runs. That branch does not
     * look at which key it was, so releasing '#' (key -12) also ends a held chain or a tap mode.
     */
    public void onKeyUp(int keyCode) {
        if (keyCode == 50 || keyCode == 1) {
            handleKey(-1);
        } else if (keyCode == 56 || keyCode == 6) {
            handleKey(-2);
        } else if (keyCode == 52 || keyCode == 2) {
            handleKey(-3);
        } else if (keyCode == 54 || keyCode == 5) {
            handleKey(-4);
        } else if (keyCode == 53 || keyCode == 8) {
            handleKey(-5);
        } else if (keyCode == 48) {
            handleKey(-6);
        } else if (keyCode == 49) {
            handleKey(-7);
        } else if (keyCode == 51) {
            handleKey(-8);
        } else if (keyCode == 55) {
            handleKey(-9);
        } else if (keyCode == 57) {
            handleKey(-10);
        } else if (keyCode == 42) {
            handleKey(-11);
        } else if (keyCode == 35) {
            handleKey(-12);
        }
    }
}
