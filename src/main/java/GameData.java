import javax.microedition.lcdui.Graphics;

/**
 * The game's state: what the player has and where play stands, and the menu's settings pages.
 */
public class GameData {
    /** Set by the menu: the next play screen starts from the saved game. */
    static boolean loadFromSave;

    private final GameCanvas game;

    public GameData(GameCanvas game) {
        this.game = game;
    }

    /** The sound panel (menu state 4): the left soft key turns sound on and off. */
    public void drawPanel(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0xffffff);
        g.drawString("\u58f0\u97f3\u8bbe\u7f6e", GameCanvas.screenWidth / 2, 10, Graphics.HCENTER | Graphics.TOP);
        g.drawString(GameCanvas.soundOn ? "\u58f0\u97f3: \u5f00" : "\u58f0\u97f3: \u5173",
                GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.BASELINE);
        GameCanvas.drawSoftKeys(g, (byte)0, (byte)1, 0xffffff);
    }

    /** The help text (menu state 5), paged with 2 and 8. */
    public void drawRanking(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0xffffff);
        g.drawString("\u6e38\u620f\u5e2e\u52a9", GameCanvas.screenWidth / 2, 10, Graphics.HCENTER | Graphics.TOP);
        if (game.textPager.isEmpty()) {
            game.textPager.setText("2/4/6/8\u6216\u65b9\u5411\u952e:\u884c\u8d70#r\u540c\u4e00\u65b9\u5411\u8fde\u6309\u4e24\u6b21:\u51b2\u523a#r"
                    + "5:\u653b\u51fb,\u6309\u4f4f\u8fde\u51fb#r1/3:\u6280\u80fd#r7:\u6316\u6398#r"
                    + "\u51b2\u523a\u3001\u653b\u51fb\u548c\u6280\u80fd\u6d88\u8017\u4f53\u529b,\u4f11\u606f\u65f6\u6062\u590d\u3002",
                    GameCanvas.screenWidth - 16, GameCanvas.screenHeight - 30 - GameCanvas.font.getHeight() - 10, false, 0, 0xffffff);
        }
        game.textPager.draw(g, 8, 10 + GameCanvas.font.getHeight());
        if (game.textPager.getPageCount() > 1) {
            g.drawString(game.textPager.getCurrentPage() + " / " + game.textPager.getPageCount(),
                    GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 25, Graphics.HCENTER | Graphics.TOP);
        }
        GameCanvas.drawSoftKeys(g, (byte)-1, (byte)1, 0xffffff);
    }
}
