/*
 * Drives a pool of short-lived game pieces indexed by slot, using the Actor accessors for type,
 * subtype, state, phase, direction and owner. Each turn, onTurn runs applyEffect and then
 * animates. applyEffect dispatches on the piece's type to a moving, spawning, following or homing
 * routine, then tries hitMonsters and hitHero. A select event instead runs handleAction, which
 * removes the piece for most types. New pieces come from game.units.spawn, contact goes through
 * game.hero and game.monsters, and game.gameData supplies the open-path check, inventory, area and
 * selection state.
 */
import app.engine.save.BattleState;
import app.engine.data.util.BitUtil;
import engine.sprite.Actor;
import engine.game.Layout;

public class PieceMoves extends Actor {
    /**
     * Shared game context: every routine reaches the other actor pools, gameData and the screen
     * shake through it, so it must be set before the first turn.
     */
    private GameCanvas game;
    /**
     * These sizes match magnitudes used as literals below: 10 for straight steps, 9 and 5 for the
     * 30-degree components, 7 for diagonals in stepForDirection, and 6 for pathStep's homing step.
     */
    private final byte rangeLong = 10;
    private final byte rangeMedium = 9;
    private final byte rangeShort = 5;
    private final byte rangeStep = 7;
    private final byte rangeMinimal = 6;

    public PieceMoves(final boolean drawn, GameCanvas game) {

        super(drawn);

        this.game = game;
    }

    @Override
    public void onEnter() {
    }

    @Override
    public void onExit() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onTurn(int index) {
        // The per-type effect runs before animate, so a piece moved or removed here is already
        // settled when animate runs.
        applyEffect(4, index);
        animate(index);
    }

    @Override
    public void onSelect(final int index) {
        // Selection always uses mode 4, the same mode onTurn passes to applyEffect.
        handleAction(4, index);
    }

    /**
     * shootLeft and shootRight ignore mode and only remove the piece, so types 201 and 210 end on
     * selection the same way as 203.
     */
    void shootLeft(final int mode, final int index) {
        remove(index, true);
    }

    void shootRight(final int mode, final int index) {
        remove(index, true);
    }

    /**
     * Selection removes types 201, 203, 206, 207, 210 and 70 outright. Type 212 survives only
     * while in state 4, 202 goes only with subtype 902, and any other type is left unchanged.
     */
    void handleAction(final int mode, final int index) {
        final short type = typeOf(index);
        if (type == 201) {
            shootLeft(mode, index);
        } else if (type == 203) {
            remove(index, true);
        } else if (type == 206) {
            remove(index, true);
        } else if (type == 207) {
            remove(index, true);
        } else if (type == 210) {
            shootRight(mode, index);
        } else if (type == 212) {
            if (stateOf(index) != 4) {
                remove(index, true);
            }
        } else if (type == 202) {
            if (subtypeOf(index) == 902) {
                remove(index, true);
            }
        } else if (type == 70) {
            remove(index, true);
        }
    }

    /**
     * Spawns two type-201 side pieces 40 either side of (x, y), across the travel direction.
     * Directions 2 and 3 spread them vertically and 0 and 1 horizontally; direction 2 at (100, 50)
     * puts them at (100, 10) and (100, 90). Side pieces pass 1 in the tenth spawn argument and the
     * centre passes 0.
     */
    void spawnRing(final int x, final int y, final int dir, final int owner) {
        if (dir == 2) {
            this.game.units.spawn(x, y - 40, (short) 201, (byte) 0, (byte) 0, false, "", (byte) dir, (byte) owner, (byte) 1, (short) 0);
            this.game.units.spawn(x, y + 40, (short) 201, (byte) 0, (byte) 0, false, "", (byte) dir, (byte) owner, (byte) 1, (short) 0);
        } else if (dir == 3) {
            this.game.units.spawn(x, y - 40, (short) 201, (byte) 0, (byte) 0, false, "", (byte) dir, (byte) owner, (byte) 1, (short) 0);
            this.game.units.spawn(x, y + 40, (short) 201, (byte) 0, (byte) 0, false, "", (byte) dir, (byte) owner, (byte) 1, (short) 0);
        } else if (dir == 0) {
            this.game.units.spawn(x - 40, y, (short) 201, (byte) 0, (byte) 0, false, "", (byte) dir, (byte) owner, (byte) 1, (short) 0);
            this.game.units.spawn(x + 40, y, (short) 201, (byte) 0, (byte) 0, false, "", (byte) dir, (byte) owner, (byte) 1, (short) 0);
        } else if (dir == 1) {
            this.game.units.spawn(x - 40, y, (short) 201, (byte) 0, (byte) 0, false, "", (byte) dir, (byte) owner, (byte) 1, (short) 0);
            this.game.units.spawn(x + 40, y, (short) 201, (byte) 0, (byte) 0, false, "", (byte) dir, (byte) owner, (byte) 1, (short) 0);
        }
        // The centre piece spawns for every direction, so a direction outside 0 to 3 gives only
        // this one.
        this.game.units.spawn(x, y, (short) 201, (byte) 0, (byte) 0, false, "", (byte) dir, (byte) owner, (byte) 0, (short) 0);
        // The view shakes once, after the whole group spawns.
        this.game.shake(2);
    }

