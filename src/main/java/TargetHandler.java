/*
 * Reacts to a cell index by dispatching on the cell's kind code. It attempts a selection in the
 * shared battle state and, for most kinds, a build that marks the cell and adds a minimap slot.
 * handleCell runs this dispatch with source 0, then refreshes the cell. The lifecycle hooks do
 * nothing.
 */
import engine.core.data.BattleUtils;
import engine.sprite.Actor;
import engine.sprite.Camera;

public class TargetHandler extends Actor {
   private MainCanvas game;

   public TargetHandler(boolean flag, MainCanvas game) {
      super(flag);
      this.game = game;
   }

   public void onShow() {
   }

   public void onHide() {
   }

   public void onUpdate() {
   }

   void tryBuild(int source, int index) {
      // All three checks must hold: battle phase 0, the cell's code found by BattleUtils.indexOf,
      // and isEmpty returning 0.
      if(this.game.battle.getPhase() == 0 && BattleUtils.indexOf(0, 0, this.getCode(index)) != -1 && this.isEmpty(index) == 0) {
         this.markSeen(index, (byte)1);
         this.game.miniMap.addSlot(0, 0, (short)40, (byte)0, (byte)0, false, "null", (byte)source, (byte)index, (byte)9, (short)0);
      }

   }

   void trySelect(int source, int index) {
      // Together, the first two checks need no current selection (-1) and an index other than -1.
      if(this.game.battle.getSelected() != index && this.game.battle.getSelected() == -1 && !this.game.battle.isLocked() && MapLoader.overlapsBoxes(this.game.units, 0, true, this, index, true)) {
         this.game.battle.select(index);
         this.game.miniMap.addSlot(0, 0, (short)213, (byte)0, (byte)0, false, "null", (byte)source, (byte)index, (byte)0, (short)0);
      }

   }

   void handleTarget(int source, int index) {
      short kind = this.getKind(index);
      if(kind == 11) {
         this.trySelect(source, index);
         this.tryBuild(source, index);
      } else if(kind == 40) {
         if(this.getType(index) == 7) {
            this.trySelect(source, index);
         } else if(this.getType(index) == 11) {
            // Kind 40 with type 11 is not selected; it is repositioned to the panel's
            // camera-relative center instead.
            this.setPosition(index, Camera.getX() + GameMenu.centerX, MainCanvas.screenHeight - GameMenu.panelHeight + Camera.getY());
         }
      } else if(kind == 9) {
         this.trySelect(source, index);
         this.tryBuild(source, index);
      } else if(kind == 10) {
         this.trySelect(source, index);
         this.tryBuild(source, index);
      } else if(kind == 21) {
         this.trySelect(source, index);
         this.tryBuild(source, index);
      }

   }

   public void handleCell(int index) {
      this.handleTarget(0, index);
      // Refresh runs after every dispatch, even when no branch changed anything.
      this.refreshCell(index);
   }

   public void onSelect(int index) {
   }
}
