/*
 * Runs an online screen as a state machine. The static state chooses what paint draws, what
 * handleKey does, and what run does. changeState sets the state and starts a new thread on run, so
 * connecting and score upload block that thread while paint shows a waiting message. pendingAction
 * remembers the user's request across the connect step: after a connection succeeds (state 2), a
 * key press sends it to state 4 or 5 to start the online service, or to state 9 to upload the
 * score. The upload sets state 7 or 8 and stores the server text in message, which the game's text
 * box shows.
 */
import engine.net.api.NetCallback;
import engine.net.api.NetClient;
import javax.microedition.lcdui.Graphics;

public class NetworkScreen implements Runnable {
   GameCanvas game;
   private final byte btnOk = 1;
   private final byte btnBack = 2;
   private final byte btnYes = 3;
   private final byte btnNo = 4;
   private final byte btnRetry = 5;
   private final byte btnNone = 0;
   /**
    * Indexed by the button codes 1 to 5; index 0 is empty and drawButtons never draws it.
    */
   private String[] labels;
   private int width;
   private int height;
   boolean alignLeft;
   /**
    * Static, so every instance and the worker threads read and write the same screen state.
    */
   public static byte state;
   private final byte codeNone = 0;
   private final byte codeOk = 1;
   private final byte codeBack = 2;
   private final byte codeYes = 3;
   public final byte codeNo = 4;
   public final byte codeRetry = 5;
   private final byte codeSecond = 7;
   private final byte codeThird = 8;
   private final byte codeFourth = 9;
   public final byte codeFifth = 10;
   // 1 and 2 start the online service once connected, 3 submits the score
   private static int pendingAction = 0;
   private final byte modeA = 1;
   private final byte modeB = 2;
   private final byte modeC = 3;
   private int score;
   private String message;
   public boolean busy;
   NetCallback netCallback;

   static {
      state = 0;
   }

   public NetworkScreen(GameCanvas game) {
      this.labels = new String[]{"", "确定", "返回", "是", "否", "重试"};
      this.alignLeft = true;
      this.score = 0;
      this.message = "";
      this.busy = false;
      // The callback reads the game at call time, so assigning it after the callback is created
      // still works; a new game starts only when the result is "0".
      this.netCallback = new NetCallback() {
         public void onResult(String result) {
            if(result.equals("0")) {
               NetworkScreen.this.game.menu.startNewGame();
            }

         }
      };
      this.game = game;
   }

   /**
    * Resets the state to 0, so the next paint shows the connect prompt.
    */
   public void setup(String title, int id, String key, String value, String note, int optionA, int optionB, int width, int height, boolean alignLeft) {
      NetClient.init(id, key, value);
      NetClient.setOptions(optionA, optionB);
      this.width = width;
      this.height = height;
      this.alignLeft = alignLeft;
      state = 0;
   }

   /**
    * Returns true at once when already connected; otherwise it connects, and any exception from
    * connect yields false.
    */
   public boolean checkNetwork() {
      boolean connected = false;
      if(!NetClient.isConnected()) {
         System.out.println("111111111111111111111111112222222222222222222222222222");

         try {
            NetClient.connect();
         } catch (Exception e) {
            return false;
         }

         connected = NetClient.isConnected();
         System.out.println("33333333333333333333333" + connected);
      } else {
         connected = true;
      }

      return connected;
   }

   public void setScore(int score) {
      this.score = score;
   }

   private int getScore() {
      return this.score;
   }

   /**
    * Uses the session path and closes the session when one exists, and a plain submit otherwise.
    * Either way, a first element of "0" means state 7 and anything else means state 8. Element 1
    * is always returned as the message.
    */
   public String fetchMessage() {
      String result;
      if(NetClient.hasSession()) {
         String[] response = NetClient.submitWithSession(this.getScore());
         NetClient.endSession();
         if("0".equals(response[0])) {
            result = response[1];
            state = 7;
         } else {
            result = response[1];
            state = 8;
         }
      } else {
         String[] response = NetClient.submit(this.getScore());
         if("0".equals(response[0])) {
            result = response[1];
            state = 7;
         } else {
            result = response[1];
            state = 8;
         }
      }

      return result;
   }

