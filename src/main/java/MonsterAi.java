/*
 * Picks actions for, and updates, a set of monster slots that share one Actor. onSelect sends each
 * slot to a chooser for its type (1, 2, 3, 5, 6 or 7); the chooser reads the hero's position and
 * records the next action through ConfigStore.setAction. onTurn runs updateState and then animate.
 * updateState runs each type's attack step (effect spawns for types 2, 3, 5 and 7, a direct strike
 * for type 6), tests the hero's attack box against the monster, ticks status timers, tests the
 * monster's attack box against the hero and then moves the slot with collision. Damage meets in
 * two places: takeHit lowers a monster's health and handles death, score, kill tallies and area
 * events, while hitHero lowers count 0 of sub 3 slot 0, the ConfigStore record used with
 * world.hero. Everything else is shared through ConfigStore states and counts keyed by sub, slot
 * and index, through world.gameData and the world.effects list, and through the public score
 * field.
 */
import app.engine.save.BattleState;
import app.engine.data.util.BitUtil;
import engine.game.Layout;
import engine.sprite.Actor;

/**
 * One instance drives many monsters: step is the slot index passed to the inherited per-slot
 * getters such as getX, getType and getTeam, and sub selects the ConfigStore group, which is 1 on
 * every path from onTurn and onSelect.
 */
public class MonsterAi extends Actor {

	/**
	 * Set once by the constructor and never replaced; the hero, the effects list, game data,
	 * scenes and view shake are all reached through it.
	 */
	private GameCanvas world;
	/**
	 * Kill score while no scene is active: 1 for type 1; 2 or 3 for type 3, variant 0 or 1; 4
	 * for type 2; and 200, 500 or 1000 for types 5, 6 and 7.
	 */
	public int score = 0;
	private final int sightRange = 160;
	/**
	 * Used only by chooseHoverAction, which takes a quarter of it as the column's left offset and
	 * half of it as the column's width.
	 */
	private final byte attackRange = 80;
	private final byte stepSize = 20;
	private final byte wanderRange = 100;

	/**
	 * drawn goes to Actor unchanged; world must not be null, since nearly every method here
	 * dereferences it.
	 */
	public MonsterAi(boolean drawn, GameCanvas world) {
		super(drawn);
		this.world = world;
	}

	/**
	 * This class adds no work to the enter, exit and reset hooks; in particular score is not
	 * cleared here.
	 */
	public void onEnter() {
	}

	public void onExit() {
	}

	public void onReset() {
	}

	/**
	 * updateState runs before animate, so every getSprite check inside it sees the sprite as it
	 * stood before this turn's animate call.
	 */
	public void onTurn(int step) {
		updateState(1, step);
		animate(step);
	}

	/**
	 * The whole decideAction path only records an action through ConfigStore.setAction; nothing on
	 * it moves, damages or spawns.
	 */
	public void onSelect(int step) {
		decideAction(1, step);
	}

	/**
	 * Type 5 spawns its 212 effects only on turns when getSprite returns the listed value: 7 in
	 * state 5 places one at the monster, and in state 6 the value 10 places one at x - 10 and 11
	 * one at x + 10, both at y + 22. Other values and states spawn nothing, and because the check
	 * runs every turn, a value held for several turns spawns once per turn.
	 */
	void placeAttackEffect(int sub, int step) {
		int state = ConfigStore.getState(sub, step, 0);
		if (state == 5) {
			if (getSprite(step) == 7) {
				world.effects.spawn(this.getX(step), this.getY(step), (short) 212, (byte) 0, (byte) 0, false, "", (byte) sub, (byte) step, (byte) 3, (short) 0);
			}
		} else if (state == 6) {
			if (getSprite(step) == 10) {
				world.effects.spawn(this.getX(step) - 10, this.getY(step) + 22, (short) 212, (byte) 0, (byte) 0, false, "", (byte) sub, (byte) step, (byte) 1, (short) 0);
			} else if (getSprite(step) == 11) {
				world.effects.spawn(this.getX(step) + 10, this.getY(step) + 22, (short) 212, (byte) 0, (byte) 0, false, "", (byte) sub, (byte) step, (byte) 1, (short) 0);
			}
		}
	}

	/**
	 * Called from updateState for type 6. There is no overlap test, only the attack-box size
	 * check, so in state 6 the hero is hit on any turn that hitHero's own gates allow.
	 */
	void handleCollision(int sub, int step) {
		int state = ConfigStore.getState(sub, step, 0);
		// State 6 shakes the view and runs hitHero; state 5 only shakes it. Both require
		// an attack box of nonzero width and height.
		if (state == 6) {
			if (getAltWidth(step) != 0 && getAltHeight(step) != 0) {
				world.shake(2);
				hitHero(sub, step);
			}
		} else if (state == 5) {
			if (getAltWidth(step) != 0 && getAltHeight(step) != 0) {
				world.shake(2);
			}
		}
	}

	boolean isMobile() {
		// Reads the state of sub 3 slot 0, not this monster. Any listed state blocks
		// hitHero.
		int status = ConfigStore.getState(3, 0, 0);
		return !(status == 9 || status == 10 || status == 11 || status == 23 || status == 24 || status == 25 || status == 40 || status == 41 || status == 42);
	}

	/**
	 * Compares state 1 of sub 3 slot 0 with state 1 of the attacker. It returns true only for the
	 * pairs 0 and 1 or 2 and 3, in either order; equal values, mixed pairs such as 1 and 2, and
	 * any value outside 0 to 3 give false. heroBlocks uses it for attackers of type 1 and 3.
	 */
	boolean isOpposed(int sub, int step) {
		int mine = ConfigStore.getState(3, 0, 1);
		int theirs = ConfigStore.getState(sub, step, 1);
		if (mine == 1 && theirs == 0) {
			return true;
		}
		if (mine == 0 && theirs == 1) {
			return true;
		}
		if (mine == 2 && theirs == 3) {
			return true;
		}
		if (mine == 3 && theirs == 2) {
			return true;
		}
		return false;
	}

	/**
	 * Tests the attacker's motion against state 1 of sub 3 slot 0: value 1 needs dy < 0, 0 needs
	 * dy > 0, 2 needs dx > 0 and 3 needs dx < 0. For example, with state 1 at 2, an effect moving
	 * with dx 4 threatens and one with dx -4 or 0 does not; zero motion on the tested axis always
	 * gives false.
	 */
	boolean isThreatening(int sub, int step) {
		int mine = ConfigStore.getState(3, 0, 1);
		int dx = 0;
		int dy = 0;
		// Sub 4 marks the attacker as an entry of the effects list, so its motion comes from
		// there; any other sub reads this Actor's slot.
		if (sub == 4) {
			dx = world.effects.getDx(step);
			dy = world.effects.getDy(step);
		} else {
			dx = getDx(step);
			dy = getDy(step);
		}
		if (mine == 1 && dy < 0) {
			return true;
		} else if (mine == 0 & dy > 0) {
			return true;
		}
		if (mine == 2 && dx > 0) {
			return true;
		} else if (mine == 3) {
			if (dx < 0) {
				return true;
			}
		}
		return false;
	}

	boolean heroBlocks(int sub, int step) {
		// Only values of randomBetween(0, 100) below 50 go on. Types 1 and 3 then test isOpposed
		// and type 211 tests isThreatening; other types are never blocked.
		if (GameMath.randomBetween(0, 100) < 50) {
			int type = 0;
			if (sub == 4) {
				type = world.effects.getType(step);
			} else {
				type = getType(step);
			}
			if (type == 1 || type == 3) {
				if (isOpposed(sub, step)) {
					return true;
				}
			} else if (type == 211) {
				if (isThreatening(sub, step)) {
					return true;
				}
			}
		}
		return false;
	}

