/*
 * Drives each unit's per-frame behaviour through shared MapLoader slot data and the MainCanvas
 * subsystems. update runs updateUnit and then refreshUnit. updateUnit spawns effects by type,
 * tests box overlaps against board.board entry 0 and the slot at layer 3, index 0, and feeds hits
 * into useResource or drainReserve. useResource turns the slot (3,0) damage into hit-point loss,
 * crits, score and kill handling. draw runs chooseAction, which picks a movement or stance through
 * MapLoader.applyAt/applyWith, using random rolls and board.board entry 0's position relative to
 * the unit.
 */
import game.logic.battle.BattleUtils;
import game.logic.util.bits.BitUtil;
import game.actor.Actor;
import game.actor.Camera;

public class Soldier extends Actor {
  /**
   * Set once in the constructor. It supplies miniMap for effects, board for the reference box, and
   * gameFlow and sceneView for battle state.
   */
  private MainCanvas board;
  /**
   * Raised only by useResource when a hit kills a unit while gameFlow is not locked. The increment
   * depends on the unit's type and subtype.
   */
  public int score = 0;
  
  private final int maxHealth = 160;
  private final byte attackPower = 80;
  private final byte speed = 20;
  private final byte stamina = 100;

  public Soldier(boolean enabled, MainCanvas p){
    super(enabled);
    board = p;
  }


  public void onActivate(){}

  public void onDeactivate(){}

  public void onClear(){}



  /**
   * Both calls use layer 1. The unit acts first and is refreshed afterwards.
   */
  public void update(int i) {
    updateUnit(1,i);         // 单位行动
    refreshUnit(i);  // 刷新逻辑
  }

  /**
   * Runs the movement and stance planner for layer 1.
   */
  public void draw(int i){
    chooseAction(1,i);      // 根据对象类型决定行动
  }

  // 特殊效果生成
  void spawnSpecial(int layer, int id) {
    // Slot field 0 picks the case, and the sprite frame gates the spawn, so an effect appears only
    // on the matching frame. For frames 10 and 11 the effect 212 sits 22 below the unit and 10 to
    // its left or right.
    int sub = MapLoader.getSlotValue(layer, id, 0);
    if (sub == 5) {
      if (getSpriteId(id) == 7) {
        board.miniMap.addEffect(getX(id),getY(id),(short)212, (byte)0, (byte)0, false, "",(byte)layer, (byte)id,(byte)3,(short)0);
      }
    } else if (sub == 6) {
      if (getSpriteId(id) == 10) {
        board.miniMap.addEffect(getX(id)+-10, getY(id)+22, (short)212, (byte)0, (byte)0, false, "",(byte)layer, (byte)id,(byte)1,(short)0);
      } else if (getSpriteId(id) == 11) {
        board.miniMap.addEffect(getX(id)+10, getY(id)+22, (short)212, (byte)0, (byte)0, false, "",(byte)layer, (byte)id,(byte)1,(short)0);
      }
    }
  }

  boolean canAct() {
    // Returns false for the nine listed mode values of slot (3,0) field 0 and true for any other
    // value. drainReserve uses it as a gate.
    int mode = MapLoader.getSlotValue(3, 0, 0);
    return mode != 9 && mode != 10 && mode != 11 && mode != 23 && mode != 24 && mode != 25 && mode != 40 && mode != 41 && mode != 42;
  }

  /**
   * Values 0/1 and 2/3 form opposing pairs in either order. For example, a=2, b=3 gives true,
   * while a=2, b=2 or a=4, b=0 gives false.
   */
  boolean isOpposed(int layer, int id) {
    int a = MapLoader.getSlotValue(3, 0, 1);
    int b = MapLoader.getSlotValue(layer, id, 1);
    if (a == 1 && b == 0) return true;
    if (a == 0 && b == 1) return true;
    if (a == 2 && b == 3) return true;
    if (a == 3 && b == 2) return true;
    return false;
  }

  /**
   * Layer 4 reads damage and defense from miniMap; any other layer reads them from this actor. Sub
   * values 0 and 1 test the sign of defense, and 2 and 3 test the sign of damage.
   */
  boolean isThreatened(int layer, int id) {
    int mySub = MapLoader.getSlotValue(3, 0, 1);
    int dmg = 0;
    int def = 0;
    if (layer == 4) {
      dmg = board.miniMap.getDamage(id);
      def = board.miniMap.getDefense(id);
    } else {
      dmg = getDamage(id);
      def = getDefense(id);
    }
    if (mySub == 1 && def < 0) return true;
    if (mySub == 0 & def > 0) return true;
    if (mySub == 2 && dmg > 0) return true;
    if (mySub == 3 && dmg < 0) return true;
    return false;
  }