    void moveStep(final int mode, final int index) {
        // Because && short-circuits, moveAndCheckOpen runs only for pieces in state 0 and phase 4,
        // and spawning also needs it to return true.
        if (stateOf(index) == 0 && phaseOf(index) == 4 && this.game.gameData.moveAndCheckOpen(mode, index, this)) {
            // The ring is centred 40 ahead of the piece: direction 3 at (100, 50) puts the centre
            // at (140, 50) and the sides at (140, 10) and (140, 90).
            if (subtypeOf(index) == 0) {
                if (dirOf(index) == 3) {
                    spawnRing(xOf(index) + 40, yOf(index), dirOf(index), ownerOf(index));
                } else if (dirOf(index) == 2) {
                    spawnRing(xOf(index) - 40, yOf(index), dirOf(index), ownerOf(index));
                } else if (dirOf(index) == 0) {
                    spawnRing(xOf(index), yOf(index) - 40, dirOf(index), ownerOf(index));
                } else if (dirOf(index) == 1) {
                    spawnRing(xOf(index), yOf(index) + 40, dirOf(index), ownerOf(index));
                }
            } else if (subtypeOf(index) == 900) {
                this.game.units.spawn(xOf(index), yOf(index) - 40, (short) 201, (byte) 0, (byte) 0, false, "", dirOf(index), ownerOf(index), (byte) 0, (short) 900);
            } else if (subtypeOf(index) == 901) {
                this.game.units.spawn(xOf(index), yOf(index) + 40, (short) 201, (byte) 0, (byte) 0, false, "", dirOf(index), ownerOf(index), (byte) 0, (short) 901);
            }
        }
    }

    void stepForDirection(final int dir, final int index) {
        // Subtype 0 picks from a compass of about 10 pixels per step, with y growing downward.
        // Directions 18 to 29 turn 30 degrees each, from right (18) through down (21), left (24)
        // and up (27), and 30 to 33 add the four 45-degree diagonals. Any other direction sets no
        // offset.
        if (subtypeOf(index) == 0) {
            // inRange excludes 25, so direction 25 is handled by the else-if chain below.
            if (GameMath.inRange(dir, 18, 25)) {
                if (dir == 18) {
                    setOffset(index, (byte) 10, (byte) 0);
                } else if (dir == 19) {
                    setOffset(index, (byte) 9, (byte) 5);
                } else if (dir == 20) {
                    setOffset(index, (byte) 5, (byte) 9);
                } else if (dir == 21) {
                    setOffset(index, (byte) 0, (byte) 10);
                } else if (dir == 22) {
                    setOffset(index, (byte) -5, (byte) 9);
                } else if (dir == 23) {
                    setOffset(index, (byte) -9, (byte) 5);
                } else if (dir == 24) {
                    setOffset(index, (byte) -10, (byte) 0);
                }
            } else if (dir == 25) {
                setOffset(index, (byte) -9, (byte) -5);
            } else if (dir == 26) {
                setOffset(index, (byte) -5, (byte) -9);
            } else if (dir == 27) {
                setOffset(index, (byte) 0, (byte) -10);
            } else if (dir == 28) {
                setOffset(index, (byte) 5, (byte) -9);
            } else if (dir == 29) {
                setOffset(index, (byte) 9, (byte) -5);
            } else if (dir == 32) {
                setOffset(index, (byte) -7, (byte) 7);
            } else if (dir == 33) {
                setOffset(index, (byte) 7, (byte) 7);
            } else if (dir == 30) {
                setOffset(index, (byte) 7, (byte) -7);
            } else if (dir == 31) {
                setOffset(index, (byte) -7, (byte) -7);
            }
        } else if (subtypeOf(index) == 900) {
            setOffset(index, (byte) -10, (byte) 0);
        } else if (subtypeOf(index) == 901) {
            setOffset(index, (byte) 10, (byte) 0);
        }
    }