	void hitHero(int sub, int step) {
		// Three gates must hold: count 4 of sub 3 slot 0 at 0, count 0 above 0, and isMobile true.
		// A hit that passes sets count 4 to 20 at the end, so the next hit waits until count 4 is
		// brought back to 0 outside this method. A hero whose count 0 has reached 0 takes no
		// further hits.
		if (ConfigStore.getCount(3, 0, 4) == 0 && ConfigStore.getCount(3, 0, 0) > 0
				&& isMobile()) {
			// x and y are used only to place the 210 effect; they do not affect damage.
			int x = GameMath.randomBetween(world.hero.getX(0) + world.hero.getOffsetX(0), world.hero.getX(0) + world.hero.getOffsetX(0) + getSpreadX(0));
			int y = GameMath.randomBetween(world.hero.getY(0) + world.hero.getOffsetY(0), world.hero.getY(0) + world.hero.getOffsetY(0) + getSpreadY(0));
			int heroType = world.gameData.getHeroType();
			int damage = 0;
			int heroHp = ConfigStore.getCount(3, 0, 0);
			int attackPower = 0;
			// With sub 4 the source is an effect: the attack power is looked up by the effect's
			// direction and owner (its maker), and a type 211 effect is marked dead.
			if (sub == 4) {
				if (world.effects.getType(step) == 211) {
					world.effects.setDead(step, true);
				}
				attackPower = ConfigStore.getCount(world.effects.dirOf(step), world.effects.ownerOf(step), 0);
			} else {
				attackPower = ConfigStore.getCount(sub, step, 0);
			}
			// Example: an attack power of 30 gives 30 plus the roll of randomBetween(0, 20). The
			// roll is added before any block is tested, and a block then sets the total to 0.
			damage = attackPower + GameMath.randomBetween(0, 20);
			if (heroType == 1) {
				// For hero type 1, a passing heroBlocks sets hero action 4, spawns the effect with
				// variant 6 and sets damage to 0, so nothing is applied or deducted.
				if (heroBlocks(sub, step)) {
					ConfigStore.setAction(world.hero, 3, 0, 4);
					world.effects.spawn(x, y, (short) 210, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 6, (short) 0);
					damage = 0;
				} else {
					// In area 9 while a scene is active, each hero type also sets its own hero
					// action: 15, 29 or 46.
					if (world.gameData.isScriptActive() && world.gameData.getArea() == 9) {
						ConfigStore.setAction(world.hero, 3, 0, 15);
					}
					world.effects.spawn(x, y, (short) 210, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
					world.gameData.addDamageNumber(damage, 0, 0, 3);
				}
			} else if (heroType == 2) {
				if (world.gameData.isScriptActive() && world.gameData.getArea() == 9) {
					ConfigStore.setAction(world.hero, 3, 0, 29);
				}
				world.effects.spawn(x, y, (short) 210, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
				world.gameData.addDamageNumber(damage, 0, 0, 3);
			} else if (heroType == 3) {
				if (world.gameData.isScriptActive() && world.gameData.getArea() == 9) {
					ConfigStore.setAction(world.hero, 3, 0, 46);
				}
				world.effects.spawn(x, y, (short) 210, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
				world.gameData.addDamageNumber(damage, 0, 0, 3);
			}
			// Count 0 drops by damage only while no scene is active, and never below 0. With
			// count 0 at 30, damage 25 leaves 5 and damage 40 leaves 0. A hero type other than 1
			// to 3 spawns nothing but still deducts.
			if (world.gameData.isScriptActive()) {
				heroHp += 0;
			} else {
				heroHp -= damage;
			}
			if (heroHp < 0) {
				heroHp = 0;
			}
			// Count 0 is written back even when a block or an active scene left it unchanged, and
			// count 4 is set to 20 after blocked hits too.
			ConfigStore.setCount(3, 0, 0, heroHp);
			ConfigStore.setCount(3, 0, 4, 20);
		}
	}

	/**
	 * Type 3 throws a 212 effect in state 6 only, on the getSprite value that matches its
	 * direction in state 1: 61 for 2 and 3, 53 for 0 and 57 for 1. Direction 2 places it at x - 41
	 * and 3 at x + 41, both at y - 32, and only 2 passes true for the boolean argument. Direction
	 * 0 uses y - 72, and 1 uses the monster's own position.
	 */
	void placeProjectile(int sub, int step) {
		if (ConfigStore.getState(sub, step, 0) == 6) {
			int dir = ConfigStore.getState(sub, step, 1);
			if (dir == 2) {
				if (getSprite(step) == 61) {
					world.effects.spawn(this.getX(step) - 41, this.getY(step) - 32, (short) 212, (byte) 0, (byte) 0, true, "", (byte) sub, (byte) step, (byte) 2, (short) 0);
				}
			} else if (dir == 3) {
				if (getSprite(step) == 61) {
					world.effects.spawn(this.getX(step) + 41, this.getY(step) - 32, (short) 212, (byte) 0, (byte) 0, false, "", (byte) sub, (byte) step, (byte) 2, (short) 0);
				}
			} else if (dir == 0) {
				if (getSprite(step) == 53) {
					world.effects.spawn(this.getX(step), this.getY(step) - 72, (short) 212, (byte) 0, (byte) 0, false, "", (byte) sub, (byte) step, (byte) 0, (short) 0);
				}
			} else if (dir == 1) {
				if (getSprite(step) == 57) {
					world.effects.spawn(this.getX(step), this.getY(step), (short) 212, (byte) 0, (byte) 0, false, "", (byte) sub, (byte) step, (byte) 1, (short) 0);
				}
			}
		}
	}

	/**
	 * Two 201 effects, at y - 80 and y + 40 on the monster's x, one tagged 900 and the other 901
	 * in the last argument; spawnSummons uses them for state 5.
	 */
	void placeSpawnMarkers(int sub, int step) {
		world.effects.spawn(this.getX(step), this.getY(step) - 80, (short) 201, (byte) 0, (byte) 0, false, "", (byte) sub, (byte) step, (byte) 0, (short) 900);
		world.effects.spawn(this.getX(step), this.getY(step) + 40, (short) 201, (byte) 0, (byte) 0, false, "", (byte) sub, (byte) step, (byte) 0, (short) 901);
	}

	/**
	 * Four 202 effects: a 900 and a 901 at the monster, a 900 at x - 40 and a 901 at x + 40;
	 * spawnSummons uses them for state 6.
	 */
	void placeBurst(int sub, int step) {
		world.effects.spawn(this.getX(step), this.getY(step), (short) 202, (byte) 0, (byte) 0, false, "", (byte) sub, (byte) step, (byte) 0, (short) 900);
		world.effects.spawn(this.getX(step), this.getY(step), (short) 202, (byte) 0, (byte) 0, false, "", (byte) sub, (byte) step, (byte) 0, (short) 901);
		world.effects.spawn(this.getX(step) - 40, this.getY(step), (short) 202, (byte) 0, (byte) 0, false, "", (byte) sub, (byte) step, (byte) 0, (short) 900);
		world.effects.spawn(this.getX(step) + 40, this.getY(step), (short) 202, (byte) 0, (byte) 0, false, "", (byte) sub, (byte) step, (byte) 0, (short) 901);
	}

	/**
	 * Eight 201 effects tagged 902, in two diagonal arms per side at 60 and 100 out in x. The
	 * upper four sit at y - 60 and y - 100 and the lower four at y + 20 and y + 60, so the lower
	 * arms start 40 nearer the monster than a mirror of the upper ones would. Used for state 22.
	 */
	void placeRing(int sub, int step) {
		world.effects.spawn(this.getX(step) - 60, this.getY(step) - 60, (short) 201, (byte) 0, (byte) 0, false, "", (byte) sub, (byte) step, (byte) 0, (short) 902);
		world.effects.spawn(this.getX(step) - 100, this.getY(step) - 100, (short) 201, (byte) 0, (byte) 0, false, "", (byte) sub, (byte) step, (byte) 0, (short) 902);
		world.effects.spawn(this.getX(step) + 60, this.getY(step) - 60, (short) 201, (byte) 0, (byte) 0, false, "", (byte) sub, (byte) step, (byte) 0, (short) 902);
		world.effects.spawn(this.getX(step) + 100, this.getY(step) - 100, (short) 201, (byte) 0, (byte) 0, false, "", (byte) sub, (byte) step, (byte) 0, (short) 902);
		world.effects.spawn(this.getX(step) + 60, this.getY(step) + 20, (short) 201, (byte) 0, (byte) 0, false, "", (byte) sub, (byte) step, (byte) 0, (short) 902);
		world.effects.spawn(this.getX(step) + 100, this.getY(step) + 60, (short) 201, (byte) 0, (byte) 0, false, "", (byte) sub, (byte) step, (byte) 0, (short) 902);
		world.effects.spawn(this.getX(step) - 60, this.getY(step) + 20, (short) 201, (byte) 0, (byte) 0, false, "", (byte) sub, (byte) step, (byte) 0, (short) 902);
		world.effects.spawn(this.getX(step) - 100, this.getY(step) + 60, (short) 201, (byte) 0, (byte) 0, false, "", (byte) sub, (byte) step, (byte) 0, (short) 902);
	}

	/**
	 * Four 202 effects, passing 1 where placeBurst passes 0, each 80 from a centre at x, y - 30:
	 * left, right, at y - 110 and at y + 50. Used for state 23; the state 24 pairs in spawnSummons
	 * reuse these four points.
	 */
	void placeCross(int sub, int step) {
		world.effects.spawn(this.getX(step) - 80, this.getY(step) - 30, (short) 202, (byte) 0, (byte) 0, false, "", (byte) sub, (byte) step, (byte) 1, (short) 902);
		world.effects.spawn(this.getX(step) + 80, this.getY(step) - 30, (short) 202, (byte) 0, (byte) 0, false, "", (byte) sub, (byte) step, (byte) 1, (short) 902);
		world.effects.spawn(this.getX(step), this.getY(step) - 80 - 30, (short) 202, (byte) 0, (byte) 0, false, "", (byte) sub, (byte) step, (byte) 1, (short) 902);
		world.effects.spawn(this.getX(step), this.getY(step) + 80 - 30, (short) 202, (byte) 0, (byte) 0, false, "", (byte) sub, (byte) step, (byte) 1, (short) 902);
	}

	void scatterShots(int sub, int step) {
		// At most 7 entries are tried, whatever the limit. Entry i spawns when
		// randomBetween(0, 100) is below its field 1, and its field 0 gives the kind.
		int limit = GameRules.getDropCount(sub, step);
		int x = this.getX(step);
		int y = this.getY(step);
		int range = 0;
		// A drop count of 0 or less runs no iteration at all.
		if (limit > 7) {
			limit = 7;
		}
		for (int i = 0; i < limit; i++) {
			if (GameMath.randomBetween(0, 100) < GameRules.getDropEntry(sub, step, i, 1)) {
				int kind = GameRules.getDropEntry(sub, step, i, 0);
				// Each spawn is a 214 effect at the monster's position, with a random boolean and
				// a last argument from randomBetween(3, 10) narrowed to byte; kind goes in both
				// unchanged and through BitUtil.extract(kind, 4).
				world.effects.spawn(x, y, (short) 214, (byte) 0, (byte) 0, GameMath.randomBetween(0, 2) != 0, "null", (byte) 0, (byte) kind, (byte) BitUtil.extract(kind, 4), (short) (byte) GameMath.randomBetween(3, 10));
			}
		}
	}

	// Damages the monster in slot step; mode 1 makes the hit stronger, mode 2 weaker.
	void takeHit(int sub, int step, int mode) {
		// x and y pick a random point in the monster's box, from its position plus offset out to
		// plus spread. They place the 210 hit effect at the end unless the area 25 death below
		// overwrites them.
		int x = GameMath.randomBetween(this.getX(step) + this.getOffsetX(step), this.getX(step)
				+ this.getOffsetX(step) + this.getSpreadX(step));
		int y = GameMath.randomBetween(this.getY(step) + this.getOffsetY(step), this.getY(step)
				+ this.getOffsetY(step) + this.getSpreadY(step));
		int crit = 0;
		int damage = 0;
		int baseDamage = 0;
		short type = getType(step);
		int state = ConfigStore.getState(sub, step, 0);
		int health = world.gameData.getHp(step, 0);
		// Base damage is count 2 of sub 3 slot 0, not a value of this monster. Mode 1 scales it by
		// 150/100 and mode 2 divides it by 5 with integer truncation, so a base of 40 becomes 60
		// or 8 before randomBetween(0, 20) is added.
		baseDamage = ConfigStore.getCount(3, 0, 2);
		// The stagger action is set before damage, so it applies even to a hit that kills. Type 5
		// keeps its action in states 5 to 7, type 6 in 4, 5, 6 and 9, and type 7 in 4, 5, 6 and 22
		// to 25. Otherwise a type 7 on team 1 gets action 21 and every other case gets action 3.
		// For example, a type 6 in state 9 is not interrupted, but a type 1 in any state is.
		if ((type != 5 || (state != 5 && state != 6 && state != 7))
				&& (type != 6 || (state != 5 && state != 6 && state != 4 && state != 9)) && (type != 7 || (state != 5
				&& state != 6 && state != 4 && state != 22 && state != 23
				&& state != 24 && state != 25))) {
			if (type == 7 && this.getTeam(step) == 1) {
				ConfigStore.setAction(this, sub, step, 21);
			} else {
				ConfigStore.setAction(this, sub, step, 3);
			}
		}
		if (mode == 1) {
			baseDamage = baseDamage * 150 / 100;
		} else if (mode == 2) {
			baseDamage /= 5;
		}
		damage = baseDamage + GameMath.randomBetween(0, 20);
		// Crit chance is count 9 of sub 3 slot 0 against randomBetween(0, 100). A crit doubles the
		// damage after mode scaling and shakes the view for 2 ticks.
		if (GameMath.randomBetween(0, 100) < ConfigStore.getCount(3, 0, 9)) {
			crit = 1;
			world.shake(2);
			damage *= 2;
		}
		// health can drop below 0 here; the death branch clamps it to 0.
		health -= damage;
		// In area 9, a team 0 monster that would fall to 30% of its max HP or lower is moved to
		// 528, 112, set to team 1 and given its max HP as health; with max HP 1000 the limit is
		// 300. Because health is reset here, the death branch below is skipped for this hit.
		if (world.gameData.getArea() == 9 && this.getTeam(step) == 0
				&& health <= world.gameData.getHp(step, 1) * 3 / 10) {
			this.teleport(step, 528, 112);
			this.setTeam(step, (byte) 1);
			health = world.gameData.getHp(step, 1);
			// The effects list is cleared before the scene plays. The 210 hit effect at the end is
			// spawned after this, so it is the only effect of this hit left in the list.
			world.effects.clear();
			world.gameData.resetSelection();
			world.scenes.play("map9", "map9");
			world.gameData.setSaved(true);
		}
		if (health <= 0) {
			health = 0;
			// Score is awarded only while no scene is active.
			if (!world.gameData.isScriptActive()) {
				// Type 3 with a variant other than 0 or 1, and any type outside 1, 2, 3, 5, 6 and
				// 7, adds nothing. A type 7 on team 0 scores its 1000 here before the revive
				// below, and scores again if it later reaches 0 on team 1.
				if (getType(step) == 1) {
					score += 1;
				} else if (getType(step) == 3 && getVariant(step) == 0) {
					score += 2;
				} else if (getType(step) == 3 && getVariant(step) == 1) {
					score += 3;
				} else if (getType(step) == 2) {
					score += 4;
				} else if (getType(step) == 5) {
					score += 200;
				} else if (getType(step) == 6) {
					score += 500;
				} else if (getType(step) == 7) {
					score += 1000;
				}
			}
			// A type 7 on team 0 does not die here: it switches to team 1, and both its max HP and
			// its health become 200000 (2000 * 100).
			if (getType(step) == 7 && getTeam(step) == 0) {
				this.setTeam(step, (byte) 1);
				world.gameData.setHp(step, 1, 2000 * 100);
				health = 2000 * 100;
				ConfigStore.setAction(this, sub, step, 4);
			} else {
				// Kill counters run only while isOpen is false. Otherwise each kill lowers the
				// level by one and stops at 0.
				if (!world.gameData.isOpen()) {
					// killQuest is read once per kill, so only the one quest it names can count
					// this kill.
					int killQuest = world.gameData.getKillQuest();
					// Areas 26, 30 and 31 drop no shots.
					if (world.gameData.getArea() != 30 && world.gameData.getArea() != 26
							&& world.gameData.getArea() != 31) {
						// Shots are spawned at the monster's position before any counter changes
						// and before setDead.
						scatterShots(sub, step);
					}
					// Each kill quest counts kills of one type, or of type 3 with one variant, up
					// to its own cap. For example, quest 8 counts type 1 up to 50. Quest 26 counts
					// every kill without a cap and sets the type 1 kills to 11 when its count
					// reaches 2.
					if (killQuest == 8) {
						if (type == 1 && world.gameData.getQuestKills() < 50) {
							world.gameData.setQuestKills(world.gameData.getQuestKills() + 1);
						}
					} else if (killQuest == 9) {
						if (type == 2 && world.gameData.getQuestKills() < 40) {
							world.gameData.setQuestKills(world.gameData.getQuestKills() + 1);
						}
					} else if (killQuest == 10) {
						if (type == 3 && getVariant(step) == 0 && world.gameData.getQuestKills() < 30) {
							world.gameData.setQuestKills(world.gameData.getQuestKills() + 1);
						}
					} else if (killQuest == 11) {
						if (type == 3 && getVariant(step) == 1 && world.gameData.getQuestKills() < 20) {
							world.gameData.setQuestKills(world.gameData.getQuestKills() + 1);
						}
					} else if (killQuest == 12) {
						if (type == 1 && world.gameData.getQuestKills() < 100) {
							world.gameData.setQuestKills(world.gameData.getQuestKills() + 1);
						}
					} else if (killQuest == 13) {
						if (type == 2 && world.gameData.getQuestKills() < 80) {
							world.gameData.setQuestKills(world.gameData.getQuestKills() + 1);
						}
					} else if (killQuest == 14) {
						if (type == 3 && getVariant(step) == 0 && world.gameData.getQuestKills() < 60) {
							world.gameData.setQuestKills(world.gameData.getQuestKills() + 1);
						}
					} else if (killQuest == 15) {
						if (type == 3 && getVariant(step) == 1 && world.gameData.getQuestKills() < 40) {
							world.gameData.setQuestKills(world.gameData.getQuestKills() + 1);
						}
					} else if (killQuest == 25) {
						if (type == 3 && getVariant(step) == 1 && world.gameData.getQuestKills() < 50) {
							world.gameData.setQuestKills(world.gameData.getQuestKills() + 1);
						}
					} else if (killQuest == 26) {
						// Quest 26 raises its count first and then tests it, so the second kill
						// under it sets the type 1 tally to 11, and later kills pass 2 without
						// setting it again. If that second kill is itself type 1, the tally step
						// just below then makes it 12.
						world.gameData.setQuestKills(world.gameData.getQuestKills() + 1);
						if (world.gameData.getQuestKills() == 2) {
							world.gameData.setType1Kills(11);
						}
					}
					// These four tallies rise by one per matching kill up to 100; a tally at 99
					// moves to 100 and then holds.
					if (type == 1 && world.gameData.getType1Kills() < 100) {
						world.gameData.setType1Kills(world.gameData.getType1Kills() + 1);
					}
					if (type == 2 && world.gameData.getType2Kills() < 100) {
						world.gameData.setType2Kills(world.gameData.getType2Kills() + 1);
					}
					if (type == 3 && getVariant(step) == 0 && world.gameData.getType3Kills() < 100) {
						world.gameData.setType3Kills(world.gameData.getType3Kills() + 1);
					}
					if (type == 3 && getVariant(step) == 1 && world.gameData.getType3Variant1Kills() < 100) {
						world.gameData.setType3Variant1Kills(world.gameData.getType3Variant1Kills() + 1);
					}
					// The total stops at 100000.
					if (world.gameData.getTotalKills() < 100000) {
						world.gameData.setTotalKills(world.gameData.getTotalKills() + 1);
					}
				} else if (world.gameData.getLevel() > 0) {
					world.gameData.setLevel(world.gameData.getLevel() - 1);
					if (world.gameData.getLevel() == 0) {
					}
				}
				// In areas 26 and 30 the monster is left at 1 health by the final else, after the
				// kill counters above have already been raised.
				if (world.gameData.getArea() != 30 && world.gameData.getArea() != 26) {
					// Areas 9, 17 and 25 record the killed type, reset the selection, log event 0
					// and save, in that order. Event 0 is reset only after it has been logged, so
					// the log gets its value.
					if (world.gameData.getArea() == 9 || world.gameData.getArea() == 9 + 8
							|| world.gameData.getArea() == 9 + 16) {
						BattleState.countKill(type);
						world.gameData.resetSelection();
						world.scenes.play(BattleState.getEventName(0),
								BattleState.getEventValue(0));
						world.gameData.setSaved(true);
						BattleState.resetEvent(0);
					}
					if (!world.gameData.isOpen()) {
						// In any area the type is also recorded when pending count is above 0 and
						// flag 0 is 20, but only for types 1 and 2 and type 3 variant 0.
						if (BattleState.getPendingCount() > 0
								&& BattleState.getFlag(0) == 20
								&& (type == 1 || type == 2 || (type == 3 && getVariant(step) == 0))) {
							BattleState.countKill(type);
						}
					}
					this.setDead(step, true);
					// Area 25 spawns ten 207 effects at points in the monster's box and
					// overwrites x and y, so the hit effect below sits at the last of those
					// points.
					if (world.gameData.getArea() == 9 + 16) {
						for (int i = 0; i < 10; i++) {
							x = GameMath.randomBetween(this.getX(step) + this.getOffsetX(step), this.getX(step)
									+ this.getOffsetX(step) + this.getSpreadX(step));
							y = GameMath.randomBetween(this.getY(step) + this.getOffsetY(step), this.getY(step)
									+ this.getOffsetY(step) + this.getSpreadY(step));
							world.effects.spawn(x, y, (short) 207, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0,
									(byte) 0, (short) 0);
						}
					} else {
						world.effects.spawn(this.getX(step), this.getY(step), (short) 207, (byte) 0, (byte) 0, false, "",
								(byte) 0, (byte) 0, (byte) 0, (short) 0);
					}
				} else {
					health = 1;
				}
			}
		}
		// Every call ends with these four steps, killed or not. The health written is the final
		// value after the clamp, the area 9 reset, the type 7 revive or the floor of 1, and count
		// 1 of the monster is set to 40 on every hit.
		world.effects.spawn(x, y, (short) 210, (byte) 0, (byte) 0, false, "", (byte) crit, (byte) 0, (byte) 1, (short) 0);
		world.gameData.addDamageNumber(damage, crit, step, sub);
		world.gameData.setHp(step, 0, health);
		ConfigStore.setCount(sub, step, 1, 40);
	}

	/**
	 * Called from updateState for type 7 each turn. States 5 and 6 pair the 203 effect at y - 30
	 * with placeSpawnMarkers or placeBurst. States 22 and 23 raise it to y - 60, pass 1 in place
	 * of 0, and add placeRing or placeCross.
	 */
	void spawnSummons(int sub, int step) {
		int state = ConfigStore.getState(sub, step, 0);
		// In each state the 203 effect spawns only for a monster whose attack box has a nonzero
		// width and a zero height.
		if (state == 5) {
			if (getAltWidth(step) != 0 && getAltHeight(step) == 0) {
				world.effects.spawn(this.getX(step), this.getY(step) - 30, (short) 203, (byte) 0, (byte) 0, false, "", (byte) 0,
						(byte) 0, (byte) 0, (short) 0);
				placeSpawnMarkers(sub, step);
				world.shake(2);
			}
		} else if (state == 6) {
			if (getAltWidth(step) != 0 && getAltHeight(step) == 0) {
				world.effects.spawn(this.getX(step), this.getY(step) - 30, (short) 203, (byte) 0, (byte) 0, false, "", (byte) 0,
						(byte) 0, (byte) 0, (short) 0);
				placeBurst(sub, step);
				world.shake(2);
			}
		} else if (state == 22) {
			if (getAltWidth(step) != 0 && getAltHeight(step) == 0) {
				world.effects.spawn(this.getX(step), this.getY(step) - 60, (short) 203, (byte) 0, (byte) 0, false, "", (byte) 0,
						(byte) 0, (byte) 1, (short) 0);
				placeRing(sub, step);
				world.shake(2);
			}
		} else if (state == 23) {
			if (getAltWidth(step) != 0 && getAltHeight(step) == 0) {
				world.effects.spawn(this.getX(step), this.getY(step) - 60, (short) 203, (byte) 0, (byte) 0, false, "", (byte) 0,
						(byte) 0, (byte) 1, (short) 0);
				placeCross(sub, step);
				world.shake(2);
			}
		} else if (state == 24) {
			if (getAltWidth(step) != 0 && getAltHeight(step) == 0) {
				world.effects.spawn(this.getX(step), this.getY(step) - 60, (short) 203, (byte) 0, (byte) 0, false, "", (byte) 0,
						(byte) 0, (byte) 1, (short) 0);
			}
			// In state 24 the pair of 206 effects is chosen by getSpreadX 1 to 6 with getSpreadY
			// 0, regardless of the attack-box check above. Any other value spawns nothing and does
			// not shake the view.
			if (getSpreadX(step) == 1 && getSpreadY(step) == 0) {
				// Spreads 1 to 6 choose from twelve points: the four placeCross points and four
				// points 40 out diagonally from the same centre at x, y - 30. For example, spread
				// 3 takes the left and bottom cross points, and spread 4 the two lower diagonals.
				world.effects.spawn(this.getX(step), this.getY(step) - 80 - 30, (short) 206, (byte) 0, (byte) 0, false, "",
						(byte) sub, (byte) step, (byte) 0, (short) 902);
				world.effects.spawn(this.getX(step) - 80, this.getY(step) - 30, (short) 206, (byte) 0, (byte) 0, false, "",
						(byte) sub, (byte) step, (byte) 0, (short) 902);
				world.shake(2);
			} else if (getSpreadX(step) == 2 && getSpreadY(step) == 0) {
				world.effects.spawn(this.getX(step) - 40, this.getY(step) - 30 - 40, (short) 206, (byte) 0, (byte) 0, false, "",
						(byte) sub, (byte) step, (byte) 0, (short) 902);
				world.effects.spawn(this.getX(step) - 40, this.getY(step) + 40 - 30, (short) 206, (byte) 0, (byte) 0, false, "",
						(byte) sub, (byte) step, (byte) 0, (short) 902);
				world.shake(2);
			} else if (getSpreadX(step) == 3 && getSpreadY(step) == 0) {
				world.effects.spawn(this.getX(step) - 80, this.getY(step) - 30, (short) 206, (byte) 0, (byte) 0, false, "",
						(byte) sub, (byte) step, (byte) 0, (short) 902);
				world.effects.spawn(this.getX(step), this.getY(step) + 80 - 30, (short) 206, (byte) 0, (byte) 0, false, "",
						(byte) sub, (byte) step, (byte) 0, (short) 902);
				world.shake(2);
			} else if (getSpreadX(step) == 4 && getSpreadY(step) == 0) {
				world.effects.spawn(this.getX(step) - 40, this.getY(step) + 40 - 30, (short) 206, (byte) 0, (byte) 0, false, "",
						(byte) sub, (byte) step, (byte) 0, (short) 902);
				world.effects.spawn(this.getX(step) + 40, this.getY(step) - 30 + 40, (short) 206, (byte) 0, (byte) 0, false, "",
						(byte) sub, (byte) step, (byte) 0, (short) 902);
				world.shake(2);
			} else if (getSpreadX(step) == 5 && getSpreadY(step) == 0) {
				world.effects.spawn(this.getX(step), this.getY(step) + 80 - 30, (short) 206, (byte) 0, (byte) 0, false, "",
						(byte) sub, (byte) step, (byte) 0, (short) 902);
				world.effects.spawn(this.getX(step) + 80, this.getY(step) - 30, (short) 206, (byte) 0, (byte) 0, false, "",
						(byte) sub, (byte) step, (byte) 0, (short) 902);
				world.shake(2);
			} else if (getSpreadX(step) == 6 && getSpreadY(step) == 0) {
				world.effects.spawn(this.getX(step) + 40, this.getY(step) - 30 + 40, (short) 206, (byte) 0, (byte) 0, false, "",
						(byte) sub, (byte) step, (byte) 0, (short) 902);
				world.effects.spawn(this.getX(step) + 40, this.getY(step) - 40 - 30, (short) 206, (byte) 0, (byte) 0, false, "",
						(byte) sub, (byte) step, (byte) 0, (short) 902);
				world.shake(2);
			}
		} else if (state == 25) {
			if (getAltWidth(step) != 0 && getAltHeight(step) == 0) {
				world.effects.spawn(this.getX(step), this.getY(step) - 60, (short) 203, (byte) 0, (byte) 0, false, "", (byte) 0,
						(byte) 0, (byte) 1, (short) 0);
			}
			if (getSpreadX(step) != 0 && getSpreadY(step) == 0) {
				// x stays 47 inside each side of the screen width, then is shifted by the view's
				// left edge; y is the view's top edge.
				world.effects.spawn(GameMath.randomBetween(47, GameCanvas.screenWidth - 47)
						+ Layout.getX(), Layout.getY(), (short) 212, (byte) 0, (byte) 0, false, "", (byte) sub,
						(byte) step, (byte) 4, (short) 0);
			}
		}
	}

	/**
	 * Runs once per turn per slot in a fixed order: type-specific attack step, the hero striking
	 * this monster, status ticking, states 23 and 40, this monster striking the hero, then
	 * movement. dx and dy are copied before any of these steps, so actions set during this turn do
	 * not change the motion used at the end.
	 */
	void updateState(int sub, int step) {
		int dx = getDx(step);
		int dy = getDy(step);
		short type = getType(step);
		int state = ConfigStore.getState(sub, step, 0);
		if (type == 5) {
			placeAttackEffect(sub, step);
		} else if (type == 6) {
			handleCollision(sub, step);
		} else if (type == 3) {
			placeProjectile(sub, step);
		} else if (type == 7) {
			spawnSummons(sub, step);
		} else if (type == 2) {
			// Type 2 throws 211 effects, the kind heroBlocks tests with isThreatening and hitHero
			// marks dead on contact. In state 5 the spot follows state 1 and getSprite: 41 for 2
			// at x - 24 and for 3 at x + 24, both at y - 20, 7 for 0 at y - 40, and 21 for 1 at
			// the monster itself.
			if (state == 5) {
				int dir = ConfigStore.getState(sub, step, 1);
				if (dir == 2) {
					if (getSprite(step) == 41) {
						world.effects.spawn(this.getX(step) - 24, this.getY(step) - 20, (short) 211, (byte) 0, (byte) 0, true, "", (byte) sub,
								(byte) step, (byte) 2, (short) 0);
					}
				} else if (dir == 3) {
					if (getSprite(step) == 41) {
						world.effects.spawn(this.getX(step) + 24, this.getY(step) - 20, (short) 211, (byte) 0, (byte) 0, false, "", (byte) sub,
								(byte) step, (byte) 2, (short) 0);
					}
				} else if (dir == 0) {
					if (getSprite(step) == 7) {
						world.effects.spawn(this.getX(step), this.getY(step) - 40, (short) 211, (byte) 0, (byte) 0, false, "", (byte) sub,
								(byte) step, (byte) 0, (short) 0);
					}
				} else if (dir == 1) {
					if (getSprite(step) == 21) {
						world.effects.spawn(this.getX(step), this.getY(step), (short) 211, (byte) 0, (byte) 0, false, "", (byte) sub,
								(byte) step, (byte) 1, (short) 0);
					}
				}
			}
		}
		// The hero's attack box (slot 0 of world.hero) is tested against this slot; with category
		// 3 the effect-only branch in tryAttackTarget is not taken here.
		tryAttackTarget(sub, step, this, 3, 0, world.hero);
		if (type == 1 || type == 2 || type == 3) {
			// Count 3 is a timer that drops by one each turn while above 0, and count 2 picks what
			// happens on turns where the new value is a multiple of 5. Kind 1 damages with mode 2:
			// item 91 sets the timer to 25, so the turns at 20, 15, 10, 5 and 0 bring five hits.
			// Kind 2 only shows a 210 effect: item 93's 40 gives eight, at 35 down to 0. Count 2
			// is not cleared when the timer ends.
			if (ConfigStore.getCount(sub, step, 3) > 0) {
				ConfigStore.setCount(sub, step, 3, ConfigStore.getCount(sub, step, 3) - 1);
				if (ConfigStore.getCount(sub, step, 2) == 1) {
					if (ConfigStore.getCount(sub, step, 3) % 5 == 0) {
						world.effects.spawn(this.getX(step), this.getY(step) - this.getSpreadY(step), (short) 210, (byte) 0, (byte) 0, false,
								"", (byte) 0, (byte) 0, (byte) 2, (short) 0);
						takeHit(sub, step, 2);
					}
				} else if (ConfigStore.getCount(sub, step, 2) == 2) {
					if (ConfigStore.getCount(sub, step, 3) % 5 == 0) {
						world.effects.spawn(this.getX(step), this.getY(step) - this.getSpreadY(step), (short) 210, (byte) 0, (byte) 0, false,
								"", (byte) 0, (byte) 0, (byte) 4, (short) 0);
					}
				}
			}
		}
		// States 23 and 40 strike only while count 18 of sub 3 slot 0 is 1 and the hero's area
		// skill reaches the monster (canTarget).
		if (state == 23) {
			if (ConfigStore.getCount(3, 0, 18) == 1) {
				if (world.gameData.canTarget(sub, step, this)) {
					takeHit(sub, step, 0);
				}
			}
		} else if (state == 40) {
			if (ConfigStore.getCount(3, 0, 18) == 1) {
				if (world.gameData.canTarget(sub, step, this)) {
					takeHit(sub, step, 0);
				}
			}
		}
		tryInteract(sub, step, this);
		// trimStepY receives dx after trimStepX has changed it; swapping the two calls changes its
		// input.
		dx = world.hero.trimStepX(dx, dy, 1, step, this);
		dy = world.hero.trimStepY(dx, dy, 1, step, this);
		// The box passed runs from position plus offset to position plus offset plus spread, the
		// same box takeHit picks hit points from.
		GameMath.moveWithCollision(this, step, this.getX(step) + this.getOffsetX(step), this.getY(step) + this.getOffsetY(step), this.getX(step) + this.getOffsetX(step) + this.getSpreadX(step),
				this.getY(step) + this.getOffsetY(step) + this.getSpreadY(step), dx, dy, 1, true);
	}

	void tryInteract(int sub, int step, Actor self) {
		// Nothing happens for a monster whose attack box has a zero width or height, or while
		// either of the hero's spreads is zero.
		if (self.getAltWidth(step) == 0 || self.getAltHeight(step) == 0 || world.hero.getSpreadX(0) == 0 || world.hero.getSpreadY(0) == 0) {
			return;
		}
		// collides gets the monster's slot first and the hero's slot 0 second; hitHero then
		// applies its own gates, so an overlap alone does not guarantee damage.
		if (ConfigStore.collides(self, step, false, world.hero, 0, true)) {
			hitHero(sub, step);
		}
	}

	void tryAttackTarget(int sub, int step, Actor targets, int hitterCategory, int hitterIndex, Actor hitters) {
		// Actor hitterIndex of hitters strikes actor step of targets. An attack box of zero width
		// or height on the hitter, or a zero spread on the one struck, ends the check.
		if (hitters.getAltWidth(hitterIndex) == 0 || hitters.getAltHeight(hitterIndex) == 0 || targets.getSpreadX(step) == 0 || targets.getSpreadY(step) == 0) {
			return;
		}
		if (ConfigStore.collides(hitters, hitterIndex, false, targets, step, true)) {
			// takeHit runs with mode 0 on every overlap, before any item is considered.
			takeHit(sub, step, 0);
			if (hitterCategory == 4) {
				// Here hitterIndex indexes the effect list. Effects of type 200 and 202 are marked
				// dead, but only type 200 applies the item held in count 14 of sub 3 slot 0.
				int effectType = world.effects.getType(hitterIndex);
				if (effectType == 200 || effectType == 202) {
					if (effectType == 200) {
						int item = ConfigStore.getCount(3, 0, 14);
						short type = targets.getType(step);
						// Each item applies when randomBetween(0, 100) is below 20 and sets status
						// only on types 1 to 3. Item 91 gives count 2 = 1 for 25 ticks, and item
						// 93 gives count 2 = 2 for 40 ticks.
						if (item == 91) {
							if (GameMath.randomBetween(0, 100) < 20) {
								world.effects.spawn(targets.getX(step), targets.getY(step) - targets.getSpreadY(step),
										(short) 210, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 2, (short) 0);
								if (type == 1 || type == 2 || type == 3) {
									ConfigStore.setCount(sub, step, 2, 1);
									ConfigStore.setCount(sub, step, 3, 25);
								}
							}
						} else if (item == 93) {
							if (GameMath.randomBetween(0, 100) < 20) {
								world.effects.spawn(targets.getX(step), targets.getY(step) - targets.getSpreadY(step),
										(short) 210, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 4, (short) 0);
								if (type == 1 || type == 2 || type == 3) {
									ConfigStore.setCount(sub, step, 2, 2);
									ConfigStore.setCount(sub, step, 3, 40);
								}
							}
						} else if (item == 94) {
							if (GameMath.randomBetween(0, 100) < 20) {
								world.effects.spawn(targets.getX(step), targets.getY(step) - targets.getSpreadY(step),
										(short) 210, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 3, (short) 0);
								if (type == 1 || type == 2 || type == 3) {
									// Item 94 lands a second hit in the same contact, with mode 1,
									// and then clears both status counts, ending any running kind
									// 1 or 2 timer.
									takeHit(sub, step, 1);
									ConfigStore.setCount(sub, step, 2, 0);
									ConfigStore.setCount(sub, step, 3, 0);
								}
							}
						}
					}
					hitters.setDead(hitterIndex, true);
				}
			}
		}
	}

	void decideAction(int sub, int step) {
		short type = getType(step);
		// A monster at or past the view's right edge chooses nothing.
		if (getX(step) >= Layout.getRight()) {
			return;
		}
		// Types other than 1, 2, 3, 5, 6 and 7 reach no chooser and get no new action.
		if (type == 1) {
			chooseAdvanceAction(sub, step);
		} else if (type == 2) {
			chooseHoverAction(sub, step);
		} else if (type == 3) {
			chooseBruteAction(sub, step);
		} else if (type == 5) {
			chooseMeleeAction(sub, step);
		} else if (type == 6) {
			chooseAttack(sub, step);
		} else if (type == 7) {
			chooseRangedAction(sub, step);
		}
	}

	/**
	 * Chooser for type 6. States 5 and 6, which handleCollision acts on, lead to action 0, and
	 * state 4 leads to action 6; while a scene is active nothing else is chosen. Each random test
	 * below is a fresh roll, so the canTarget branch reaches approachTarget only when the first
	 * roll is 20 or more and the second is below 50.
	 */
	void chooseAttack(int sub, int step) {
		int state = ConfigStore.getState(sub, step, 0);
		if (state == 5 || state == 6) {
			ConfigStore.setAction(this, sub, step, 0);
			return;
		}
		if (state == 4) {
			ConfigStore.setAction(this, sub, step, 6);
			return;
		}
		if (world.gameData.isScriptActive()) {
			return;
		}
		// The hero counts as close inside a 120 by 100 box centred on the monster, from x - 60 to
		// x + 60 and y - 50 to y + 50.
		if (GameMath.inRect(world.hero.getX(0), world.hero.getY(0), this.getX(step) - 60,
				this.getY(step) - 50, 120, 100)) {
			if (GameMath.randomBetween(0, 100) < 50) {
				ConfigStore.setAction(this, sub, step, 5);
			} else {
				actRandomly(sub, step, 80);
			}
		} else if (world.gameData.canTarget(sub, step, this)) {
			if (GameMath.randomBetween(0, 100) < 20) {
				ConfigStore.setAction(this, sub, step, 4);
			} else if (GameMath.randomBetween(0, 100) < 50) {
				approachTarget(sub, step);
			} else {
				actRandomly(sub, step, 80);
			}
		} else if (GameMath.randomBetween(0, 100) < 50) {
			approachTarget(sub, step);
		} else {
			actRandomly(sub, step, 50);
		}
	}

	/**
	 * Used by the type 6 chooser. It heads along the longer axis toward the hero, with a tie of
	 * |dx| and |dy| taken as horizontal, and when the hero is not above it may pick action 2 in
	 * place of 1. Example: dx -50 and dy 20 is horizontal with the hero to the left, so dy >= 0
	 * leads to a roll between (2, 2) and (1, 2).
	 */
	void approachTarget(int sub, int step) {
		int dx = world.hero.getX(0) - this.getX(step);
		int dy = world.hero.getY(0) - this.getY(step);
		if ((dx < 0 ? -dx : dx) < (dy < 0 ? -dy : dy)) {
			if (dy < 0) {
				ConfigStore.setAction(this, sub, step, 1, 0);
			} else if (GameMath.randomBetween(0, 100) < 50) {
				if (dx < 0) {
					ConfigStore.setAction(this, sub, step, 2, 2);
				} else {
					ConfigStore.setAction(this, sub, step, 2, 3);
				}
			} else {
				ConfigStore.setAction(this, sub, step, 1, 1);
			}
		} else {
			if (dx < 0) {
				if (dy < 0) {
					ConfigStore.setAction(this, sub, step, 1, 2);
				} else if (GameMath.randomBetween(0, 100) < 50) {
					ConfigStore.setAction(this, sub, step, 2, 2);
				} else {
					ConfigStore.setAction(this, sub, step, 1, 2);
				}
			} else {
				if (dy < 0) {
					ConfigStore.setAction(this, sub, step, 1, 3);
				} else if (GameMath.randomBetween(0, 100) < 50) {
					ConfigStore.setAction(this, sub, step, 2, 3);
				} else {
					ConfigStore.setAction(this, sub, step, 1, 3);
				}
			}
		}
	}

	/**
	 * Team 0 picks action 0 or 1, and any other team 18 or 19, with a roll below r choosing the
	 * first; the second argument is randomBetween(0, 4) in each case. Every caller passes r = 50.
	 */
	void chooseRandomAction(int sub, int step, int r) {
		if (GameMath.randomBetween(0, 100) < r) {
			if (this.getTeam(step) == 0) {
				ConfigStore.setAction(this, sub, step, 0, GameMath.randomBetween(0, 4));
			} else {
				ConfigStore.setAction(this, sub, step, 18, GameMath.randomBetween(0, 4));
			}
		} else {
			if (this.getTeam(step) == 0) {
				ConfigStore.setAction(this, sub, step, 1, GameMath.randomBetween(0, 4));
			} else {
				ConfigStore.setAction(this, sub, step, 19, GameMath.randomBetween(0, 4));
			}
		}
	}

	/**
	 * Team 0 steps along the shorter axis and any other team along the longer one; when |dx|
	 * equals |dy| the else branch applies. Example: a hero 10 to the right and 100 below gives
	 * team 0 the action (1, 3) and team 1 the action (19, 1).
	 */
	void walkTowardHero(int sub, int step) {
		int dx = world.hero.getX(0) - this.getX(step);
		int dy = world.hero.getY(0) - this.getY(step);
		if ((dx < 0 ? -dx : dx) < (dy < 0 ? -dy : dy)) {
			if (this.getTeam(step) == 0) {
				if (dx < 0) {
					ConfigStore.setAction(this, sub, step, 1, 2);
				} else {
					ConfigStore.setAction(this, sub, step, 1, 3);
				}
			} else {
				if (dy < 0) {
					ConfigStore.setAction(this, sub, step, 19, 0);
				} else {
					ConfigStore.setAction(this, sub, step, 19, 1);
				}
			}
		} else {
			if (this.getTeam(step) == 0) {
				if (dy < 0) {
					ConfigStore.setAction(this, sub, step, 1, 0);
				} else {
					ConfigStore.setAction(this, sub, step, 1, 1);
				}
			} else {
				if (dx < 0) {
					ConfigStore.setAction(this, sub, step, 19, 2);
				} else {
					ConfigStore.setAction(this, sub, step, 19, 3);
				}
			}
		}
	}

	/**
	 * Chooser for type 7. States 4 and 22 to 25 lead to action 18, and states 5 and 6 to action 0,
	 * whatever the team; only after those checks does an active scene stop the choice.
	 */
	void chooseRangedAction(int sub, int step) {
		int state = ConfigStore.getState(sub, step, 0);
		if (state == 4 || state == 22 || state == 23 || state == 24
				|| state == 25) {
			ConfigStore.setAction(this, sub, step, 18);
			return;
		}
		if (state == 5 || state == 6) {
			ConfigStore.setAction(this, sub, step, 0);
			return;
		}
		if (world.gameData.isScriptActive()) {
			return;
		}
		// Team 0 reacts to the hero in a 40-wide column from the view's top edge down, or in a
		// 60-high row from the view's left edge across. Team 1 uses a 240 square centred on the
		// monster and picks one of the states 22 to 25 that spawnSummons handles.
		if (this.getTeam(step) == 0) {
			if (GameMath.inRect(world.hero.getX(0), world.hero.getY(0), this.getX(step) - 20,
					Layout.getY(), 40, GameCanvas.screenHeight)) {
				if (GameMath.randomBetween(0, 100) < 80) {
					if (world.hero.getY(0) < this.getY(step)) {
						ConfigStore.setAction(this, sub, step, 5, 0);
					} else {
						ConfigStore.setAction(this, sub, step, 5, 1);
					}
				} else {
					chooseRandomAction(sub, step, 50);
				}
			} else if (GameMath.inRect(world.hero.getX(0), world.hero.getY(0), Layout.getX(), this.getY(step) - 30, GameCanvas.screenWidth, 60)) {
				if (GameMath.randomBetween(0, 100) < 80) {
					if (world.hero.getX(0) < this.getX(step)) {
						ConfigStore.setAction(this, sub, step, 6, 2);
					} else {
						ConfigStore.setAction(this, sub, step, 6, 3);
					}
				} else {
					chooseRandomAction(sub, step, 50);
				}
			} else if (world.gameData.canTarget(sub, step, this)) {
				if (GameMath.randomBetween(0, 100) < 80) {
					walkTowardHero(sub, step);
				} else {
					chooseRandomAction(sub, step, 50);
				}
			} else {
				chooseRandomAction(sub, step, 50);
			}
		} else {
			if (GameMath.inRect(world.hero.getX(0), world.hero.getY(0),
					this.getX(step) - 120, this.getY(step) - 120, 240, 240)) {
				if (GameMath.randomBetween(0, 100) < 50) {
					// r comes from randomBetween(0, 4); the four listed values map to actions 22
					// to 25, and a value outside them sets no action.
					int r = GameMath.randomBetween(0, 4);
					if (r == 0) {
						ConfigStore.setAction(this, sub, step, 22);
					} else if (r == 1) {
						ConfigStore.setAction(this, sub, step, 23);
					} else if (r == 2) {
						ConfigStore.setAction(this, sub, step, 24);
					} else if (r == 3) {
						ConfigStore.setAction(this, sub, step, 25);
					}
				} else {
					chooseRandomAction(sub, step, 50);
				}
			} else if (world.gameData.canTarget(sub, step, this)) {
				// Outside the square, when canTarget holds, a roll below 10 picks action 25, which
				// spawnSummons turns into a 212 drop from the view's top edge.
				if (GameMath.randomBetween(0, 100) < 10) {
					ConfigStore.setAction(this, sub, step, 25);
				} else if (GameMath.randomBetween(0, 100) < 80) {
					walkTowardHero(sub, step);
				} else {
					chooseRandomAction(sub, step, 50);
				}
			} else if (GameMath.randomBetween(0, 100) < 80) {
				walkTowardHero(sub, step);
			} else {
				chooseRandomAction(sub, step, 50);
			}
		}
	}

	/**
	 * Chooser for type 5. States 5 to 7 lead to action 0, state 2 to a roll between 5 and 6, and
	 * states 4 and 9 to action 7. These run even during a scene, which otherwise only turns state
	 * 3 into action 0 and stops.
	 */
	void chooseMeleeAction(int sub, int step) {
		int state = ConfigStore.getState(sub, step, 0);
		if (state == 5 || state == 6 || state == 7) {
			ConfigStore.setAction(this, sub, step, 0);
			return;
		}
		if (state == 2) {
			if (GameMath.randomBetween(0, 100) < 50) {
				ConfigStore.setAction(this, sub, step, 5);
			} else {
				ConfigStore.setAction(this, sub, step, 6);
			}
			return;
		}
		if (state == 4 || state == 9) {
			ConfigStore.setAction(this, sub, step, 7);
			return;
		}
		if (world.gameData.isScriptActive()) {
			if (state == 3) {
				ConfigStore.setAction(this, sub, step, 0);
			}
			return;
		}
		// The column is 60 wide and 240 high, centred on the monster. After the 80 roll, a hero
		// above gets action 9 on r below 50, (1, 0) on 50 to 79 and a random action from 80 up. A
		// hero level with or below the monster gets 5, 6 or 4 for r of 0, 1 or 2 from
		// randomBetween(0, 4), and a random action otherwise.
		if (GameMath.inRect(world.hero.getX(0), world.hero.getY(0), this.getX(step) - 30,
				this.getY(step) - 120, 60, 240)) {
			if (GameMath.randomBetween(0, 100) < 80) {
				if (world.hero.getY(0) < this.getY(step)) {
					int r = GameMath.randomBetween(0, 100);
					if (r < 50) {
						ConfigStore.setAction(this, sub, step, 9);
					} else if (r >= 50 && r < 80) {
						ConfigStore.setAction(this, sub, step, 1, 0);
					} else {
						actRandomly(sub, step, 80);
					}
				} else {
					int r = GameMath.randomBetween(0, 4);
					if (r == 0) {
						ConfigStore.setAction(this, sub, step, 5);
					} else if (r == 1) {
						ConfigStore.setAction(this, sub, step, 6);
					} else if (r == 2) {
						ConfigStore.setAction(this, sub, step, 4);
					} else {
						actRandomly(sub, step, 80);
					}
				}
			} else {
				actRandomly(sub, step, 80);
			}
		} else if (GameMath.randomBetween(0, 100) < 50) {
			approachAlongAxis(sub, step);
		} else {
			actRandomly(sub, step, 80);
		}
	}

	/**
	 * Chooser for type 1. States 2, 5, 3 and 4 lead to fixed actions before the scene check. After
	 * it, a running kind 2 status (count 2 equal to 2 with count 3 above 0) holds the monster at
	 * action 0.
	 */
	void chooseAdvanceAction(int sub, int step) {
		int state = ConfigStore.getState(sub, step, 0);
		if (state == 2) {
			ConfigStore.setAction(this, sub, step, 5);
			return;
		}
		if (state == 5) {
			ConfigStore.setAction(this, sub, step, 4);
			return;
		}
		if (state == 4 || state == 3) {
			ConfigStore.setAction(this, sub, step, 0);
			return;
		}
		if (world.gameData.isScriptActive()) {
			return;
		}
		if (ConfigStore.getCount(sub, step, 2) == 2) {
			if (ConfigStore.getCount(sub, step, 3) > 0) {
				ConfigStore.setAction(this, sub, step, 0);
				return;
			}
		}
		// The column spans x - 30 to x + 30 and y - 160 to y + 184, so it reaches 24 further below
		// the monster than above it. The row spans x - 160 to x + 160 and y - 31 to y + 24. A hero
		// inside both is handled by the column.
		if (GameMath.inRect(world.hero.getX(0), world.hero.getY(0), this.getX(step) - 30,
				this.getY(step) - 160, 60, 344)) {
			if (GameMath.randomBetween(0, 100) < 80) {
				if (world.hero.getY(0) < this.getY(step)) {
					ConfigStore.setAction(this, sub, step, 2, 0);
				} else {
					ConfigStore.setAction(this, sub, step, 2, 1);
				}
			} else {
				actRandomly(sub, step, 80);
			}
		} else if (GameMath.inRect(world.hero.getX(0), world.hero.getY(0), this.getX(step)
				- 160, this.getY(step) - 31, 320, 55)) {
			if (GameMath.randomBetween(0, 100) < 80) {
				if (world.hero.getX(0) < this.getX(step)) {
					ConfigStore.setAction(this, sub, step, 2, 2);
				} else {
					ConfigStore.setAction(this, sub, step, 2, 3);
				}
			} else {
				actRandomly(sub, step, 80);
			}
		} else if (world.gameData.canTarget(sub, step, this)) {
			if (GameMath.randomBetween(0, 100) < 80) {
				moveTowardTargetCardinal(sub, step);
			} else {
				actRandomly(sub, step, 80);
			}
		} else {
			actRandomly(sub, step, 80);
		}
	}

	/**
	 * Chooser for type 2. States 3, 4 and 5 lead to action 0, and state 2 moves to action 4 only
	 * when canTarget holds; otherwise it is left alone. There is no scene check, so these choices
	 * also run while a scene is active. With the hero outside both bands and canTarget false,
	 * action 2 is set rather than a random one.
	 */
	void chooseHoverAction(int sub, int step) {
		int state = ConfigStore.getState(sub, step, 0);
		if (state == 5) {
			ConfigStore.setAction(this, sub, step, 0);
			return;
		}
		if (state == 3 || state == 4) {
			ConfigStore.setAction(this, sub, step, 0);
			return;
		}
		if (state == 2) {
			if (world.gameData.canTarget(sub, step, this)) {
				ConfigStore.setAction(this, sub, step, 4);
			}
			return;
		}
		if (ConfigStore.getCount(sub, step, 2) == 2) {
			if (ConfigStore.getCount(sub, step, 3) > 0) {
				ConfigStore.setAction(this, sub, step, 0);
				return;
			}
		}
		// attackRange 80 gives a column 40 wide centred on the monster (x - 20), from the view's
		// top edge down one screen height.
		if (GameMath.inRect(world.hero.getX(0), world.hero.getY(0), this.getX(step) - this.attackRange / 4,
				Layout.getY(), this.attackRange / 2, GameCanvas.screenHeight)) {
			if (GameMath.randomBetween(0, 100) < 80) {
				if (world.hero.getY(0) < this.getY(step)) {
					ConfigStore.setAction(this, sub, step, 5, 0);
				} else {
					ConfigStore.setAction(this, sub, step, 5, 1);
				}
			} else {
				actRandomly(sub, step, 80);
			}
		} else if (GameMath.inRect(world.hero.getX(0), world.hero.getY(0), Layout.getX(),
				this.getY(step) - 30, GameCanvas.screenWidth,
				60)) {
			// The row is the same 60-high strip across one screen width that the type 7 chooser
			// uses, but here it leads to action 5 with 2 or 3, the same throw as the column.
			if (GameMath.randomBetween(0, 100) < 80) {
				if (world.hero.getX(0) < this.getX(step)) {
					ConfigStore.setAction(this, sub, step, 5, 2);
				} else {
					ConfigStore.setAction(this, sub, step, 5, 3);
				}
			} else {
				actRandomly(sub, step, 80);
			}
		} else if (world.gameData.canTarget(sub, step, this)) {
			if (GameMath.randomBetween(0, 100) < 80) {
				moveTowardTargetCardinal(sub, step);
			} else {
				actRandomly(sub, step, 80);
			}
		} else {
			ConfigStore.setAction(this, sub, step, 2);
		}
	}

	/**
	 * Chooser for type 3, with no scene check; states 3, 5 and 6 lead to action 0. Boxes are
	 * tested from nearest outward, so a hero in the 53 by 90 box above (x - 18 to x + 35, y - 90
	 * to y) gets (5, 0) even though it is also in the longer 36 by 250 column tested later.
	 */
	void chooseBruteAction(int sub, int step) {
		int state = ConfigStore.getState(sub, step, 0);
		if (state == 5 || state == 3 || state == 6) {
			ConfigStore.setAction(this, sub, step, 0);
			return;
		}
		if (ConfigStore.getCount(sub, step, 2) == 2) {
			if (ConfigStore.getCount(sub, step, 3) > 0) {
				ConfigStore.setAction(this, sub, step, 0);
				return;
			}
		}
		if (GameMath.inRect(world.hero.getX(0), world.hero.getY(0), this.getX(step) - 18,
				this.getY(step) - 90, 53, 90)) {
			if (GameMath.randomBetween(0, 100) < 80) {
				ConfigStore.setAction(this, sub, step, 5, 0);
			} else {
				actRandomly(sub, step, 80);
			}
		} else if (GameMath.inRect(world.hero.getX(0), world.hero.getY(0), this.getX(step)
				- 33, this.getY(step), 63, 35)) {
			// This box spans x - 33 to x + 30 and y to y + 35, just below the monster's point.
			if (GameMath.randomBetween(0, 100) < 80) {
				ConfigStore.setAction(this, sub, step, 5, 1);
			} else {
				actRandomly(sub, step, 80);
			}
		} else if (GameMath.inRect(world.hero.getX(0), world.hero.getY(0), this.getX(step)
				- 62, this.getY(step) - 38, 124, 52)) {
			// The wide box spans x - 62 to x + 62 and y - 38 to y + 14; the side comes from the
			// sign of the hero's offset in x.
			if (GameMath.randomBetween(0, 100) < 80) {
				if (world.hero.getX(0) < this.getX(step)) {
					ConfigStore.setAction(this, sub, step, 5, 2);
				} else {
					ConfigStore.setAction(this, sub, step, 5, 3);
				}
			} else {
				actRandomly(sub, step, 80);
			}
		} else if (world.gameData.canTarget(sub, step, this)) {
			// Variant 0 throws along a 36-wide column or row reaching 125 each way, and otherwise
			// moves along the shorter axis. Other variants only move, along the longer axis
			// through moveTowardTarget.
			if (this.getVariant(step) == 0) {
				if (GameMath.inRect(world.hero.getX(0), world.hero.getY(0), this.getX(step)
						- 18, this.getY(step) - 125, 36, 250)) {
					if (GameMath.randomBetween(0, 100) < 80) {
						if (world.hero.getY(0) < this.getY(step)) {
							ConfigStore.setAction(this, sub, step, 6, 0);
						} else {
							ConfigStore.setAction(this, sub, step, 6, 1);
						}
					} else {
						actRandomly(sub, step, 80);
					}
				} else if (GameMath.inRect(world.hero.getX(0), world.hero.getY(0), this.getX(step)
						- 125, this.getY(step) - 18, 250, 36)) {
					if (GameMath.randomBetween(0, 100) < 80) {
						if (world.hero.getX(0) < this.getX(step)) {
							ConfigStore.setAction(this, sub, step, 6, 2);
						} else {
							ConfigStore.setAction(this, sub, step, 6, 3);
						}
					} else {
						actRandomly(sub, step, 80);
					}
				} else if (GameMath.randomBetween(0, 100) < 80) {
					moveTowardTargetCardinal(sub, step);
				} else {
					actRandomly(sub, step, 80);
				}
			} else {
				if (GameMath.randomBetween(0, 100) < 80) {
					moveTowardTarget(sub, step);
				} else {
					actRandomly(sub, step, 80);
				}
			}
		} else {
			actRandomly(sub, step, 80);
		}
	}

	/**
	 * Steps along the longer axis toward the hero, horizontal on a tie, using action 1 with 0 for
	 * dy < 0 and 1 otherwise, or 2 for dx < 0 and 3 otherwise. Example: dx 30 and dy -80 gives (1,
	 * 0).
	 */
	void moveTowardTarget(int sub, int step) {
		int dx = world.hero.getX(0) - this.getX(step);
		int dy = world.hero.getY(0) - this.getY(step);
		if ((dx < 0 ? -dx : dx) < (dy < 0 ? -dy : dy)) {
			if (dy < 0) {
				ConfigStore.setAction(this, sub, step, 1, 0);
			} else {
				ConfigStore.setAction(this, sub, step, 1, 1);
			}
		} else {
			if (dx < 0) {
				ConfigStore.setAction(this, sub, step, 1, 2);
			} else {
				ConfigStore.setAction(this, sub, step, 1, 3);
			}
		}
	}

	/**
	 * A roll below r gives action 0, otherwise action 1, each with a second argument from
	 * randomBetween(0, 4). Callers pass 80, or 50 in the last branch of the type 6 chooser.
	 */
	void actRandomly(int sub, int step, int r) {
		if (GameMath.randomBetween(0, 100) < r) {
			ConfigStore.setAction(this, sub, step, 0, GameMath.randomBetween(0, 4));
		} else {
			ConfigStore.setAction(this, sub, step, 1, GameMath.randomBetween(0, 4));
		}
	}

	/**
	 * Used by the type 5 chooser. The second argument is never 1: a hero above gets 0, and a hero
	 * level with or below the monster gets 2 or 3 by the sign of dx, whichever axis is longer.
	 * Example: dx 5 and dy 90 gives (1, 3).
	 */
	void approachAlongAxis(int sub, int step) {
		int dx = world.hero.getX(0) - this.getX(step);
		int dy = world.hero.getY(0) - this.getY(step);
		if ((dx < 0 ? -dx : dx) < (dy < 0 ? -dy : dy)) {
			if (dx < 0) {
				if (dy < 0) {
					ConfigStore.setAction(this, sub, step, 1, 0);
				} else {
					ConfigStore.setAction(this, sub, step, 1, 2);
				}
			} else {
				if (dy < 0) {
					ConfigStore.setAction(this, sub, step, 1, 0);
				} else {
					ConfigStore.setAction(this, sub, step, 1, 3);
				}
			}
		} else {
			if (dy < 0) {
				ConfigStore.setAction(this, sub, step, 1, 0);
			} else if (dx < 0) {
				ConfigStore.setAction(this, sub, step, 1, 2);
			} else {
				ConfigStore.setAction(this, sub, step, 1, 3);
			}
		}
	}

	/**
	 * Steps along the shorter axis: when |dx| is below |dy| it picks 2 or 3 by the sign of dx,
	 * otherwise 0 or 1 by the sign of dy. Example: dx -10 and dy 120 gives (1, 2), while dx 100
	 * and dy 100 is not below and gives (1, 1). Used by the type 1, 2 and 3 choosers.
	 */
	void moveTowardTargetCardinal(int sub, int step) {
		int dx = world.hero.getX(0) - this.getX(step);
		int dy = world.hero.getY(0) - this.getY(step);
		if ((dx < 0 ? -dx : dx) < (dy < 0 ? -dy : dy)) {
			if (dx < 0) {
				ConfigStore.setAction(this, sub, step, 1, 2);
			} else {
				ConfigStore.setAction(this, sub, step, 1, 3);
			}
		} else {
			if (dy < 0) {
				ConfigStore.setAction(this, sub, step, 1, 0);
			} else {
				ConfigStore.setAction(this, sub, step, 1, 1);
			}
		}
	}
}