  // 随机决定是否攻击
  boolean rollAttack(int layer, int id) {
    // The roll must fall below 50, and then the target must also be type 1 and opposed to slot
    // (3,0).
    int chance = DrawUtil.randomBetween(0,100);
    if (chance < 50) {
      short t = 0;
      if (layer == 4) {
        t = board.miniMap.getType(id);
      } else {
        t = getType(id);
      }
      if (t == 1 && isOpposed(layer, id)) {
        return true;
      }
    }
    return false;
  }

  // 消耗时间资源
  void drainReserve(int layer, int id) {
    if (MapLoader.getSlotData(3,0,4) == 0 && MapLoader.getSlotData(3,0,0) > 0 && canAct()) {
      int sx=DrawUtil.randomBetween(board.board.getX(0)+board.board.getBoxLeft(0), board.board.getX(0)+board.board.getBoxLeft(0)+getBoxWidth(0));
      int sy=DrawUtil.randomBetween(board.board.getY(0)+board.board.getBoxTop(0), board.board.getY(0)+board.board.getBoxTop(0)+getBoxHeight(0));
      int ask=board.gameFlow.getMode();
      int val=0;
      int timer=MapLoader.getSlotData(3,0,0);
      int amount=0;
      if (layer == 4) {
        short t=board.miniMap.getType(id);
        // For layer 4 the miniMap position is passed as the layer and index arguments of
        // getSlotData.
        int tx=MapLoader.getSlotData(board.miniMap.getPosX(id), board.miniMap.getPosY(id), 0);
        amount=tx+DrawUtil.randomBetween(0,20);
      } else {
        // The drain is the unit's slot field 0 plus a random 0–20 jitter; a base of 30 gives
        // roughly 30 to 50.
        amount=MapLoader.getSlotData(layer, id, 0)+DrawUtil.randomBetween(0,20);
      }
      // An event is recorded only when gameFlow's mode is 1.
      if(ask==1)
      board.gameFlow.recordEvent(amount, 0, 0, 3);//记录事件
      // While gameFlow is locked the timer keeps its value, but the cooldown below is still reset.
      if(board.gameFlow.isLocked())
      timer+=0;
      else
      timer-=amount;
      // Clamped at zero. For example, a timer of 15 minus a drain of 40 gives -25, which becomes 0
      // and sets pendingAction2 to 28.
      if(timer<0)timer=0;
      MapLoader.setSlotData(3, 0, 0, timer);
      MapLoader.setSlotData(3, 0, 4, 20);
      if(timer<=0)
      board.gameFlow.pendingAction2=28;
    }
  }

  // 根据方向生成效果
  void placeGuards(int layer, int id) {
    // Only table value 6 spawns anything. Sub 2 and sub 3 place effect 212 up-left (-41,-32) or
    // up-right (+41,-32) on frame 61, sub 0 places it 72 above on frame 53, and sub 1 places it at
    // the origin on frame 57. The byte argument before the last equals sub.
    if (MapLoader.getSlotValue(layer, id, 0) == 6) {
      int sub = MapLoader.getSlotValue(layer, id, 1);
      if (sub == 2) {
        if (getSpriteId(id) == 61) {
          board.miniMap.addEffect(getX(id)+-41, getY(id)+-32, (short)212, (byte)0, (byte)0, true, "",(byte)layer, (byte)id,(byte)2,(short)0);
        }
      } else if (sub == 3) {
        if (getSpriteId(id) == 61) {
          board.miniMap.addEffect(getX(id)+41, getY(id)-32, (short)212, (byte)0, (byte)0, false, "",(byte)layer, (byte)id,(byte)2,(short)0);
        }
      } else if (sub == 0) {
        if (getSpriteId(id) == 53) {
          board.miniMap.addEffect(getX(id), getY(id)-72, (short)212, (byte)0, (byte)0, false, "",(byte)layer, (byte)id,(byte)0,(short)0);
        }
      } else if (sub == 1) {
        if (getSpriteId(id) == 57) {
          board.miniMap.addEffect(getX(id), getY(id), (short)212, (byte)0, (byte)0, false, "",(byte)layer, (byte)id,(byte)1,(short)0);
        }
      }
    }
  }

