/*
 * Resolves one attack step for an actor against the scene's entity slots, and rolls item drops
 * when a target dies. handleInput runs updateUnits and then finishUpdate. updateUnits advances the
 * actor's counter and scans up to 100 entity slots for the first live target of type 1, 2 or 3
 * that GameRules.canHit allows. It deals damage to that target's stat 0 and spawns effects. If the
 * hit drops stat 0 to zero, rollDrops rolls the target's drop table and spawns the chosen items
 * at its position.
 */
import app.engine.data.util.BitUtil;
import app.engine.save.BattleState;
import engine.sprite.Actor;

public class GameScene extends Actor {
   /**
    * Shared canvas whose entities, stats and effects tables are read and written by slot index in
    * both methods below.
    */
   private GameCanvas game;

   public GameScene(boolean drawn, GameCanvas game) {
      super(drawn);
      this.game = game;
   }

   public void onEnter() {
   }

   public void onExit() {
   }

   public void onReset() {
   }

   /**
    * Always passes mode 2, and passes the key code as the actor index; finishUpdate runs only
    * after the whole target scan is done.
    */
   public void onTurn(int index) {
      this.updateUnits(2, index);
      this.animate(index);
   }

   public void onSelect(int index) {
   }

   void updateUnits(int mode, int actor) {
      int hits = 0;
      int kills = 0;
      // The counter is stored as a byte, so repeated calls past 127 wrap to negative values; above
      // 120 the actor is marked finished and the scan below hits nothing.
      this.setCounter(actor, (byte)(this.getCounter(actor) + 1));
      if(this.getCounter(actor) > 120) {
         this.setFinished(actor, true);
      } else if(this.getCounter(actor) == 100) {
      }

      // Checking isFinished on every pass, together with setFinished after a hit, means at most
      // one target is hit per call.
      for(int target = 0; target < 100; ++target) {
         if(!this.game.entities.isDead(target) && !this.isFinished(actor)) {
            short type = this.game.entities.getType(target);
            // Only entity types 1, 2 and 3 can be hit, and GameRules.canHit has the final say.
            if((type == 1 || type == 2 || type == 3) && GameRules.canHit(this.game.entities, target, true, this, actor, true)) {
               // random point inside the target's bounding box
               int hitX = RandomUtil.range(this.game.entities.getX(target) + this.game.entities.getOffsetX(target), this.game.entities.getX(target) + this.game.entities.getOffsetX(target) + this.game.entities.getWidth(target));
               int hitY = RandomUtil.range(this.game.entities.getY(target) + this.game.entities.getOffsetY(target), this.game.entities.getY(target) + this.game.entities.getOffsetY(target) + this.game.entities.getHeight(target));
               int health = this.game.stats.getStat(target, 0);
               // a third of stat 1, but never more than the current value of stat 0
               int damage;
               if(health <= this.game.stats.getStat(target, 1) / 3) {
                  damage = this.game.stats.getStat(target, 0);
               } else {
                  damage = this.game.stats.getStat(target, 1) / 3;
               }

               // Example: with stat 1 = 90 and stat 0 = 50, damage is 30 and remaining is 20; with
               // stat 0 = 20, damage is 20 and remaining is 0, so the target dies.
               int remaining = health - damage;
               // Death clamps stat 0 to zero, rolls drops of kind 1 unless drops are disabled,
               // marks the slot dead, and spawns effect 207 at the target's own position.
               if(remaining <= 0) {
                  remaining = 0;
                  if(!this.game.stats.isDropDisabled()) {
                     this.rollDrops(1, target);
                  }

                  this.game.entities.setDead(target, true);
                  this.game.effects.spawn(this.game.entities.getX(target), this.game.entities.getY(target), (short)207, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0, (short)0);
               }

               // This effect uses the random point inside the bounding box; the death effect above
               // uses the target's x and y.
               this.game.effects.spawn(hitX, hitY, (short)210, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)1, (short)0);
               this.game.stats.addDamageNumber(damage, 0, target, 1);
               this.game.stats.setStat(target, 0, remaining);
               this.setFinished(actor, true);
               GameRules.setTimer(1, target, 1, 40);
            }
         }
      }

   }

   /**
    * Two independent rolls each choose at most one entry from the target's weighted drop table, so
    * a kill spawns zero, one or two items, possibly the same item twice.
    */
   void rollDrops(int kind, int target) {
      int entryCount = GameRules.getDropCount(kind, target);
      int x = this.game.entities.getX(target);
      int y = this.game.entities.getY(target);
      int dropped = 0;
      // A roll that is at or above the sum of all weights selects no entry.
      int firstRoll = RandomUtil.range(0, 100);
      int secondRoll = RandomUtil.range(0, 100);
      int threshold = 0;
      // Under this save and flag condition, the first roll is forced to 50 for type 1 targets, so
      // the entry covering 50 always drops.
      if(BattleState.count() > 0 && this.game.entities.getType(target) == 1 && BattleState.kindAt(0) == 6 && this.game.stats.inventory.getFlag(29) == 0) {
         firstRoll = 50;
      }

      // entries from 7 on hold an item (column 0) and its weight (column 1); each roll picks one entry
      for(int entry = 7; entry < entryCount; ++entry) {
         // Example: weights 30 and 20 for entries 7 and 8 give ranges 0 to 29 and 30 to 49; a roll
         // of 35 selects entry 8.
         if(firstRoll >= threshold && firstRoll < threshold + GameRules.getDropEntry(kind, target, entry, 1)) {
            int itemId = GameRules.getDropEntry(kind, target, entry, 0);
            this.game.effects.spawn(x, y, (short)214, (byte)0, (byte)0, RandomUtil.range(0, 2) != 0, "null", (byte)0, (byte)itemId, (byte)BitUtil.extract(itemId, 4), (short)(byte)RandomUtil.range(3, 10));
         }

         // The second roll tests the same range, so both rolls can match the same entry in one
         // pass.
         if(secondRoll >= threshold && secondRoll < threshold + GameRules.getDropEntry(kind, target, entry, 1)) {
            int itemId = GameRules.getDropEntry(kind, target, entry, 0);
            this.game.effects.spawn(x, y, (short)214, (byte)0, (byte)0, RandomUtil.range(0, 2) != 0, "null", (byte)0, (byte)itemId, (byte)BitUtil.extract(itemId, 4), (short)(byte)RandomUtil.range(3, 10));
         }

         // The threshold must grow only after both tests, so each entry's range starts where the
         // previous one ended.
         threshold += GameRules.getDropEntry(kind, target, entry, 1);
      }

   }
}
