/*
 * Runs the per-tick behaviour of units held in this Actor's slots, picking a handler by each
 * slot's kind code. processUnit runs the kind-specific command, which then runs the attack-all and
 * counter-attack passes, and finally calls endUnit. onUnitTurn runs a separate idle dispatch.
 * Handlers reuse a slot's side, slot, state and frame fields as per-kind parameters, move the unit
 * with moveBy or moveTo, and end it with finish. Positions, effects and flow checks come from the
 * shared MainCanvas parts: board, hud, sideBar, miniMap and gameFlow.
 */
import engine.core.battle.BattleUtils;
import engine.core.common.util.BitUtil;
import engine.sprite.Actor;
import engine.sprite.Camera;

public class TacticsController extends Actor {
  private MainCanvas gameState;
  /**
   * Step components are chosen so each vector in handleDirection is about 10 long: (9,5) has
   * length about 10.3 and (7,7) about 9.9.
   */
  private final byte stepLarge = 10;
  private final byte stepMedium = 9;
  private final byte stepSmall = 5;
  private final byte stepDiagonal = 7;
  private final byte stepMini = 6;
  public TacticsController(boolean animated, MainCanvas s) {
    super(animated);
    gameState = s;
  }
  public void onEnter() {
  }
  public void onExit() {
  }
  public void onTick() {
  }
  /**
   * The kind handler and its follow-up passes finish before endUnit is called.
   */
  public void processUnit(int slot) {
    handleUnitCommand(4, slot);
    endUnit(slot);
  }
  public void onUnitTurn(int slot) {
    // Idle dispatch always uses category 4.
    dispatchIdle(4, slot);
  }
  /**
   * Both markers ignore category and end the slot exactly as a direct finish would.
   */
  void markUnitDone(int category, int slot) {
    finish(slot, true);
  }
  void markUnitMoved(int category, int slot) {
    finish(slot, true);
  }
  /**
   * Ends idle units of kinds 201, 210 and 70 at once, and kind 212 unless it is on frame 4; other
   * kinds are left running.
   */
  void dispatchIdle(int category, int slot) {
    short kind = getKindCode(slot);
    if (kind == 201) {
      markUnitDone(category, slot);
    } else if (kind == 210) {
      markUnitMoved(category, slot);
    } else if (kind == 212) {
      if (getFrame(slot) != 4) {
        finish(slot, true);
      }
    } else if (kind == 70) {
      finish(slot, true);
    }
  }
  /**
   * Places a centre effect at (cx, cy) plus two flanking effects 40 away: above and below for
   * sides 2 and 3, left and right for sides 0 and 1. The flanking effects pass 1 as the ninth
   * argument and the centre effect passes 0. Any other side gets only the centre effect, and every
   * call ends with startShake(2).
   */
  void spawnAttackMarkers(int cx, int cy, int side, int id) {
    if (side == 2) {
      gameState.miniMap.addEffect(cx, cy - 40, (short)201, (byte)0, (byte)0, false, "", (byte)side, (byte)id, (byte)1, (short)0);
      gameState.miniMap.addEffect(cx, cy + 40, (short)201, (byte)0, (byte)0, false, "", (byte)side, (byte)id, (byte)1, (short)0);
    } else if (side == 3) {
      gameState.miniMap.addEffect(cx, cy - 40, (short)201, (byte)0, (byte)0, false, "", (byte)side, (byte)id, (byte)1, (short)0);
      gameState.miniMap.addEffect(cx, cy + 40, (short)201, (byte)0, (byte)0, false, "", (byte)side, (byte)id, (byte)1, (short)0);
    } else if (side == 0) {
      gameState.miniMap.addEffect(cx - 40, cy, (short)201, (byte)0, (byte)0, false, "", (byte)side, (byte)id, (byte)1, (short)0);
      gameState.miniMap.addEffect(cx + 40, cy, (short)201, (byte)0, (byte)0, false, "", (byte)side, (byte)id, (byte)1, (short)0);
    } else if (side == 1) {
      gameState.miniMap.addEffect(cx - 40, cy, (short)201, (byte)0, (byte)0, false, "", (byte)side, (byte)id, (byte)1, (short)0);
      gameState.miniMap.addEffect(cx + 40, cy, (short)201, (byte)0, (byte)0, false, "", (byte)side, (byte)id, (byte)1, (short)0);
    }
    gameState.miniMap.addEffect(cx, cy, (short)201, (byte)0, (byte)0, false, "", (byte)side, (byte)id, (byte)0, (short)0);
    gameState.startShake(2);
  }
  /**
   * Acts only on frame 0 of a category-4 unit, and only when gameFlow accepts the command. In
   * state 0 the marker group is centred 40 from the unit along its side: a unit at (100, 200) with
   * side 3 centres at (140, 200), with flanks at (140, 160) and (140, 240).
   */
  void handleAttackPrompt(int category, int slot) {
    if (getFrame(slot) == 0) {
      if (getCategory(slot) == 4) {
        if (gameState.gameFlow.tryCommand(category, slot, this)) {
          if (getState(slot) == 0) {
            if (getSide(slot) == 3) {
              spawnAttackMarkers(getX(slot) + 40, getY(slot), getSide(slot), getSlot(slot));
            } else if (getSide(slot) == 2) {
              spawnAttackMarkers(getX(slot) - 40, getY(slot), getSide(slot), getSlot(slot));
            } else if (getSide(slot) == 0) {
              spawnAttackMarkers(getX(slot), getY(slot) - 40, getSide(slot), getSlot(slot));
            } else if (getSide(slot) == 1) {
              spawnAttackMarkers(getX(slot), getY(slot) + 40, getSide(slot), getSlot(slot));
            }
          } else if (getState(slot) == 900) {
            gameState.miniMap.addEffect(getX(slot), getY(slot) - 40, (short)201, (byte)0, (byte)0, false, "", getSide(slot), getSlot(slot), (byte)0, (short)900);
          } else if (getState(slot) == 901) {
            gameState.miniMap.addEffect(getX(slot), getY(slot) + 40, (short)201, (byte)0, (byte)0, false, "", getSide(slot), getSlot(slot), (byte)0, (short)901);
          }
        }
      }
    }
  }
  /**
   * In state 0, offsets 18 to 29 step round a circle in 30-degree turns: 18 is +x, 21 is +y, 24 is
   * -x and 27 is -y, with the other offsets between them. Offsets 30 to 33 are the four diagonals.
   * States 900 and 901 ignore the offset and move 10 in -x or +x.
   */
  void handleDirection(int offset, int slot) {
    if (getState(slot) == 0) {
      if (DrawUtil.inRange(offset, 18, 25)) {
        if (offset == 18) {
          moveBy(slot, stepLarge, (byte)0);
        } else if (offset == 19) {
          moveBy(slot, stepMedium, stepSmall);
        } else if (offset == 20) {
          moveBy(slot, stepSmall, stepMedium);
        } else if (offset == 21) {
          moveBy(slot, (byte)0, stepLarge);
        } else if (offset == 22) {
          moveBy(slot, (byte)-stepSmall, stepMedium);
        } else if (offset == 23) {
          moveBy(slot, (byte)-stepMedium, stepSmall);
        } else if (offset == 24) {
          moveBy(slot, (byte)-stepLarge, (byte)0);
        }
      } else if (offset == 25) {
        moveBy(slot, (byte)-stepMedium, (byte)-stepSmall);
      } else if (offset == 26) {
        moveBy(slot, (byte)-stepSmall, (byte)-stepMedium);
      } else if (offset == 27) {
        moveBy(slot, (byte)0, (byte)-stepLarge);
      } else if (offset == 28) {
        moveBy(slot, stepSmall, (byte)-stepMedium);
      } else if (offset == 29) {
        moveBy(slot, stepMedium, (byte)-stepSmall);
      } else if (offset == 32) {
        moveBy(slot, (byte)-stepDiagonal, stepDiagonal);
      } else if (offset == 33) {
        moveBy(slot, stepDiagonal, stepDiagonal);
      } else if (offset == 30) {
        moveBy(slot, stepDiagonal, (byte)-stepDiagonal);
      } else if (offset == 31) {
        moveBy(slot, (byte)-stepDiagonal, (byte)-stepDiagonal);
      }
    } else if (getState(slot) == 900) {
      moveBy(slot, (byte)-stepLarge, (byte)0);
    } else if (getState(slot) == 901) {
      moveBy(slot, stepLarge, (byte)0);
    }
  }
  void onRefresh(int category, int slot) {
  }
  /**
   * Ends the unit when gameFlow rejects the command, except in state 902, which keeps it running.
   */
  void handleMoveFallback(int category, int slot) {
    if (!gameState.gameFlow.tryCommand(category, slot, this)) {
      if (getState(slot) != 902) {
        finish(slot, true);
      }
    }
  }
  void onEvent(int category, int slot, int state, int value) {
  }
  void onHover(int category, int slot) {
  }
  /**
   * The slot's side field counts ticks, its state gives the speed, and reversal flips the x sign.
   * With speed 3 and no reversal, ticks 0 to 4 move (3, -3) and ticks 5 to 9 move (3, 3), a net
   * shift of (30, 0). Ticks 10 to 14 then hold still.
   */
  void handleMoveTo(int category, int slot) {
    int targetX = gameState.board.getX(0);
    int targetY = gameState.board.getY(0);
    int sx = getX(slot);
    int sy = getY(slot);
    int dx = 0;
    int dy = 0;
    short speed = getState(slot);
    // rise for five steps, fall for five, pause for five, then home in on the target
    if (getSide(slot) < stepSmall) {
      if (isReversed(slot)) {
        dx = -speed;
        dy = -speed;
      } else {
        dx = speed;
        dy = -speed;
      }
      setSide(slot, (byte)(getSide(slot) + 1));
    } else if (getSide(slot) >= 5 && getSide(slot) < 10) {
      if (isReversed(slot)) {
        dx = -speed;
        dy = speed;
      } else {
        dx = speed;
        dy = speed;
      }
      setSide(slot, (byte)(getSide(slot) + 1));
    } else if (getSide(slot) >= 10 && getSide(slot) < 15) {
      setSide(slot, (byte)(getSide(slot) + 1));
    } else {
      // After the pause the unit moves 6 on each axis toward board actor 0, until its box meets
      // that actor's box.
      if (sx < targetX) {
        dx = 6;
      } else {
        dx = -6;
      }
      if (sy < targetY) {
        dy = 6;
      } else {
        dy = -6;
      }
      // On contact the unit ends, its slot is selected on the game board with 1, and the cursor
      // moves there. The board is then processed only when the first entry listed by BattleUtils
      // is in state 1.
      if (MapLoader.overlapsBoxes(gameState.board, 0, true, this, slot, true)) {
        finish(slot, true);
        gameState.gameFlow.board.selectUnit(getSlot(slot), 1);
        gameState.gameFlow.moveCursor(BitUtil.pack(getSlot(slot), 1), 0, 1);
        if (BattleUtils.getCount() > 0) {
          if (BattleUtils.getState(BattleUtils.getSlot(0)) == 1) {
            BattleUtils.processBoard(gameState.gameFlow.board);
          }
        }
      }
    }
    // moveBy also runs on the tick the unit finishes, and it runs with zero motion during the
    // pause.
    moveBy(slot, (byte)dx, (byte)dy);
  }
  /**
   * Dispatches by kind code; handleAttackAll and handleCounterAttack run afterwards for every kind
   * and filter kinds themselves.
   */
  void handleUnitCommand(int category, int slot) {
    short kind = getKindCode(slot);
    if (kind == 201) {
      handleAttackPrompt(category, slot);
    } else if (kind == 200) {
      handleMoveFallback(category, slot);
    } else if (kind == 212) {
      if (getFrame(slot) == 4) {
        // Kind 212 on frame 4 ends once its y is more than 52 past the camera offset.
        if (getY(slot) > Camera.getOffset() + 52) {
          finish(slot, true);
        }
      }
    } else if (kind == 213) {
      handleSkillCommand(category, slot);
    } else if (kind == 214) {
      handleMoveTo(category, slot);
    } else if (kind == 80) {
      // In gameFlow phase 17, a kind-80 unit with nonzero side falls 5 per call and ends on
      // touching board actor 0's box. Outside that phase, a side-3 unit is held 50 above that
      // actor.
      if (gameState.gameFlow.getPhase() == 17) {
        if (getSide(slot) != 0) {
          moveBy(slot, (byte)0, (byte)5);
          if (MapLoader.overlapsBoxes(this, slot, true, gameState.board, 0, true)) {
            finish(slot, true);
          }
        }
      } else {
        if (getSide(slot) == 3) {
          moveTo(slot, gameState.board.getX(0), gameState.board.getY(0) - 50);
        }
      }
    } else if (kind == 40) {
      // Kind 40 tracks the hud entry named by its slot field, 60 above it. It clears that entry's
      // flag and ends once BattleUtils reports no target (-1).
      byte side = BattleUtils.getTarget(0, 0, gameState.hud.getSlotIndex(getSlot(slot)));
      moveTo(slot, gameState.hud.getX(getSlot(slot)), gameState.hud.getY(getSlot(slot)) - 60);
      if (side == -1) {
        gameState.hud.setFlag(getSlot(slot), (byte)0);
        finish(slot, true);
      }
    }
    handleAttackAll(category, slot);
    handleCounterAttack(category, slot);
  }
  /**
   * For kinds 201 and 200 in state 0, every unoccupied sideBar index from 0 to 99 gets a spawnUnit
   * call, each time this method runs.
   */
  void handleAttackAll(int category, int slot) {
    short kind = getKindCode(slot);
    if (kind == 201 || kind == 200) {
      if (getState(slot) == 0) {
        for (int i = 0; i < 100; i++) {
          if (!gameState.sideBar.isOccupied(i)) {
            gameState.sideBar.spawnUnit(1, i, gameState.sideBar, category, slot, this);
          }
        }
      }
    }
  }
  /**
   * Forwards kind 212 to sideBar.handleUnit in every state, and kind 201 only in states 900, 901
   * and 902.
   */
  void handleCounterAttack(int category, int slot) {
    short kind = getKindCode(slot);
    if (kind == 212) {
      gameState.sideBar.handleUnit(category, slot, this);
    } else if (kind == 201) {
      if (getState(slot) == 900) {
        gameState.sideBar.handleUnit(category, slot, this);
      } else if (getState(slot) == 901) {
        gameState.sideBar.handleUnit(category, slot, this);
      } else if (getState(slot) == 902) {
        gameState.sideBar.handleUnit(category, slot, this);
      }
    }
  }
  /**
   * Side 100 means the slot field names a target id. Id 1 is board actor 0, placed its box height
   * plus 20 above. Id 102 is looked up in sideBar and other ids in hud by indexOf, placed size
   * plus 6 above. The unit ends once gameFlow is no longer idle.
   */
  void handleSkillCommand(int category, int slot) {
    if (getSide(slot) == 100) {
      byte side = getSlot(slot);
      if (side == 1) {
        moveTo(slot, gameState.board.getX(0), gameState.board.getY(0) - gameState.board.getBoxHeight(0) - 20);
      } else if (side == 102) {
        moveTo(slot, gameState.sideBar.getX(gameState.sideBar.indexOf((short)side)), gameState.sideBar.getY(gameState.sideBar.indexOf((short)side)) - gameState.sideBar.getSize(gameState.sideBar.indexOf((short)side)) - 6);
      } else {
        moveTo(slot, gameState.hud.getX(gameState.hud.indexOf((short)side)), gameState.hud.getY(gameState.hud.indexOf((short)side)) - gameState.hud.getSize(gameState.hud.indexOf((short)side)) - 6);
      }
      if (!gameState.gameFlow.isIdle()) {
        finish(slot, true);
      }
    } else {
      // Otherwise side is a mode and slot is an index: 3 for board, 1 for sideBar and 0 for hud,
      // each placed 6 above the target's top; other modes leave the unit in place. The unit ends,
      // clearing the pending target, when none is pending or gameFlow is locked.
      byte mode = getSide(slot);
      byte side = getSlot(slot);
      if (mode == 3) {
        moveTo(slot, gameState.board.getX(side), gameState.board.getY(side) - gameState.board.getBoxHeight(side) - 6);
      } else if (mode == 1) {
        moveTo(slot, gameState.sideBar.getX(side), gameState.sideBar.getY(side) - gameState.sideBar.getSize(side) - 6);
      }
      if (mode == 0) {
        moveTo(slot, gameState.hud.getX(side), gameState.hud.getY(side) - gameState.hud.getSize(side) - 6);
      }
      if (gameState.gameFlow.getPendingTarget() == -1 || gameState.gameFlow.isLocked()) {
        gameState.gameFlow.setPendingTarget(-1);
        finish(slot, true);
      }
    }
  }
}