  // 碎片隐藏物喷撒
  void spawnScattered(int layer, int id) {
    // Each tile i holds a payload in value 0 and a percent spawn chance in value 1.
    int count = MapLoader.getSlotTileCount(layer, id);
    int ox = getX(id);
    int oy = getY(id);
    int index = 0;
    // At most seven tiles are rolled, however many the slot holds.
    if (count > 7) count = 7;
    for (int i = 0; i < count; i++) {
      if (DrawUtil.randomBetween(0,100) < MapLoader.getSlotTileValue(layer, id, i, 1)) {
        int payload = MapLoader.getSlotTileValue(layer, id, i, 0);

        // Effect 214 starts at the unit origin. It gets a random boolean, the payload and
        // BitUtil.getBits(payload, 4), plus a random value from 3 to 10 in the last argument.
        board.miniMap.addEffect(ox, oy,(short)214, (byte)0, (byte)0, DrawUtil.randomBetween(0,2)!=0, "null", (byte)0, (byte)payload, (byte)BitUtil.getBits(payload, 4), (short)(byte)DrawUtil.randomBetween(3,10));
      }
    }
  }

  // 根据规则应用结果
  void useResource(int layer, int id, int mode) {
    int cu_x=DrawUtil.randomBetween(getX(id)+getBoxLeft(id), getX(id)+getBoxLeft(id)+getBoxWidth(id));
    int cu_y=DrawUtil.randomBetween(getY(id)+getBoxTop(id), getY(id)+getBoxTop(id)+getBoxHeight(id));
      int amount = 0;
      short t = getType(id);
      int sub = MapLoader.getSlotValue(layer, id, 0);
      int nuv=0;
      int hp =board.gameFlow.getCost(id, 0);
      int dmg = MapLoader.getSlotData(3,0,2);
      // A reaction is applied unless the unit's type and table value match one of the listed
      // states. Type 7 with variant 1 gets code 21, and every other case gets code 3.
      if (!((t == 5 && (sub == 5 || sub == 6 || sub == 7)) || (t == 6 && (sub == 5 || sub == 6 || sub == 4 || sub == 9)) || (t == 7 && (sub == 5 || sub == 6 || sub == 4 || sub == 22 || sub == 23 || sub == 24 || sub == 25))) ) {
        if (t == 7 && getVariant(id) == 1) {
          MapLoader.applyAt(this, layer, id, 21);
        } else {
          MapLoader.applyAt(this, layer, id, 3);
        }
      }
      // Base damage comes from slot (3,0) field 2. Mode 1 scales it by 1.5 and mode 2 by one
      // fifth, in integer math, while mode 0 leaves it unchanged; a base of 40 gives 60 or 8.
      if (mode == 1) dmg = dmg * 150 / 100;
      if (mode == 2) dmg /= 5;
      amount = dmg+DrawUtil.randomBetween(0,20);
      int crit = DrawUtil.randomBetween(0,100);
      // A roll below slot (3,0) field 9 is a critical hit. It doubles the amount, shakes the
      // screen and sets nuv to 1 for recordEvent.
      if (crit < MapLoader.getSlotData(3,0,9)) {
        nuv=1;
        board.startShake(2);
        amount *= 2;
      }
      int newHp = hp - amount;
      // The kill branch runs when hp minus amount reaches zero or goes below it.
      if (newHp <= 0) {
        newHp = 0;
        // Score rises only while gameFlow is unlocked: type 1 gives 1, type 3 with subtype 0 or 1
        // gives 2 or 3, type 2 gives 4, and types 5, 6 and 7 give 200, 500 and 1000.
        if (!board.gameFlow.isLocked()) {
          if (getType(id) == 1) {
            score += 1;
          } else if (getType(id) == 3 && getSubType(id) == 0) {
            score += 2;
          } else if (getType(id) == 3 && getSubType(id) == 1) {
            score += 3;
          } else if (getType(id) == 2) {
            score += 4;
          } else if (getType(id) == 5) {
            score += 200;
          } else if (getType(id) == 6) {
            score += 500;
          } else if (getType(id) == 7) {
            score += 1000;
          }
        }
        // Help opens only if it is not already showing. The scattered drop is skipped when the
        // selected index is 30.
        if (!board.gameFlow.showsHelp()) {
          board.gameFlow.openHelp();
          
          if (board.gameFlow.getSelectedIndex() != 30) {
            spawnScattered(layer, id);
          }
        }
        // Selected index 30 leaves the unit at 1 hit point instead of killing it. Any other index
        // flags the unit, and index 9 also spawns a unit, resets the battle, moves the cursor and
        // clears the selection.
        if (board.gameFlow.getSelectedIndex() == 30) {
          newHp = 1;
        } else {if(board.gameFlow.getSelectedIndex()==9){BattleUtils.spawnUnit(t);
          board.gameFlow.resetBattle();
          
          board.sceneView.setCursor(BattleUtils.getCursorX(0), BattleUtils.getCursorY(0));
          
          board.gameFlow.setBusy(true);
          
          BattleUtils.clearSelection(0);}
          
          setFlag(id, true);
        }
      }
      // This runs for every hit, lethal or not: it logs the event, stores the new hit points and
      // sets slot field 1 to 40.
      board.gameFlow.recordEvent(amount, nuv, id, layer);
      board.gameFlow.setSlot(id,0,newHp);
      MapLoader.setSlotData(layer, id, 1, 40);
    }

