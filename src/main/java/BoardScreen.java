/*
 * Runs the player-controlled actor on a tile board. onKeyDown and onKeyUp turn raw key codes into
 * numbered commands. onCommand and useItem check the actor's current state and the energy in
 * MapLoader slot data (3,0,7), then pay the cost and switch the actor to a new numbered state with
 * MapLoader.applyAt or applyWith. onKey resolves whatever state the actor is in: it chains the
 * next combo hit, hands out rewards, or returns the actor to state 0. update moves the actor each
 * tick, regenerates energy and spawns the effects for the current animation frame. State, facing,
 * energy and cooldowns are kept in shared MapLoader slots, while the fields here hold only tap
 * timing, combo progress and one-shot flags.
 */
import game.world.Actor;
import game.world.Camera;
import game.logic.battle.BattleUtils;
import game.logic.data.table.BitUtil;

public class BoardScreen extends Actor {

   /**
    * Keeps the owning canvas, which gives access to game flow, inventory, effect layers and screen
    * shake. The per-skill cooldown constants set here (32, 40, 48) equal the values useItem writes
    * into slots 19 to 21.
    */
   public BoardScreen(MainCanvas canvas_) {
      super(true);
      comboSize = 4;
      stateSize = 4;
      skillCount = 3;
      maxStep = 8;
      skillOneCooldown = 32;
      skillTwoCooldown = 40;
      skillThreeCooldown = 48;
      canvas = canvas_;
      setup(1, (byte) 3);
   }

   public void onEnter() {
   }

   /**
    * Drops the combo tables. allocate() must run again before onKey advances a combo, because that
    * path indexes comboStates.
    */
   public void release() {
      comboStates = null;
      heavyStates = null;
      finisherStates = null;
   }

   /**
    * Clears double-tap tracking, combo progress and the dash flag, so the next direction press
    * counts as a first tap and the next attack starts a fresh combo.
    */
   void resetState() {
      tapTimer = 0;
      tapDirection = -1;
      attackHeld = false;
      comboIndex = 0;
      comboQueued = false;
      canvas.gameFlow.setDashing(false);
      selection = 0;
   }

   /**
    * Builds the state tables. comboStates maps combo step 0 to 3 onto actor states 5 to 8, which
    * onKey walks through in order. hintShown is reset here, so the tile-4 scene in rollEvent can
    * play once per allocation.
    */
   public void allocate() {
      comboStates = new byte[4];
      heavyStates = new byte[4];
      finisherStates = new byte[4];
      comboStates[0] = 5;
      comboStates[1] = 6;
      comboStates[2] = 7;
      comboStates[3] = 8;
      heavyStates[0] = 22;
      heavyStates[1] = 22;
      heavyStates[2] = 22;
      heavyStates[3] = 22;
      finisherStates[0] = 36;
      finisherStates[1] = 37;
      finisherStates[2] = 38;
      finisherStates[3] = 39;
      hintShown = false;
   }

   void pickSecond() {
   }

   void pickThird() {
   }

