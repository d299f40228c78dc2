/*
 * Drives a score upload screen through the static state: 4 asks whether to submit, 3 means an
 * upload is running on a worker thread, 1 shows success and 2 shows failure. handleKey moves
 * between states; startInState sets the state and starts run, which calls ScoreUploader and then
 * clears the shared textBox so that the next paint rebuilds the panel text with the result.
 * configure must run before paint, because paint relies on the stored size and key side.
 */
import engine.net.score.ScoreUploader;
import javax.microedition.lcdui.Graphics;

public class UploadResultScreen implements Runnable {
    GameCanvas game;
    /**
     * These values index labels; 0 is the empty entry, and drawSoftKeys skips it.
     */
    private final byte labelOk = 1;
    private final byte labelBack = 2;
    private final byte labelEmpty = 0;
    private final byte labelConfirm = 1;
    private final byte labelReturn = 2;
    private final byte labelYes = 3;
    public final byte labelNo = 4;
    private String[] labels = new String[]{"", "\u786e\u5b9a", "\u8fd4\u56de", "\u662f", "\u5426", "\u91cd\u8bd5"};
    private int screenWidth;
    private int screenHeight;
    boolean confirmOnLeft = true;
    /**
     * Static and written from the upload thread; state 3 has no panel, so paint shows only the
     * background while an upload runs.
     */
    public static byte state = 0;
    private int score = 0;
    private String resultText = "";

    public UploadResultScreen(GameCanvas game) {
        this.game = game;
    }

    public void configure(String title, int gameId, String baseUrl,
            String ruleRegx, String packetParam, int matchNum,
            int playerNum, int w, int h, boolean confirmOnLeft) {
        ScoreUploader.init(gameId, baseUrl, ruleRegx);
        this.screenWidth = w;
        this.screenHeight = h;
        this.confirmOnLeft = confirmOnLeft;
    }

    public void setScore(int score) {
        this.score = score;
    }

    private int getScore() {
        return this.score;
    }

    /**
     * Blocks on ScoreUploader.upload and sets state before returning, so the next paint switches
     * to the matching panel.
     */
    public String uploadScore() {
        String res = "";
        if (ScoreUploader.upload(this.getScore())) {
            res = "    \u4e0a\u4f20\u6210\u529f";
            state = 1;
            System.out.println("\u4e0a\u4f20\u6210\u529f..");
        } else {
            res = "    \u4e0a\u4f20\u5931\u8d25";
            state = 2;
        }
        return res;
    }

    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(0xFFFFFF);
        switch (state) {
            case 1: {
                this.drawScorePanel(g);
                break;
            }
            case 2: {
                this.drawFailurePanel(g);
                break;
            }
            case 4: {
                this.drawSubmitPrompt(g);
                break;
            }
        }
    }

    private void drawScorePanel(Graphics g) {
        // The text is built only while the box is empty, so it is composed once; run's clear
        // forces a rebuild after an upload.
        if (this.game.textBox.isEmpty()) {
            this.game.textBox.setText("\u60a8\u5f53\u524d\u7684\u79ef\u5206\u4e3a:" + this.getScore() + "\u5206" + this.resultText, 120, GameCanvas.screenHeight, false, 50, 0xFFFFFF);
        }
        this.game.textBox.draw(g, (GameCanvas.screenWidth >> 1) - 60, 20);
        this.drawSoftKeys(g, labelEmpty, labelBack, 0xFFFFFF);
    }

    private void drawFailurePanel(Graphics g) {
        if (this.game.textBox.isEmpty()) {
            this.game.textBox.setText(this.resultText + "\u3002", 120, GameCanvas.screenHeight, false, 50, 0xFFFFFF);
        }
        this.game.textBox.draw(g, (GameCanvas.screenWidth >> 1) - 40, 20);
        this.drawSoftKeys(g, labelEmpty, labelBack, 0xFFFFFF);
    }

    private void drawSubmitPrompt(Graphics g) {
        g.drawString("\u60a8\u5f53\u524d\u7684\u79ef\u5206\u4e3a:" + this.getScore() + "\u5206", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 50, 33);
        g.drawString("\u662f\u5426\u63d0\u4ea4\u6210\u7ee9?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 20 - 50, 33);
        g.drawString("\u9009\u62e9 \u662f \u63d0\u4ea4\u6210\u7ee9", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 40 - 50, 33);
        g.drawString("\u9009\u62e9 \u5426 \u8fd4\u56de", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 60 - 50, 33);
        this.drawSoftKeys(g, labelOk, labelBack, 0xFFFFFF);
    }

    public void run() {
        // state 3 means an upload was requested
        if (state == 3) {
            this.resultText = this.uploadScore();
            // Clearing after resultText is set makes the next panel include the upload message.
            this.game.textBox.clear();
        }
    }

    /**
     * The isLeft flag is swapped into the opposite corner when confirmOnLeft is false, matching
     * devices with mirrored soft keys.
     */
    private void drawSoftKey(Graphics g, String text, boolean isLeft, int color) {
        g.setColor(color);
        if (this.confirmOnLeft) {
            if (isLeft) {
                g.drawString(text, 5, this.screenHeight - 5, 36);
            } else {
                g.drawString(text, this.screenWidth - 5, this.screenHeight - 5, 40);
            }
        } else if (isLeft) {
            g.drawString(text, this.screenWidth - 5, this.screenHeight - 5, 40);
        } else {
            g.drawString(text, 5, this.screenHeight - 5, 36);
        }
    }

    public void handleKey(int key) {
        switch (state) {
            case 1: {
                if (key != -7) {
                    break;
                }
                this.game.textBox.clear();
                GameCanvas.changeScreen(GameCanvas.SCREEN_MENU);
                break;
            }
            case 2: {
                if (key != -7) {
                    break;
                }
                // Backing out of a failure returns to the submit prompt so that the upload can be
                // retried.
                state = 4;
                break;
            }
            case 4: {
                if (key == -6) {
                    // State becomes 3 before the thread starts, so further presses fall through
                    // the switch until the upload finishes.
                    this.startInState((byte) 3);
                    break;
                }
                if (key != -7) {
                    break;
                }
                this.game.textBox.clear();
                GameCanvas.changeScreen(GameCanvas.SCREEN_MENU);
            }
        }
    }

    public void startInState(byte newState) {
        UploadResultScreen.state = newState;
        new Thread(this).start();
    }

    /**
     * Each id is an index into labels; an id of 0 draws nothing on that side.
     */
    private void drawSoftKeys(Graphics g, byte leftKeyId, byte rightKeyId, int color) {
        if (leftKeyId != 0) {
            this.drawSoftKey(g, this.labels[leftKeyId], true, color);
        }
        if (rightKeyId != 0) {
            this.drawSoftKey(g, this.labels[rightKeyId], false, color);
        }
    }
}