  /**
   * Damage, defense and type are read before the effects and hits below run. These stored values
   * feed the attack computation at the end.
   */
  void updateUnit(int layer, int id) {
    int baseDmg = getDamage(id);
    int baseDef = getDefense(id);
    short type = getType(id);
    int table = MapLoader.getSlotValue(layer, id, 0);
    if (type == 5) {
      spawnSpecial(layer,id);
    } else if (type == 2 && table == 5) {
      int sub = MapLoader.getSlotValue(layer, id, 1);
      if (sub == 2) {
        if (getSpriteId(id) == 41) {
          board.miniMap.addEffect(getX(id)+-24, getY(id)+-20, (short)211, (byte)0, (byte)0, true, "",(byte)layer, (byte)id,(byte)2,(short)0);
        }
      } else if (sub == 3) {
        if (getSpriteId(id) == 41) {
          board.miniMap.addEffect(getX(id)+24, getY(id)-20, (short)211, (byte)0, (byte)0, false, "",(byte)layer, (byte)id,(byte)2,(short)0);
        }
      } else if (sub == 0) {
        if (getSpriteId(id) == 7) {
          board.miniMap.addEffect(getX(id), getY(id)-40, (short)211, (byte)0, (byte)0, false, "",(byte)layer, (byte)id,(byte)0,(short)0);
        }
      } else if (sub == 1) {
        if (getSpriteId(id) == 21) {
          board.miniMap.addEffect(getX(id), getY(id), (short)211, (byte)0, (byte)0, false, "",(byte)layer, (byte)id,(byte)1,(short)0);
        }
      }
    }
    // Tests whether this unit's box overlaps board.board entry 0; on overlap, useResource runs in
    // mode 0.
    tryFollowUp(layer,id,this,3,0,board.board);
    if (type == 1 && MapLoader.getSlotData(layer, id, 3) > 0) {    // 计数器大于零时递减
      MapLoader.setSlotData(layer, id, 3, MapLoader.getSlotData(layer, id, 3) - 1);
      // Mode 1 fires a flash and a one-fifth-damage hit on every fifth tick; mode 2 only shows the
      // flash. For example, a counter of 11 drops to 10, and 10 % 5 == 0 fires.
      if (MapLoader.getSlotData(layer, id, 2) == 1) {
        if (MapLoader.getSlotData(layer, id, 3)%5 == 0) {
          board.miniMap.addEffect(getX(id),getY(id)-getBoxHeight(id),(short)210, (byte)0, (byte)0, false, "",(byte)0, (byte)0,(byte)2,(short)0);// 发射新的闪光
          useResource(layer, id, 2);    // 使用资源
        }
      } else if (MapLoader.getSlotData(layer, id, 2) == 2) {
        if (MapLoader.getSlotData(layer, id, 3)%5 == 0) {
          board.miniMap.addEffect(getX(id),getY(id)-getBoxHeight(id),(short)210, (byte)0, (byte)0, false, "",(byte)0, (byte)0,(byte)4,(short)0);
        }
      }
    }
    tryAttackNearby(layer, id, this);
    // computeAttack's result feeds applyAttack, and both results go to adjustMove with the unit's
    // box corners.
    int finalDmg = board.board.computeAttack(baseDmg, baseDef, 1, id, this);
    int finalDef = board.board.applyAttack(finalDmg, baseDef, 1, id, this);
    DrawUtil.adjustMove(this,id,getX(id)+getBoxLeft(id), getY(id)+getBoxTop(id), getX(id)+getBoxLeft(id)+getBoxWidth(id), getY(id)+getBoxTop(id)+getBoxHeight(id),finalDmg,finalDef,1,true);
  }