    void chargeAttack(final int mode, final int index) {
        stepForDirection(dirOf(index), index);
        // The offset is set before the open-path check runs. A piece failing the check is removed
        // unless its subtype is 902, which is kept.
        if (!this.game.gameData.moveAndCheckOpen(mode, index, this) && subtypeOf(index) != 902) {
            remove(index, true);
        }
    }

    void guardCheck(final int mode, final int index) {
        // Same removal rule as chargeAttack, but no step offset is set first.
        if (!this.game.gameData.moveAndCheckOpen(mode, index, this) && subtypeOf(index) != 902) {
            remove(index, true);
        }
    }

    /**
     * Spawns three type-207 pieces fanned back toward the source, plus one type-206 centre at (x,
     * y). moveAndAttack places (x, y) 40 ahead, so direction 2 from a piece at (100, 50) gives a
     * centre at (60, 50) and pieces at (80, 10), (80, 90) and (90, 50).
     */
    void spawnSpread(final int x, final int y, final int dir, final int owner) {
        if (dir == 2) {
            this.game.units.spawn(x + 20, y - 40, (short) 207, (byte) 0, (byte) 0, false, "", (byte) dir, (byte) owner, (byte) 0, (short) 0);
            this.game.units.spawn(x + 20, y + 40, (short) 207, (byte) 0, (byte) 0, false, "", (byte) dir, (byte) owner, (byte) 0, (short) 0);
            this.game.units.spawn(x + 30, y, (short) 207, (byte) 0, (byte) 0, false, "", (byte) dir, (byte) owner, (byte) 0, (short) 0);
        } else if (dir == 3) {
            this.game.units.spawn(x - 20, y - 40, (short) 207, (byte) 0, (byte) 0, false, "", (byte) dir, (byte) owner, (byte) 0, (short) 0);
            this.game.units.spawn(x - 20, y + 40, (short) 207, (byte) 0, (byte) 0, false, "", (byte) dir, (byte) owner, (byte) 0, (short) 0);
            this.game.units.spawn(x - 30, y, (short) 207, (byte) 0, (byte) 0, false, "", (byte) dir, (byte) owner, (byte) 0, (short) 0);
        } else if (dir == 0) {
            this.game.units.spawn(x - 40, y + 20, (short) 207, (byte) 0, (byte) 0, false, "", (byte) dir, (byte) owner, (byte) 0, (short) 0);
            this.game.units.spawn(x + 40, y + 20, (short) 207, (byte) 0, (byte) 0, false, "", (byte) dir, (byte) owner, (byte) 0, (short) 0);
            this.game.units.spawn(x, y + 30, (short) 207, (byte) 0, (byte) 0, false, "", (byte) dir, (byte) owner, (byte) 0, (short) 0);
        } else if (dir == 1) {
            this.game.units.spawn(x - 40, y - 20, (short) 207, (byte) 0, (byte) 0, false, "", (byte) dir, (byte) owner, (byte) 0, (short) 0);
            this.game.units.spawn(x + 40, y - 20, (short) 207, (byte) 0, (byte) 0, false, "", (byte) dir, (byte) owner, (byte) 0, (short) 0);
            this.game.units.spawn(x, y - 30, (short) 207, (byte) 0, (byte) 0, false, "", (byte) dir, (byte) owner, (byte) 0, (short) 0);
        }
        this.game.units.spawn(x, y, (short) 206, (byte) 0, (byte) 0, false, "", (byte) dir, (byte) owner, (byte) 0, (short) 0);
        this.game.shake(2);
    }

    void moveAndAttack(final int mode, final int index) {
        // Unlike moveStep, state 0 is not required here, only subtype 0 and phase 4; the spread is
        // centred 40 ahead in the piece's direction.
        if (subtypeOf(index) == 0 && phaseOf(index) == 4 && this.game.gameData.moveAndCheckOpen(mode, index, this)) {
            if (dirOf(index) == 3) {
                spawnSpread(xOf(index) + 40, yOf(index), dirOf(index), ownerOf(index));
            } else if (dirOf(index) == 2) {
                spawnSpread(xOf(index) - 40, yOf(index), dirOf(index), ownerOf(index));
            } else if (dirOf(index) == 0) {
                spawnSpread(xOf(index), yOf(index) - 40, dirOf(index), ownerOf(index));
            } else if (dirOf(index) == 1) {
                spawnSpread(xOf(index), yOf(index) + 40, dirOf(index), ownerOf(index));
            }
        }
    }