   /**
    * Clears the screen to black and sets white as the default text colour.
    */
   public void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, this.width, this.height);
      g.setColor(16777215);
      switch(state) {
      case 0:
         this.paintNetPrompt(g);
         break;
      case 1:
         this.paintConnecting(g);
         break;
      case 2:
         this.paintConnected(g);
         break;
      // State 3 draws the failure screen and then reaches the shared break, so states 4 to 6 and
      // unknown values show only the black background.
      case 3:
         this.paintConnectFailed(g);
      case 4:
      case 5:
      case 6:
      default:
         break;
      case 7:
         this.paintSubmit(g);
         break;
      case 8:
         this.paintRetry(g);
         break;
      case 9:
         this.paintSaving(g);
         break;
      case 10:
         this.paintScorePrompt(g);
      }

   }

   private void paintSubmit(Graphics g) {
      // The text is loaded only when the box asks for it; run clears the box after storing a new
      // message, so the next paint picks it up.
      if(this.game.textBox.needsText()) {
         this.game.textBox.setText(this.message, 120, GameCanvas.screenHeight, false, 50, 16777215);
      }

      // Centres the box, which is 120 pixels wide: on a 240-pixel screen, x is 120 − 60 = 60.
      this.game.textBox.paint(g, (GameCanvas.screenWidth >> 1) - 60, 20);
      this.drawButtons(g, btnNone, btnBack, 16777215);
   }

   private void paintRetry(Graphics g) {
      if(this.game.textBox.needsText()) {
         this.game.textBox.setText(this.message, 120, GameCanvas.screenHeight, false, 50, 16777215);
      }

      this.game.textBox.paint(g, (GameCanvas.screenWidth >> 1) - 60, 20);
      this.drawButtons(g, btnNone, btnBack, 16777215);
   }

   private void paintSaving(Graphics g) {
      this.drawMultiline(g, "积分上传中请稍等", this.width / 2, this.height / 3, 17, false, 16777215);
   }

   private void paintScorePrompt(Graphics g) {
      // Anchor 33 is bottom and horizontal centre; the four lines sit 20 pixels apart, the first
      // 50 pixels above the screen's middle.
      g.drawString("您当前的积分为:" + this.getScore() + "分", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 50, 33);
      g.drawString("是否提交成绩?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 20 - 50, 33);
      g.drawString("选择 是 提交成绩", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 40 - 50, 33);
      g.drawString("选择 否 返回", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 60 - 50, 33);
      this.drawButtons(g, btnOk, btnBack, 16777215);
   }

   private void paintConnectFailed(Graphics g) {
      this.drawMultiline(g, "联网失败，服务器已关", this.width / 2, this.height / 3, 17, false, 16777215);
      this.drawMultiline(g, "闭或联网失败，按确定", this.width / 2, this.height / 3 + 30, 17, false, 16777215);
      this.drawMultiline(g, "重新尝试联网。", this.width / 2, this.height / 3 + 60, 17, true, 16777215);
      this.drawButtons(g, btnOk, btnBack, 16777215);
   }

   private void paintConnected(Graphics g) {
      g.setColor(16777215);
      g.drawString("联网成功", this.width / 2, this.height / 3, 17);
      this.drawButtons(g, btnOk, btnNone, 16777215);
   }

   private void paintConnecting(Graphics g) {
      this.drawMultiline(g, "联网中请稍等", this.width / 2, this.height / 3, 17, true, 16777215);
   }

   public void paintNetPrompt(Graphics g) {
      this.drawMultiline(g, "需要联网才能使用互动", this.width / 2, this.height / 3, 17, false, 16777215);
      this.drawMultiline(g, "功能，是否立刻联网？", this.width / 2, this.height / 3 + 30, 17, true, 16777215);
      this.drawButtons(g, btnYes, btnNo, 16777215);
   }

   /**
    * Runs on the thread started by changeState. Only states 1, 4, 5 and 9 do work here; any other
    * state ends the thread at once.
    */
   public void run() {
      switch(state) {
      case 1:
         // Repaints before the blocking connect, so the connecting message is shown while it runs.
         this.game.repaint();
         if(this.checkNetwork()) {
            state = 2;
         } else {
            state = 3;
         }
         break;
      // Sets the menu state to 3 both before starting and on failure. When offline, it records
      // request 1 and returns to the prompt, so state 2 can resume it after connecting.
      case 4:
         if(NetClient.isConnected()) {
            try {
               this.game.menu.state = 3;
               NetClient.start(this.game.midlet);
            } catch (Exception e) {
               this.game.menu.state = 3;
            }
         } else {
            pendingAction = 1;
            state = 0;
         }
         break;
      case 5:
         if(NetClient.isConnected()) {
            try {
               this.game.menu.state = 3;
               NetClient.startWithCallback(this.game.midlet, this.netCallback);
            } catch (Exception e) {
               this.game.menu.state = 3;
            }
         } else {
            pendingAction = 2;
            state = 0;
         }
         break;
      // After fetchMessage has set state 7 or 8, it clears the text box so the new message is
      // loaded. Offline, it returns to the prompt with request 3 still pending.
      case 9:
         if(NetClient.isConnected()) {
            this.message = this.fetchMessage();
            this.game.textBox.clear();
         } else {
            this.game.textBox.clear();
            state = 0;
         }
      }

   }

   /**
    * The primary label goes bottom-left (anchor 36) and the other bottom-right (anchor 40), each 5
    * pixels from the edges; alignLeft false swaps the corners.
    */
   private void drawAligned(Graphics g, String text, boolean primary, int color) {
      g.setColor(color);
      if(this.alignLeft) {
         if(primary) {
            g.drawString(text, 5, this.height - 5, 36);
         } else {
            g.drawString(text, this.width - 5, this.height - 5, 40);
         }
      } else if(primary) {
         g.drawString(text, this.width - 5, this.height - 5, 40);
      } else {
         g.drawString(text, 5, this.height - 5, 36);
      }

   }

   /**
    * Keys -6 and -7 are the only codes acted on. In states 2 and 3 they count only while isIdle is
    * true, so a press during a running connect or upload is ignored.
    */
   public void handleKey(int keyCode) {
      switch(state) {
      case 0:
         // Key -7 returns to the score prompt when an upload is pending and sets the menu state to
         // 3 otherwise.
         if(keyCode == -6) {
            this.changeState((byte)1);
         } else if(keyCode == -7) {
            if(pendingAction == 3) {
               state = 10;
            } else {
               this.game.menu.state = 3;
            }
         }
         break;
      // Routes the pending request to the matching worker state; with no request, it sets the menu
      // state to 3.
      case 2:
         if(this.isIdle() && keyCode == -6) {
            if(pendingAction == 1) {
               pendingAction = 1;
               this.changeState((byte)4);
            } else if(pendingAction == 2) {
               pendingAction = 2;
               this.changeState((byte)5);
            } else if(pendingAction == 3) {
               pendingAction = 3;
               this.changeState((byte)9);
            } else {
               this.game.menu.state = 3;
            }
         }
         break;
      case 3:
         if(this.isIdle()) {
            // Key -6 connects again on the worker thread, through state 1 like the first try.
            if(keyCode == -6) {
               this.changeState((byte)1);
            } else if(keyCode == -7) {
               if(pendingAction == 3) {
                  state = 10;
               } else {
                  this.game.menu.state = 3;
               }
            }
         }
         break;
      case 5:
      case 6:
      default:
         break;
      case 7:
         if(keyCode == -7) {
            this.game.textBox.clear();
            GameCanvas.changeScreen(GameCanvas.SCREEN_MENU);
         }
         break;
      case 8:
         if(keyCode == -7) {
            state = 10;
         }
         break;
      // Key -6 records the upload request and starts it; key -7 clears the text box and changes to
      // screen 2, the same exit state 7 uses.
      case 10:
         if(keyCode == -6) {
            pendingAction = 3;
            this.changeState((byte)9);
         } else if(keyCode == -7) {
            this.game.textBox.clear();
            GameCanvas.changeScreen(GameCanvas.SCREEN_MENU);
         }
      }

   }

   /**
    * Each call starts a new thread, even for states that run ignores.
    */
   public void changeState(byte newState) {
      state = newState;
      (new Thread(this)).start();
   }

   /**
    * A code of 0 leaves that corner empty, so screens can show a single button.
    */
   private void drawButtons(Graphics g, byte first, byte second, int color) {
      if(first != 0) {
         this.drawAligned(g, this.labels[first], true, color);
      }

      if(second != 0) {
         this.drawAligned(g, this.labels[second], false, color);
      }

   }

   /**
    * With showHint set, a fixed hint line is drawn 30 pixels below the text, using the same
    * anchor.
    */
   private void drawMultiline(Graphics g, String text, int x, int y, int anchor, boolean showHint, int color) {
      g.setColor(color);
      g.drawString(text, x, y, anchor);
      if(showHint) {
         g.drawString("请使用cmwap联网", x, y + 30, anchor);
      }

   }

   /**
    * States 1 and 9 are the ones whose run work blocks on the network.
    */
   public boolean isIdle() {
      return state != 1 && state != 9;
   }
}