  void tryAttackNearby(int layer, int id, Actor target) {
    // No overlap test runs unless the target has health and actions and board.board's box has
    // nonzero width and height.
    if (target.getHealth(id) != 0 && target.getActions(id) != 0  &&
    board.board.getBoxWidth(0) != 0 && board.board.getBoxHeight(0) != 0) {
      if(MapLoader.overlapsBoxes(target,id,false, board.board,0,true))
      drainReserve(layer, id);
    }
  }

  void tryFollowUp(int layer, int id,Actor target, int layer2, int id2,
  Actor target2) {
  // Checks run in this order: the second actor must be alive and active, the first actor's box
  // must have nonzero size, and then the boxes must overlap.
  if (target2.getHealth(id2) != 0 && target2.getActions(id2) != 0) {
    if (target.getBoxWidth(id) != 0 && target.getBoxHeight(id) != 0) {
      if (MapLoader.overlapsBoxes(target2,id2,false, target,id,true)) {
        useResource(layer, id, 0);

        if (layer2 == 4) {
          short t = board.miniMap.getType(id2);

          if (t == 200) {
            if (t == 200) {
              MapLoader.getSlotData(3,0,14);
              target.getType(id); 
            }

            // Only a layer-4 second actor whose miniMap type is 200 gets its flag set.
            target2.setFlag(id2, true);
          }
        }
      }
    }
  }
}

  void chooseAction(int layer, int id) {
    short type = getType(id);
    // Units at or past the camera's right edge skip planning. Type 1 approaches, type 5 moves, and
    // any other type does nothing.
    if (getX(id) >= Camera.getRightEdge()) {return;}
    if (type == 1) {
      planApproach(layer, id);
    } else if (type == 5) {
      planMovement(layer, id);
    }
  }

  void planMovement(int layer, int id) {
    int sub = MapLoader.getSlotValue(layer, id, 0);
    // Table values 5–7, 2 and 4/9 get fixed responses at once, with a 50/50 split between codes 5
    // and 6 for value 2. When gameFlow is locked, only table value 3 gets a response.
    if (sub == 5 || sub == 6 || sub == 7) {
      MapLoader.applyAt(this, layer, id, 0);
      return;
    }
    if (sub == 2) {
      if (DrawUtil.randomBetween(0,100) < 50) {
        MapLoader.applyAt(this, layer, id, 5);
      } else {
        MapLoader.applyAt(this, layer, id, 6);
      }
      return;
    }
    if (sub == 4 || sub == 9) {
      MapLoader.applyAt(this, layer, id, 7);
      return;
    }
    if (board.gameFlow.isLocked()) {                  if(sub == 3){
      MapLoader.applyAt(this, layer, id, 0);      
    }
      return;
    }
    // The window is 60 wide, centred on the unit, and runs from 120 above it to 120 below it.
    // Inside it, 80% of rolls react depending on whether the reference is above or below.
    if (DrawUtil.inRect(board.board.getX(0),board.board.getY(0), getX(id)-30, getY(id)-120, 60, 240)) {
      if (DrawUtil.randomBetween(0,100) < 80) {
        if (board.board.getY(0) < getY(id)) {
          // Roughly 50% of rolls apply code 9, 30% move in direction 0 and 20% take a random
          // stance.
          int roll = DrawUtil.randomBetween(0,100);
          if (roll < 50) {
            MapLoader.applyAt(this, layer, id, 9);
          } else if (roll >= 50 && roll < 80) {
            MapLoader.applyWith(this, layer, id, 1, 0);
          } else {
            randomStance(layer, id, 80);
          }
        } else {
          int roll =DrawUtil.randomBetween(0,4);
          if (roll == 0) {
            MapLoader.applyAt(this, layer, id, 5);
          } else if (roll == 1) {
            MapLoader.applyAt(this, layer, id, 6);
          } else if (roll == 2) {
            MapLoader.applyAt(this, layer, id, 4);
          } else {
            randomStance(layer, id, 80);
          }
        }
      } else {
        randomStance(layer, id, 80);
      }
    } else if(DrawUtil.randomBetween(0,100)<50){
      moveTowardTarget(layer, id);
    } else {
      randomStance(layer, id, 80);
    }
  }