    // The first steps arc away, then the piece homes in on the hero.
    void pathStep(final int mode, final int index) {
        final int heroX = this.game.hero.xOf(0);
        final int heroY = this.game.hero.yOf(0);
        final int x = this.xOf(index);
        final int y = this.yOf(index);
        int dx = 0;
        int dy = 0;
        // Subtype holds the arc speed in pixels per step.
        final short speed = this.subtypeOf(index);
        // Direction doubles as a turn counter: below 5 the piece rises, from 5 to 9 it falls, from
        // 10 to 14 it holds still, and from 15 on it homes and the counter stops. Starting at 0
        // with speed 4 and no flip, five (4, -4) steps then five (4, 4) steps sum to (40, 0), back
        // at the starting height.
        if (dirOf(index) < 5) {
            // flipped mirrors only the horizontal part of the arc; the vertical part is the same
            // either way.
            if (this.flipped(index)) {
                dx = -speed;
                dy = -speed;
            } else {
                dx = speed;
                dy = -speed;
            }
            this.setDirection(index, (byte) (this.dirOf(index)+1));
        } else if (this.dirOf(index) >= 5 && this.dirOf(index) < 10) {
            if (this.flipped(index)) {
                dx = -speed;
                dy = speed;
            } else {
                dx = speed;
                dy = speed;
            }
            this.setDirection(index, (byte) (this.dirOf(index)+1));
        } else if (this.dirOf(index) >= 10 && this.dirOf(index) < 15) {
            // Only the counter advances here; dx and dy stay 0.
            this.setDirection(index, (byte) (this.dirOf(index)+1));
        } else {
            // Homing moves 6 per axis toward the hero. At equal x or y the step is -6, so the
            // piece keeps overshooting and coming back.
            if (x < heroX) {
                dx = 6;
            } else {
                dx = -6;
            }
            if (y < heroY) {
                dy = 6;
            } else {
                dy = -6;
            }
            // On hero contact the piece is removed, and the item in its owner byte is added to the
            // inventory and shown as obtained.
            if (ConfigStore.collides(this.game.hero, 0, true, this, index, true)) {
                this.remove(index, true);
                this.game.gameData.inventory.addDrop(ownerOf(index), 1);
                this.game.gameData.showObtained(BitUtil.make(ownerOf(index), 1), 0, 1);
                // BattleState receives the inventory only when it has at least one entry and the
                // first entry's state is 1.
                if(BattleState.count()>0 && BattleState.queryState(BattleState.at(0))==1){
                    BattleState.add(this.game.gameData.inventory);
                }
            }
        }

        // The offset is written on every path, including a removed piece and the holding phase
        // with 0, 0.
        this.setOffset(index, (byte) dx, (byte) dy);
    }

    void applyEffect(final int mode, final int index) {
        // Every branch passes mode on unchanged, and the hit checks after the dispatch run for
        // every type, including a piece its branch has just removed.
        final short type = typeOf(index);
        if (type == 201) {
            moveStep(mode, index);
        } else if (type == 202) {
            chargeAttack(mode, index);
        } else if (type == 200) {
            guardCheck(mode, index);
        } else if (type == 206) {
            moveAndAttack(mode, index);
        } else if (type == 211) {
            // Type 211 sets no step of its own and is removed as soon as the open-path check
            // fails.
            if (!this.game.gameData.moveAndCheckOpen(mode, index, this)) {
                this.remove(index, true);
            }
        } else if (type == 212) {
            // Type 212 is dropped only in state 4 and once y passes Layout.getBottom() + 52.
            if (stateOf(index) == 4 && yOf(index) > Layout.getBottom() + 52) {
                this.remove(index, true);
            }
        } else if (type == 213) {
            this.followOwner(mode, index);
        } else if (type == 214) {
            pathStep(mode, index);
        } else if (type == 80) {
            // In area 17, a type 80 with non-zero direction falls 5 per turn until it touches the
            // hero; otherwise direction 3 tracks 50 above the hero.
            if (game.gameData.getArea() == 17) {
                if (dirOf(index) != 0) {
                    this.setOffset(index, (byte) 0, (byte) 5);
                    if (ConfigStore.collides(this, index, true, game.hero, 0, true)) {
                        this.remove(index, true);
                    }
                }
            } else if (dirOf(index) == 3) {
                teleport(index, this.game.hero.xOf(0), this.game.hero.yOf(0) - 50);
            }
        } else if (type == 40) {
            // Here the owner byte is used directly as a props index. The piece is placed 60 above
            // that prop before the pick result is checked; a result of -1 resets the prop's
            // direction to 0 and removes the piece.
            final byte result = BattleState.pick(0, 0, game.props.subtypeOf(ownerOf(index)));
            teleport(index, this.game.props.xOf(ownerOf(index)), this.game.props.yOf(ownerOf(index)) - 60);
            if (result == -1) {
                this.game.props.setDirection(ownerOf(index), (byte) 0);
                this.remove(index, true);
            }
        }
        // hitMonsters acts only for subtype 0 pieces of types 200, 201, 202 and 206, and hitHero
        // only for 211, 212 and subtypes 900 to 902, so a piece goes through at most one of them.
        hitMonsters(mode, index);
        hitHero(mode, index);
    }