   /**
    * Does any work only when getState(i) is 200. endUpdate(i) runs on every call whatever the
    * state.
    */
   public void update(int i) {
      if (getState(i) == 200) {
         int moveX = getSpeedX(0);
         int moveY = getSpeedY(0);
         // State and facing come from getSlotValue, while the counters come from getSlotData. Both
         // are read before anything changes this tick.
         int state = MapLoader.getSlotValue(3, 0, 0);
         int facing = MapLoader.getSlotValue(3, 0, 1);
         int timer = MapLoader.getSlotData(3, 0, 4);
         // Slot 4 counts down by one per tick and stops at zero, never going negative.
         if (timer != 0) {
            timer--;
            MapLoader.setSlotData(3, 0, 4, timer);
         }
         // In unlimited mode any nonzero speed snaps to plus or minus 8. For example, a speed of 3
         // becomes 8, −20 becomes −8, and 0 stays 0.
         if (canvas.gameFlow.isUnlimited()) {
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
         // In state 10, effect 203 is spawned in front of the actor on each tick where both the
         // frame and its frame time are nonzero. The offset for each facing (0 to 3) is the same
         // one placeChoice uses for the markers it places when this state resolves.
         if (state == 10) {
            if (getFrame(0) != 0 && getFrameTime(0) != 0) {
               if (facing == 2) {
                  canvas.miniMap.addEffect(getX(0) - 54, (getY(0) - 13), (short) 203, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
               } else if (facing == 3) {
                  canvas.miniMap.addEffect(getX(0) + 54, (getY(0) - 13), (short) 203, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
               } else if (facing == 0) {
                  canvas.miniMap.addEffect(getX(0) + 4, (getY(0) - 75), (short) 203, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
               } else if (facing == 1) {
                  canvas.miniMap.addEffect(getX(0) - 11, (getY(0) + 39), (short) 203, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
               }
            }
         } else if (state == 9) {
            // In state 9, animation frames 1 to 3 each shake the screen. Only frame 1 also spawns
            // an effect above the actor.
            if (getFrame(0) == 1) {
               canvas.miniMap.addEffect(getX(0), getY(0) - 28, (short) 203, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 1, (short) 0);
               canvas.startShake(2);
            } else if (getFrame(0) == 2) {
               pickSecond();
               canvas.startShake(2);
            } else if (getFrame(0) == 3) {
               pickThird();
               canvas.startShake(2);
            }
         } else if (state == 4) {
            // In state 4, a single facing-dependent effect is spawned, on frame 1 only.
            if (getFrame(0) == 1) {
               int direction = MapLoader.getSlotValue(3, 0, 1);
               if (direction == 1) {
                  canvas.miniMap.addEffect(getX(0), getY(0), (short) 203, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
               } else if (direction == 2) {
                  canvas.miniMap.addEffect(getX(0) - 2 * 11, getY(0) - 16, (short) 203, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
               } else if (direction == 3) {
                  canvas.miniMap.addEffect(getX(0) + 2 * 11, getY(0) - 16, (short) 203, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
               } else if (direction == 0) {
                  canvas.miniMap.addEffect(getX(0), getY(0) - 30, (short) 203, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
               }
            }
         } else if (state == 0 || state == 18 || state == 32) {
            // slowly regenerate energy (slot 7) up to its maximum (slot 8)
            if (MapLoader.getSlotData(3, 0, 7) < MapLoader.getSlotData(3, 0, 8)) {
               regenTicks++;
               // Regeneration adds 2 every seventh qualifying tick, never past slot 8, and only
               // while slot 7 is below slot 8. At full value the tick counter is reset, so
               // refilling always starts a fresh 7-tick wait.
               if (regenTicks > 6) {
                  MapLoader.setSlotData(3, 0, 7, Math.min(MapLoader.getSlotData(3, 0, 7) + 2, MapLoader.getSlotData(3, 0, 8)));
                  regenTicks = 0;
               }
            } else
               regenTicks = 0;
         }
         // The horizontal move is clamped first, so that clampMoveY can probe the columns the
         // actor will occupy after the horizontal shift. Reversing the order would test the wrong
         // columns.
         int clampedX = clampMoveX(moveX, moveY, 3, i, this);
         int clampedY = clampMoveY(clampedX, moveY, 3, i, this);
         // Passes the actor's current bounding box in world coordinates (left, top, right,
         // bottom), together with the clamped deltas.
         DrawUtil.adjustMove(this, i, getX(0) + getBoxX(0), getY(0) + getBoxY(0), getX(0) + getBoxX(0) + getBoxWidth(0), getY(0) + getBoxY(0) + getBoxHeight(0), clampedX, clampedY, 1, true);
         // tapTimer is the double-tap window. onCommand sets it to 4, so a second press in the
         // same direction must arrive within 4 active ticks to start a dash.
         if (tapTimer != 0)
            tapTimer--;
         // Drops the current target as soon as the actor's box stops overlapping the target's box
         // on the HUD layer.
         if (canvas.gameFlow.getTargetIndex() != -1) {
            if (!MapLoader.overlapsBoxes(this, 0, true, canvas.hud, canvas.gameFlow.getTargetIndex(), true))
               canvas.gameFlow.setTargetIndex(-1);
         }
      }
      endUpdate(i);
   }

   // Shortens a horizontal move so the actor stops in front of a blocking tile.
   int clampMoveX(int i, int moveY, int layer, int frame, Actor actor) {
      if (i < -15) {
         int top = actor.getY(frame) + actor.getBoxY(frame);
         int bottom = (actor.getY(frame) + actor.getBoxY(frame) + actor.getBoxHeight(frame));
         int left = actor.getX(frame) + actor.getBoxX(frame);
         if (Camera.getTile(left - 2 * 8, top) == 1 || Camera.getTile(left - 2 * 8, bottom) == 1)
            i = 0;
         else if (Camera.getTile(left - 4 * 8, top) == 1 || Camera.getTile(left - 4 * 8, bottom) == 1)
            i = -2 * 8;
         else if (Camera.getTile(left - 6 * 8, top) == 1 || Camera.getTile(left - 6 * 8, bottom) == 1)
            i = -4 * 8;
         else if (Camera.getTile(left - 8 * 8, top) == 1 || Camera.getTile(left - 8 * 8, bottom) == 1)
            i = -6 * 8;
      } else if (i > 15) {
         // As in the leftward branch above, the probe uses the rows the actor stands in.
         int top = actor.getY(frame) + actor.getBoxY(frame);
         int bottom = (actor.getY(frame) + actor.getBoxY(frame) + actor.getBoxHeight(frame));
         int right = actor.getX(frame) + actor.getBoxX(frame) + actor.getBoxWidth(frame);
         if (Camera.getTile(right + 2 * 8, top) == 1 || Camera.getTile(right + 2 * 8, bottom) == 1)
            i = 0;
         else if (Camera.getTile(right + 4 * 8, top) == 1 || Camera.getTile(right + 4 * 8, bottom) == 1)
            i = 2 * 8;
         else if (Camera.getTile(right + 6 * 8, top) == 1 || Camera.getTile(right + 6 * 8, bottom) == 1)
            i = 4 * 8;
         else if (Camera.getTile(right + 8 * 8, top) == 1 || Camera.getTile(right + 8 * 8, bottom) == 1)
            i = 6 * 8;
      }
      return i;
   }

   // Shortens a vertical move so the actor stops in front of a blocking tile.
   int clampMoveY(int i, int moveY, int layer, int frame, Actor actor) {
      if (moveY < -15) {
         int top = actor.getY(frame) + actor.getBoxY(frame);
         int left = actor.getX(frame) + actor.getBoxX(frame) + i;
         int right = actor.getX(frame) + actor.getBoxX(frame) + actor.getBoxWidth(frame) + i;
         if (Camera.getTile(left, top - 2 * 8) == 1 || Camera.getTile(right, top - 2 * 8) == 1)
            moveY = 0;
         else if (Camera.getTile(left, top - 4 * 8) == 1 || Camera.getTile(right, top - 4 * 8) == 1)
            moveY = -2 * 8;
         else if (Camera.getTile(left, top - 6 * 8) == 1 || Camera.getTile(right, top - 6 * 8) == 1)
            moveY = -4 * 8;
         else if (Camera.getTile(left, top - 8 * 8) == 1 || Camera.getTile(right, top - 8 * 8) == 1)
            moveY = -6 * 8;
      } else if (moveY > 15) {
         int bottom = (actor.getY(frame) + actor.getBoxY(frame) + actor.getBoxHeight(frame));
         int left = actor.getX(frame) + actor.getBoxX(frame) + i;
         int right = actor.getX(frame) + actor.getBoxX(frame) + actor.getBoxWidth(frame) + i;
         if (Camera.getTile(left, bottom + 2 * 8) == 1 || Camera.getTile(right, bottom + 2 * 8) == 1)
            moveY = 0;
         else if (Camera.getTile(left, bottom + 4 * 8) == 1 || Camera.getTile(right, bottom + 4 * 8) == 1)
            moveY = 2 * 8;
         else if (Camera.getTile(left, bottom + 6 * 8) == 1 || Camera.getTile(right, bottom + 6 * 8) == 1)
            moveY = 4 * 8;
         else if (Camera.getTile(left, bottom + 8 * 8) == 1 || Camera.getTile(right, bottom + 8 * 8) == 1)
            moveY = 6 * 8;
      }
      return moveY;
   }

   /**
    * Spawns effect 200 at a position and with a final byte that both depend on facing slot 1.
    * Facing 2 and 3 share an offset and byte and differ only in the boolean flag.
    */
   void placeCounter() {
      int i = MapLoader.getSlotValue(3, 0, 1);
      if (i == 2)
         canvas.miniMap.addEffect(getX(0), getY(0), (short) 200, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 46, (short) 0);
      else if (i == 3)
         canvas.miniMap.addEffect(getX(0), getY(0), (short) 200, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 46, (short) 0);
      else if (i == 0)
         canvas.miniMap.addEffect(getX(0), getY(0) - 30, (short) 200, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 44, (short) 0);
      else if (i == 1)
         canvas.miniMap.addEffect(getX(0) - 2, getY(0), (short) 200, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 45, (short) 0);
   }

   /**
    * Places one centre marker, with final byte 0, plus two flanking markers, with final byte 1, 40
    * pixels away. For directions 2 and 3 the flankers sit above and below. For directions 0 and 1
    * they sit left and right. Any other direction gets only the centre marker. The screen shakes
    * in every case.
    */
   void placeMarkers(int i, int y, int direction, int kind) {
      if (direction == 2) {
         canvas.miniMap.addEffect(i, y - 40, (short) 201, (byte) 0, (byte) 0, false, "", (byte) direction, (byte) kind, (byte) 1, (short) 0);
         canvas.miniMap.addEffect(i, y + 40, (short) 201, (byte) 0, (byte) 0, false, "", (byte) direction, (byte) kind, (byte) 1, (short) 0);
      } else if (direction == 3) {
         canvas.miniMap.addEffect(i, y - 40, (short) 201, (byte) 0, (byte) 0, false, "", (byte) direction, (byte) kind, (byte) 1, (short) 0);
         canvas.miniMap.addEffect(i, y + 40, (short) 201, (byte) 0, (byte) 0, false, "", (byte) direction, (byte) kind, (byte) 1, (short) 0);
      } else if (direction == 0) {
         canvas.miniMap.addEffect(i - 40, y, (short) 201, (byte) 0, (byte) 0, false, "", (byte) direction, (byte) kind, (byte) 1, (short) 0);
         canvas.miniMap.addEffect(i + 40, y, (short) 201, (byte) 0, (byte) 0, false, "", (byte) direction, (byte) kind, (byte) 1, (short) 0);
      } else if (direction == 1) {
         canvas.miniMap.addEffect(i - 40, y, (short) 201, (byte) 0, (byte) 0, false, "", (byte) direction, (byte) kind, (byte) 1, (short) 0);
         canvas.miniMap.addEffect(i + 40, y, (short) 201, (byte) 0, (byte) 0, false, "", (byte) direction, (byte) kind, (byte) 1, (short) 0);
      }
      canvas.miniMap.addEffect(i, y, (short) 201, (byte) 0, (byte) 0, false, "", (byte) direction, (byte) kind, (byte) 0, (short) 0);
      canvas.startShake(2);
   }

   /**
    * Chooses the marker centre from the facing, using the same offsets update uses for its state
    * 10 effects. Example: facing 3 centres the markers at (x+54, y−13). Facings outside 0 to 3
    * place nothing.
    */
   void placeChoice(int i) {
      if (i == 2)
         placeMarkers(getX(0) - 54, getY(0) - 13, i, 1);
      else if (i == 3)
         placeMarkers(getX(0) + 54, getY(0) - 13, i, 1);
      else if (i == 0)
         placeMarkers(getX(0) + 4, getY(0) - 75, i, 1);
      else if (i == 1)
         placeMarkers(getX(0) - 11, getY(0) + 39, i, 1);
   }

   /**
    * Resolves a state 14 action on the tile directly under the actor's position. Holding tool 89
    * in slot 15 makes every listed tile type succeed. Without it, the result depends on a random
    * roll. Tiles not listed, and failed rolls, show message 290.
    */
   void rollEvent() {
      byte tile = Camera.getTile(getX(0), getY(0));
      int toolId = MapLoader.getSlotData(3, 0, 15);
      if (tile == 3) {
         if (toolId == 89) {
            // With tool 89 on tile 3, the roll picks item 51+roll and message 166+roll together.
            // For example, roll 2 gives item 53 and message 168.
            int roll = DrawUtil.randomBetween(0, 6);
            canvas.gameFlow.inventory.addItem(roll + 51, 1);
            canvas.gameFlow.showMessage(true, 166 + roll);
            if (roll == 0) {
               // Getting item 51 advances the first tracked task only when that task is of type 2.
               if (BattleUtils.getCount() > 0 && BattleUtils.getType(0) == 2) {
                  BattleUtils.refresh(canvas.gameFlow.inventory);
               }
            } else if (roll == 3) {
               // The find counter increases only for item 54 and is capped at 100.
               if (canvas.gameFlow.getFindCount() < 100)
                  canvas.gameFlow.setFindCount(canvas.gameFlow.getFindCount() + 1);
            }
         } else {
            // The roll is in the range 0 to 100. Below 20 gives item 51, 20 to 29 gives item 52,
            // 30 to 34 gives item 53, 35 to 39 gives item 54, and anything higher is a miss.
            int roll = DrawUtil.randomBetween(0, 100);
            if (roll < 20) {
               canvas.gameFlow.inventory.addItem(51, 1);
               canvas.gameFlow.showMessage(true, 166);
               if (BattleUtils.getCount() > 0 && BattleUtils.getType(0) == 2) {
                  BattleUtils.refresh(canvas.gameFlow.inventory);
               }
            } else if (roll >= 20 && roll < 30) {
               canvas.gameFlow.inventory.addItem(52, 1);
               canvas.gameFlow.showMessage(true, 167);
            } else if (roll >= 30 && roll < 35) {
               canvas.gameFlow.inventory.addItem(53, 1);
               canvas.gameFlow.showMessage(true, 168);
            } else if (roll >= 35 && roll < 40) {
               canvas.gameFlow.inventory.addItem(54, 1);
               canvas.gameFlow.showMessage(true, 169);
               if (canvas.gameFlow.getFindCount() < 100)
                  canvas.gameFlow.setFindCount(canvas.gameFlow.getFindCount() + 1);
            } else
               canvas.gameFlow.showMessage(true, 322 - 32);
         }
      } else if (tile == 4) {
         // Tiles 4, 6, 7, 8 and 9 give items 41, 44, 45, 42 and 43, each with its own message.
         // They succeed with tool 89, or otherwise when the roll is below 40.
         if (toolId == 89) {
            canvas.gameFlow.inventory.addItem(41, 1);
            canvas.gameFlow.showMessage(true, 172);
            if (BattleUtils.getCount() > 0 && BattleUtils.getType(0) == 0) {
               BattleUtils.refresh(canvas.gameFlow.inventory);
               // Only tile 4 is tied to a task, of type 0. Its scene plays at most once between
               // calls to allocate(), because hintShown stays set until then.
               if (!hintShown) {
                  canvas.sceneView.play("wj", "wj");
                  canvas.gameFlow.setHintSeen(true);
                  hintShown = true;
               }
            }
         } else if (DrawUtil.randomBetween(0, 100) < 40) {
            canvas.gameFlow.inventory.addItem(41, 1);
            canvas.gameFlow.showMessage(true, 172);
            if (BattleUtils.getCount() > 0 && BattleUtils.getType(0) == 0) {
               BattleUtils.refresh(canvas.gameFlow.inventory);
               if (!hintShown) {
                  canvas.sceneView.play("wj", "wj");
                  canvas.gameFlow.setHintSeen(true);
                  hintShown = true;
               }
            }
         } else
            canvas.gameFlow.showMessage(true, 322 - 32);
      } else if (tile == 6) {
         if (toolId == 89) {
            canvas.gameFlow.inventory.addItem(44, 1);
            canvas.gameFlow.showMessage(true, 173);
         } else if (DrawUtil.randomBetween(0, 100) < 40) {
            canvas.gameFlow.inventory.addItem(44, 1);
            canvas.gameFlow.showMessage(true, 173);
         } else
            canvas.gameFlow.showMessage(true, 322 - 32);
      } else if (tile == 7) {
         if (toolId == 89) {
            canvas.gameFlow.inventory.addItem(45, 1);
            canvas.gameFlow.showMessage(true, 174);
         } else if (DrawUtil.randomBetween(0, 100) < 40) {
            canvas.gameFlow.inventory.addItem(45, 1);
            canvas.gameFlow.showMessage(true, 174);
         } else
            canvas.gameFlow.showMessage(true, 322 - 32);
      } else if (tile == 8) {
         if (toolId == 89) {
            canvas.gameFlow.inventory.addItem(42, 1);
            canvas.gameFlow.showMessage(true, 175);
         } else if (DrawUtil.randomBetween(0, 100) < 40) {
            canvas.gameFlow.inventory.addItem(42, 1);
            canvas.gameFlow.showMessage(true, 175);
         } else
            canvas.gameFlow.showMessage(true, 322 - 32);
      } else if (tile == 9) {
         if (toolId == 89) {
            canvas.gameFlow.inventory.addItem(43, 1);
            canvas.gameFlow.showMessage(true, 176);
         } else if (DrawUtil.randomBetween(0, 100) < 40) {
            canvas.gameFlow.inventory.addItem(43, 1);
            canvas.gameFlow.showMessage(true, 176);
         } else
            canvas.gameFlow.showMessage(true, 322 - 32);
      } else
         canvas.gameFlow.showMessage(true, 322 - 32);
   }

   /**
    * Spawns the effect on the panel layer and uses up one item 95. It is called either straight
    * from onCommand(6) when companion mode is 1, or when state 17 resolves in onKey.
    */
   void showRetreat() {
      canvas.panel.addEffect(getX(0), getY(0), (short) 214, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 50, (short) 0);
      canvas.gameFlow.inventory.removeItem(95, 1);
   }

   /**
    * Settles the actor's current state. Most branches return the actor to state 0, and some first
    * run that state's side effect: a reward, a roll, marker placement or the retreat.
    */
   public void onKey(int i) {
      int state = MapLoader.getSlotValue(3, 0, 0);
      if (state == 1)
         canvas.gameFlow.setDashing(false);
      else if (state == 2) {
         canvas.gameFlow.setDashing(false);
         MapLoader.applyAt(this, 3, 0, 0);
      } else if (state == 5 || state == 6 || state == 7 || state == 8) {
         // continue the attack combo while the key is held or another hit was queued
         if (!attackHeld && !comboQueued && canvas.gameFlow.getAreaId() != 30 && canvas.gameFlow.getAreaId() != 26)
            MapLoader.applyAt(this, 3, 0, 0);
         else {
            comboQueued = false;
            // Steps through comboStates. After step 3 the index wraps to 0. In areas 30 and 26 the
            // wrap ends the combo instead of starting it again. Example: index 3 advances to 4 and
            // wraps to 0, which re-enters state 5 in other areas.
            comboIndex++;
            if (comboIndex >= 4) {
               comboIndex = 0;
               if (canvas.gameFlow.getAreaId() == 30 || canvas.gameFlow.getAreaId() == 26) {
                  MapLoader.applyAt(this, 3, 0, 0);
                  return;
               }
            }
            // Each chained hit costs 5 energy unless unlimited mode is on. If less than 5 remains,
            // the actor enters state 12 and text 263 is shown instead of the next hit.
            if (!canvas.gameFlow.isUnlimited()) {
               int energy = MapLoader.getSlotData(3, 0, 7);
               if (energy < 5) {
                  MapLoader.applyAt(this, 3, 0, 12);
                  canvas.gameFlow.showText(canvas.gameFlow.getText(263), 5, 0);
                  return;
               }
               energy -= 5;
               MapLoader.setSlotData(3, 0, 7, energy);
            }
            MapLoader.applyAt(this, 3, 0, comboStates[comboIndex]);
         }
      } else if (state == 9) {
         canvas.startShake(2);
         MapLoader.applyAt(this, 3, 0, 0);
      } else if (state == 10) {
         MapLoader.applyAt(this, 3, 0, 0);
         // The state is reset to 0 before the markers are placed. Facing slot 1 is read
         // afterwards, so applyAt must not change the facing for this to work.
         placeChoice(MapLoader.getSlotValue(3, 0, 1));
      } else if (state == 14) {
         rollEvent();
         MapLoader.applyAt(this, 3, 0, 0);
      } else if (state == 13) {
         // The reward tier chooses item 62+tier and message 161+tier. For example, tier 2 gives
         // item 64 and message 163. While the first tracked task is type 3 and has not reached
         // stage 3, the tier is forced to 0. Only a tier-0 reward advances that task.
         int tier = canvas.gameFlow.getRewardTier();
         if (BattleUtils.getCount() > 0 && BattleUtils.getType(0) == 3) {
            int taskType = BattleUtils.getType(0);
            if (BattleUtils.getStage(taskType) != 3)
               tier = 0;
         }
         MapLoader.applyAt(this, 3, 0, 0);
         canvas.gameFlow.showMessage(true, 161 + tier);
         canvas.gameFlow.inventory.addItem(62 + tier, 1);
         if (tier == 0) {
            if (BattleUtils.getCount() > 0 && BattleUtils.getType(0) == 3) {
               BattleUtils.refresh(canvas.gameFlow.inventory);
            }
         }
      } else if (state == 17) {
         showRetreat();
         MapLoader.applyAt(this, 3, 0, 0);
      } else if (state == 3) {
         MapLoader.applyAt(this, 3, 0, 0);
      } else if (state == 4) {
         MapLoader.applyAt(this, 3, 0, 0);
      } else if (state == 12)
         MapLoader.applyAt(this, 3, 0, 0);
   }

   void onLevelEnd() {
   }

   /**
    * Uses the item or skill in quick slot i. Ids 1 to 3 are skills and need a nonzero skill level
    * at index id−1. Each skill also needs its cooldown slot (19, 20 or 21) at zero, the actor in
    * state 0 or 1, and enough energy. When cast, the skill writes its cooldown into its slot. If
    * the cooldown is still running, message 266 is shown instead.
    */
   void useItem(int i) {
      int itemId = canvas.gameFlow.getQuickSlotItem(i);
      int state = MapLoader.getSlotValue(3, 0, 0);
      if (itemId != 0) {
         if (itemId == 1) {
            if (canvas.gameFlow.getSkillLevel(itemId - 1) != 0) {
               if (MapLoader.getSlotData(3, 0, 19) == 0) {
                  // Skill 1 costs 80 energy, enters state 10 and sets a cooldown of 32. Lacking
                  // energy gives state 12 and text 263, as in every other energy check here.
                  if (state == 0 || state == 1) {
                     int energy = MapLoader.getSlotData(3, 0, 7);
                     if (energy < 80) {
                        MapLoader.applyAt(this, 3, 0, 12);
                        canvas.gameFlow.showText(canvas.gameFlow.getText(263), 5, 0);
                     } else {
                        MapLoader.applyAt(this, 3, 0, 10);
                        energy -= 80;
                        MapLoader.setSlotData(3, 0, 7, energy);
                        MapLoader.setSlotData(3, 0, 19, 8 * 4);
                     }
                  }
               } else {
                  canvas.gameFlow.showMessage(true, 278 - 8 - 4);
               }
            }
         } else if (itemId == 2) {
            if (canvas.gameFlow.getSkillLevel(itemId - 1) != 0) {
               // Skill 2 costs 150 energy, enters state 11 with a shake and sets a cooldown of 40.
               if (MapLoader.getSlotData(3, 0, 20) == 0) {
                  if (state == 0 || state == 1) {
                     int energy = MapLoader.getSlotData(3, 0, 7);
                     if (energy < 150) {
                        MapLoader.applyAt(this, 3, 0, 12);
                        canvas.gameFlow.showText(canvas.gameFlow.getText(263), 5, 0);
                     } else {
                        energy -= 150;
                        MapLoader.setSlotData(3, 0, 7, energy);
                        MapLoader.applyAt(this, 3, 0, 11);
                        canvas.startShake(2);
                        MapLoader.setSlotData(3, 0, 20, 8 * 5);
                     }
                  }
               } else {
                  canvas.gameFlow.showMessage(true, 278 - 8 - 4);
               }
            }
         } else if (itemId == 3) {
            if (canvas.gameFlow.getSkillLevel(itemId - 1) != 0) {
               // Skill 3 costs 80 energy, enters state 9 and sets a cooldown of 48.
               if (MapLoader.getSlotData(3, 0, 21) == 0) {
                  if (state == 0 || state == 1) {
                     int energy = MapLoader.getSlotData(3, 0, 7);
                     if (energy < 80) {
                        MapLoader.applyAt(this, 3, 0, 12);
                        canvas.gameFlow.showText(canvas.gameFlow.getText(263), 5, 0);
                     } else {
                        energy -= 80;
                        MapLoader.setSlotData(3, 0, 7, energy);
                        MapLoader.applyAt(this, 3, 0, 9);
                        onLevelEnd();
                        canvas.startShake(2);
                        MapLoader.setSlotData(3, 0, 21, 8 * 6);
                     }
                  }
               } else {
                  canvas.gameFlow.showMessage(true, 278 - 8 - 4);
               }
            }
         } else {
            // Items 59 to 61 raise data slot 0, capped at the value in slot 1. They share cooldown
            // slot 22, and each use sets it to 48. Message 267 appears while that cooldown runs,
            // and message 21 appears when slot 0 is already at its cap. In both of those cases no
            // item is used.
            if (itemId >= 59 && itemId <= 61) {
               if (canvas.gameFlow.inventory.getItemCount(itemId) > 0) {
                  if (MapLoader.getSlotData(3, 0, 22) == 0) {
                     int health = MapLoader.getSlotData(3, 0, 0);
                     if (health >= MapLoader.getSlotData(3, 0, 1))
                        canvas.gameFlow.showMessage(true, 21);
                     else {
                        int newHealth;
                        // Item 61 fills slot 0 to the cap and adds to the elixir counter, which
                        // stops at 100. Items 59 and 60 add the amount from
                        // BitUtil.getValue(itemId, 7) instead. For example, 40 + 30 with a cap of
                        // 50 gives 50.
                        if (itemId == 61) {
                           newHealth = MapLoader.getSlotData(3, 0, 1);
                           if (canvas.gameFlow.getElixirUses() < 100)
                              canvas.gameFlow.setElixirUses(canvas.gameFlow.getElixirUses() + 1);
                           MapLoader.setSlotData(3, 0, 22, 8 * 6);
                        } else {
                           newHealth = (health + BitUtil.getValue(itemId, 7));
                           if (newHealth > MapLoader.getSlotData(3, 0, 1))
                              newHealth = MapLoader.getSlotData(3, 0, 1);
                           MapLoader.setSlotData(3, 0, 22, 8 * 6);
                        }
                        MapLoader.setSlotData(3, 0, 0, newHealth);
                        canvas.gameFlow.inventory.removeItem(itemId, 1);
                     }
                  } else {
                     canvas.gameFlow.showMessage(true, 267);
                  }
               }
            } else if (canvas.gameFlow.inventory.getItemCount(itemId) > 0) {
               int energy = MapLoader.getSlotData(3, 0, 7);
               if (energy >= MapLoader.getSlotData(3, 0, 8))
                  canvas.gameFlow.showMessage(true, 22);
               else {
                  if (itemId == 65 && canvas.gameFlow.getTonicUses() < 100)
                     canvas.gameFlow.setTonicUses(canvas.gameFlow.getTonicUses() + 1);
                  int newEnergy = (energy + MapLoader.getSlotData(3, 0, 8) * BitUtil.getValue(itemId, 7) / BitUtil.getValue(itemId, 8));
                  if (newEnergy > MapLoader.getSlotData(3, 0, 8))
                     newEnergy = MapLoader.getSlotData(3, 0, 8);
                  MapLoader.setSlotData(3, 0, 7, newEnergy);
                  canvas.gameFlow.inventory.removeItem(itemId, 1);
               }
            }
            // Runs for every non-skill item id, whether or not anything was used, and advances the
            // first task only when it is of type 3.
            if (BattleUtils.getCount() > 0 && BattleUtils.getType(0) == 3) {
               BattleUtils.refresh(canvas.gameFlow.inventory);
            }
         }
      }
   }

   /**
    * Positive commands come from key presses and negative ones from releases. Command 5 attacks,
    * commands 1 to 4 move, and commands 6 to 10 trigger actions or quick slots. The energy in slot
    * 7 is checked before each costly action and reduced only when the action starts.
    */
   public void onCommand(int i) {
      int state = MapLoader.getSlotValue(3, 0, 0);
      if (i == 5) {
         // From state 0 or 4, an attack costs 5 energy and starts the combo at state 5 with step
         // 0. During any combo, heavy or finisher state, the press instead queues the next hit for
         // onKey.
         if (state == 0 || state == 4) {
            int energy = MapLoader.getSlotData(3, 0, 7);
            if (energy < 5) {
               MapLoader.applyAt(this, 3, 0, 12);
               canvas.gameFlow.showText(canvas.gameFlow.getText(263), 5, 0);
            } else {
               MapLoader.applyAt(this, 3, 0, 5);
               attackHeld = true;
               comboIndex = 0;
               energy -= 5;
               MapLoader.setSlotData(3, 0, 7, energy);
            }
         } else if (state == 5 || state == 6 || state == 7 || state == 8 || state == 22 || state == 36 || state == 37 || state == 38 || state == 39) {
            comboQueued = true;
            attackHeld = true;
         } else if (state == 13) {
            int tier = canvas.gameFlow.getRewardTier();
            if (BattleUtils.getCount() > 0 && BattleUtils.getType(0) == 3) {
               int taskType = BattleUtils.getType(0);
               if (BattleUtils.getStage(taskType) != 3)
                  tier = 0;
            }
            MapLoader.applyAt(this, 3, 0, 0);
            canvas.gameFlow.showMessage(true, 161 + tier);
            canvas.gameFlow.inventory.addItem(62 + tier, 1);
            if (tier == 0) {
               if (BattleUtils.getCount() > 0 && BattleUtils.getType(0) == 3) {
                  BattleUtils.refresh(canvas.gameFlow.inventory);
               }
            }
         }
      } else if (i == 3) {
         // a second tap in the same direction within the tap window starts a dash
         if (state == 0 || state == 4) {
            // A first tap, or a tap in a different direction, walks the actor (state 1) with
            // direction 2 and opens a 4-tick window. A second tap in the same direction within
            // that window dashes (state 2) and costs 10 energy. Commands 4, 1 and 2 do the same
            // with directions 3, 0 and 1.
            if (tapTimer == 0 || tapDirection != 2) {
               tapDirection = 2;
               tapTimer = 4;
               MapLoader.applyWith(this, 3, 0, 1, 2);
            } else {
               int energy = MapLoader.getSlotData(3, 0, 7);
               if (energy < 10) {
                  MapLoader.applyAt(this, 3, 0, 12);
                  canvas.gameFlow.showText(canvas.gameFlow.getText(263), 5, 0);
               } else {
                  MapLoader.applyWith(this, 3, 0, 2, 2);
                  canvas.gameFlow.setDashing(true);
                  energy -= 10;
                  MapLoader.setSlotData(3, 0, 7, energy);
               }
            }
         }
      } else if (i == 4) {
         if (state == 0 || state == 4) {
            if (tapTimer == 0 || tapDirection != 3) {
               tapDirection = 3;
               tapTimer = 4;
               MapLoader.applyWith(this, 3, 0, 1, 3);
            } else {
               int energy = MapLoader.getSlotData(3, 0, 7);
               if (energy < 10) {
                  MapLoader.applyAt(this, 3, 0, 12);
                  canvas.gameFlow.showText(canvas.gameFlow.getText(263), 5, 0);
               } else {
                  MapLoader.applyWith(this, 3, 0, 2, 3);
                  canvas.gameFlow.setDashing(true);
                  energy -= 10;
                  MapLoader.setSlotData(3, 0, 7, energy);
               }
            }
         }
      } else if (i == 1) {
         if (state == 0 || state == 4) {
            if (tapTimer == 0 || tapDirection != 0) {
               tapDirection = 0;
               tapTimer = 4;
               MapLoader.applyWith(this, 3, 0, 1, 0);
            } else {
               int energy = MapLoader.getSlotData(3, 0, 7);
               if (energy < 10) {
                  MapLoader.applyAt(this, 3, 0, 12);
                  canvas.gameFlow.showText(canvas.gameFlow.getText(263), 5, 0);
               } else {
                  MapLoader.applyWith(this, 3, 0, 2, 0);
                  canvas.gameFlow.setDashing(true);
                  energy -= 10;
                  MapLoader.setSlotData(3, 0, 7, energy);
               }
            }
         }
      } else if (i == 2) {
         if (state == 0 || state == 4) {
            if (tapTimer == 0 || tapDirection != 1) {
               tapDirection = 1;
               tapTimer = 4;
               MapLoader.applyWith(this, 3, 0, 1, 1);
            } else {
               int energy = MapLoader.getSlotData(3, 0, 7);
               if (energy < 10) {
                  MapLoader.applyAt(this, 3, 0, 12);
                  canvas.gameFlow.showText(canvas.gameFlow.getText(263), 5, 0);
               } else {
                  MapLoader.applyWith(this, 3, 0, 2, 1);
                  canvas.gameFlow.setDashing(true);
                  energy -= 10;
                  MapLoader.setSlotData(3, 0, 7, energy);
               }
            }
         }
      } else if (i == 9) {
         // Requires a nonzero tool id in slot 15 and a game flow that is not busy. It costs 10
         // energy and enters state 14, whose tile roll is resolved in onKey through rollEvent.
         if (MapLoader.getSlotData(3, 0, 15) != 0 && !canvas.gameFlow.isBusy() && (state == 0 || state == 1 || state == 4)) {
            int energy = MapLoader.getSlotData(3, 0, 7);
            if (energy < 10) {
               MapLoader.applyAt(this, 3, 0, 12);
               canvas.gameFlow.showText(canvas.gameFlow.getText(263), 5, 0);
            } else {
               MapLoader.applyAt(this, 3, 0, 14);
               selection = 0;
               energy -= 10;
               MapLoader.setSlotData(3, 0, 7, energy);
            }
         }
      } else if (i == 10) {
         // Enters the same state 10 with the same 80-energy cost and cooldown of 32 as quick-slot
         // skill 1. This path does not check the skill level or whether slot 19 is already
         // counting down.
         if (state == 0 || state == 1) {
            int energy = MapLoader.getSlotData(3, 0, 7);
            if (energy < 80) {
               MapLoader.applyAt(this, 3, 0, 12);
               canvas.gameFlow.showText(canvas.gameFlow.getText(263), 5, 0);
            } else {
               MapLoader.applyAt(this, 3, 0, 10);
               energy -= 80;
               MapLoader.setSlotData(3, 0, 7, energy);
               MapLoader.setSlotData(3, 0, 19, 8 * 4);
            }
         }
      } else if (i == 11 || i == 12) {
         // these commands do nothing on this screen
      } else if (i == 7)
         useItem(0);
      else if (i == 8)
         useItem(1);
      else if (i == 6) {
         // Needs slot 16 to be nonzero and the game flow not busy. Then it needs a companion and
         // at least one item 95; otherwise message 177 is shown. The action costs 10 energy either
         // way. In companion mode 1 the retreat happens at once. In any other mode it is deferred
         // through state 17 to onKey.
         if (MapLoader.getSlotData(3, 0, 16) != 0 && !canvas.gameFlow.isBusy()) {
            if (canvas.gameFlow.getCompanion() != 0 && canvas.gameFlow.inventory.getItemCount(95) > 0) {
               if (state == 0 || state == 1 || state == 4) {
                  int energy = MapLoader.getSlotData(3, 0, 7);
                  if (energy < 10) {
                     MapLoader.applyAt(this, 3, 0, 12);
                     canvas.gameFlow.showText(canvas.gameFlow.getText(263), 5, 0);
                  } else {
                     if (canvas.gameFlow.getCompanionMode() == 1)
                        showRetreat();
                     else {
                        MapLoader.applyAt(this, 3, 0, 17);
                        selection = 0;
                     }
                     energy -= 10;
                     MapLoader.setSlotData(3, 0, 7, energy);
                  }
               }
            } else
               canvas.gameFlow.showMessage(true, 177);
         }
      } else if (i < 0) {
         if (state == 1)
            MapLoader.applyAt(this, 3, 0, 0);
         else if (state == 5 || state == 6 || state == 7 || state == 8 || state == 22 || state == 36 || state == 37 || state == 38 || state == 39)
            attackHeld = false;
      }
   }

   /**
    * Each of commands 1 to 5 can be reached by two key codes. Commands 6 to 12 each have one.
    * Unlisted codes do nothing.
    */
   public void onKeyDown(int i) {
      if (i == 50 || i == 1)
         onCommand(1);
      else if (i == 56 || i == 6)
         onCommand(2);
      else if (i == 52 || i == 2)
         onCommand(3);
      else if (i == 54 || i == 5)
         onCommand(4);
      else if (i == 53 || i == 8)
         onCommand(5);
      else if (i == 48)
         onCommand(6);
      else if (i == 49)
         onCommand(7);
      else if (i == 51)
         onCommand(8);
      else if (i == 55)
         onCommand(9);
      else if (i == 57)
         onCommand(10);
      else if (i == 42)
         onCommand(11);
      else if (i == 35)
         onCommand(12);
   }

   /**
    * Uses the same key-to-command table as onKeyDown, but sends the negated command number.
    * onCommand handles all negative numbers in the same branch.
    */
   public void onKeyUp(int i) {
      if (i == 50 || i == 1)
         onCommand(-1);
      else if (i == 56 || i == 6)
         onCommand(-2);
      else if (i == 52 || i == 2)
         onCommand(-3);
      else if (i == 54 || i == 5)
         onCommand(-4);
      else if (i == 53 || i == 8)
         onCommand(-5);
      else if (i == 48)
         onCommand(-6);
      else if (i == 49)
         onCommand(-7);
      else if (i == 51)
         onCommand(-8);
      else if (i == 55)
         onCommand(-9);
      else if (i == 57)
         onCommand(-10);
      else if (i == 42)
         onCommand(-11);
      else if (i == 35)
         onCommand(-12);
   }

   private MainCanvas canvas;
   private final byte comboSize;
   private final byte stateSize;
   private final byte skillCount;
   private final byte maxStep;
   private final byte skillOneCooldown;
   private final byte skillTwoCooldown;
   private final byte skillThreeCooldown;
   /**
    * Indexed by comboIndex in onKey. It is null between release() and allocate().
    */
   private byte[] comboStates;
   private byte[] heavyStates;
   private byte[] finisherStates;
   /**
    * Counts down in update. While it is nonzero, a repeated tap in tapDirection starts a dash.
    */
   private byte tapTimer;
   /**
    * The facing (0 to 3) of the last directional tap. −1 after resetState, so that no direction
    * matches.
    */
   private byte tapDirection;
   /**
    * Set by an attack press and cleared by its release. While it is true, onKey keeps chaining
    * combo hits.
    */
   private boolean attackHeld;
   /**
    * The current step in comboStates, from 0 to 3. onCommand sets it to 0 when a combo starts, and
    * onKey advances it.
    */
   private byte comboIndex;
   /**
    * Set by an attack press during an attack state. onKey clears it when it uses it to chain one
    * more hit.
    */
   private boolean comboQueued;
   private boolean reservedFlag;
   /**
    * Set to 0 whenever the actor enters state 14 or 17, and by resetState.
    */
   public int selection;
   static byte sharedState = 0;
   /**
    * Ensures the tile-4 task scene in rollEvent plays only once until allocate() runs again.
    */
   private boolean hintShown;
   /**
    * Counts qualifying ticks in update toward the next 2-point energy refill.
    */
   private byte regenTicks;
}