  void planApproach(int layer, int id) {
    int sub = MapLoader.getSlotValue(layer, id, 0);
    if (sub == 2) {
      MapLoader.applyAt(this, layer, id, 5);
      return;
    }
    if (sub == 5) {
      MapLoader.applyAt(this, layer, id, 4);
      return;
    }
    if (sub == 4 || sub == 3) {
      MapLoader.applyAt(this, layer, id, 0);
      return;
    }
    if (board.gameFlow.isLocked()) {
      return;
    }

    // When slot field 2 is 2 and its counter is still running, the unit is held at code 0 instead
    // of moving.
    if (MapLoader.getSlotData(layer, id, 2) == 2 &&                                                              MapLoader.getSlotData(layer, id, 3) > 0) {
      MapLoader.applyAt(this, layer, id, 0);
    } else {
      if (DrawUtil.inRect(board.board.getX(0),board.board.getY(0), getX(id)-30, getY(id)-160, 60, 344)) {
        if (DrawUtil.randomBetween(0,100) < 80) {
          if (board.board.getY(0) < getY(id)) {
            MapLoader.applyWith(this, layer, id, 2, 0);
          } else {
            MapLoader.applyWith(this, layer, id, 2, 1);
          }
        } else {
          randomStance(layer, id, 80);
        }
      } else if (DrawUtil.inRect(board.board.getX(0),board.board.getY(0), getX(id)-160, getY(id)-31, 320, 55)) {
        if (DrawUtil.randomBetween(0,100) < 80) {
          if (board.board.getX(0) < getX(id)) {
            MapLoader.applyWith(this, layer, id, 2, 2);
          } else {
            MapLoader.applyWith(this, layer, id, 2, 3);
          }
        } else {
          randomStance(layer, id, 80);
        }
      } else if (board.gameFlow.findTarget(layer, id, this)) {
        if (DrawUtil.randomBetween(0,100) < 80) {
          moveVertically(layer, id);
        } else {
          randomStance(layer, id, 80);
        }
      } else {
        randomStance(layer, id, 80);
      }
    }
  }

  // 按概率执行动作
  void randomStance(int layer, int id, int chance) {
    // With chance 80, about four rolls in five apply action 0 and the rest action 1. Each gets a
    // random direction byte.
    if (DrawUtil.randomBetween(0,100) < chance) {
      MapLoader.applyWith(this, layer, id, 0, (byte)DrawUtil.randomBetween(0,4));
    } else {
      MapLoader.applyWith(this, layer, id, 1, (byte)DrawUtil.randomBetween(0,4));
    }
  }

  // 朝向目标移动
  void moveTowardTarget(int layer, int id) {
    int dx = board.board.getX(0) - getX(id);
    int dy = board.board.getY(0) - getY(id);
    // This method only ever picks direction 0, 2 or 3. For example, dx=-5 and dy=20 give |dx|<|dy|
    // with dx negative and dy positive, so it picks 2. dx=30 and dy=-10 take the else branch with
    // dy negative, so it picks 0.
    if ((dx < 0 ? -dx : dx) < (dy < 0 ? -dy : dy)) {
      if (dx < 0) {
        if (dy < 0) {
          MapLoader.applyWith(this, layer, id, 1, 0);
        } else {
          MapLoader.applyWith(this, layer, id, 1, 2);
        }
      } else {
        if (dy < 0) {
          MapLoader.applyWith(this, layer, id, 1, 0);
        } else {
          MapLoader.applyWith(this, layer, id, 1, 3);
        }
      }
    } else {
      if (dy < 0) {
        MapLoader.applyWith(this, layer, id, 1, 0);
      } else {
        if (dx < 0) {
          MapLoader.applyWith(this, layer, id, 1, 2);
        } else {
          MapLoader.applyWith(this, layer, id, 1, 3);
        }
      }
    }
  }

  // 按坐标差朝向目标移动
  void moveVertically(int layer, int id) {
    int dx = board.board.getX(0) - getX(id);
    int dy = board.board.getY(0) - getY(id);
    // When the vertical gap is larger, dx's sign picks direction 2 or 3; otherwise dy's sign picks
    // 0 or 1. For example, dx=4 and dy=-50 give 3.
    if ((dx < 0 ? -dx : dx) < (dy < 0 ? -dy : dy)) {
      if (dx < 0) {
        MapLoader.applyWith(this, layer, id, 1, 2);
      } else {
        MapLoader.applyWith(this, layer, id, 1, 3);
      }
    } else {
      if (dy < 0) {
        MapLoader.applyWith(this, layer, id, 1, 0);
      } else {
        MapLoader.applyWith(this, layer, id, 1, 1);
      }
    }
  }
}