    void hitMonsters(final int mode, final int index) {
        final short type = typeOf(index);
        if ((type == 201 || type == 202 || type == 200 || type == 206) && subtypeOf(index) == 0) {
            // Scans a fixed 100 monster slots and calls tryAttackTarget for each slot not marked
            // dead, so each qualifying piece costs 100 checks per turn.
            for (int i = 0; i < 100; ++i) {
                if (!game.monsters.isDead(i)) {
                    this.game.monsters.tryAttackTarget(1, i, this.game.monsters, mode, index, this);
                }
            }
        }
    }

    void hitHero(final int mode, final int index) {
        final short type = typeOf(index);
        // Types 211 and 212 interact for any subtype; 201, 202 and 206 only for subtypes 900 to
        // 902. Type 200 never reaches tryInteract.
        if (type == 211 || type == 212) {
            this.game.monsters.tryInteract(mode, index, this);
        } else if (type == 201 || type == 202 || type == 206) {
            if (subtypeOf(index) == 900 || subtypeOf(index) == 901 || subtypeOf(index) == 902) {
                this.game.monsters.tryInteract(mode, index, this);
            }
        }
    }

    void followOwner(final int mode, final int index) {
        // Direction 100 treats the owner byte as an id to look up: 1 follows hero 0, 102 follows
        // the monster found by indexOf, and any other value follows the prop found by indexOf.
        // With hero 0 at y 200 and a box height of 30, the piece goes to y 150, 20 above the box;
        // monsters and props use a 6-pixel gap.
        if (dirOf(index) == 100) {
            final byte owner = this.ownerOf(index);
            if (owner == 1) {
                this.teleport(index, this.game.hero.xOf(0), this.game.hero.yOf(0) - this.game.hero.getBoxHeight(0) - 20);
            } else if (owner == 102) {
                this.teleport(index, this.game.monsters.xOf(this.game.monsters.indexOf(owner)), this.game.monsters.yOf(this.game.monsters.indexOf(owner)) - this.game.monsters.getBoxHeight(this.game.monsters.indexOf(owner)) - 6);
            } else {
                this.teleport(index, this.game.props.xOf(this.game.props.indexOf(owner)), this.game.props.yOf(this.game.props.indexOf(owner)) - this.game.props.getBoxHeight(this.game.props.indexOf(owner)) - 6);
            }
            // In this mode the piece lives only while gameData reports waiting.
            if (!this.game.gameData.isWaiting()) {
                this.remove(index, true);
            }
        } else {
            // Otherwise the owner byte is a slot index: direction 3 follows that hero slot, 1 that
            // monster slot and 0 that prop slot, each 6 above its box. Other directions skip the
            // teleport.
            final byte dir = dirOf(index);
            final byte owner = ownerOf(index);
            if (dir == 3) {
                this.teleport(index, this.game.hero.xOf(owner), this.game.hero.yOf(owner) - this.game.hero.getBoxHeight(owner) - 6);
            } else if (dir == 1) {
                this.teleport(index, this.game.monsters.xOf(owner), this.game.monsters.yOf(owner) - this.game.monsters.getBoxHeight(owner) - 6);
            }
            if (dir == 0) {
                this.teleport(index, this.game.props.xOf(owner), this.game.props.yOf(owner) - this.game.props.getBoxHeight(owner) - 6);
            }
            // The piece is dropped once nothing is selected or a script is running.
            if (game.gameData.getSelected() == -1 || game.gameData.isScriptActive()) {
                // The selection is cleared before the piece goes.
                this.game.gameData.setSelected(-1);
                this.remove(index, true);
            }
        }
    }
}
