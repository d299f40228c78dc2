import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas: runs the game loop (about 15 frames a second), hands key presses to the
 * current screen and switches screens (2 menu, 3 play).
 */
public class GameCanvas extends Canvas implements Runnable {
    public static final byte SCREEN_MENU = 2;
    public static final byte SCREEN_PLAY = 3;
    private static final String[] SOFT_KEY_LABELS = {"\u786e\u5b9a", "\u8fd4\u56de", "\u662f", "\u5426"};

    static GameCanvas instance;
    public static int screenWidth;
    public static int screenHeight;
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static Random random = new Random();
    public static boolean soundOn = true;

    CMidlet midlet;
    GameData gameData;
    TextPager textPager = new TextPager();
    TextPager textBox = new TextPager();
    NetworkScreen listScreen;
    MenuScreen menu;
    /** The menu's online and more-games entries show; application property Full-Menu: true. */
    boolean fullMenu;
    boolean showIntro = true;
    byte screen;
    private volatile boolean running = true;

    public GameCanvas(CMidlet midlet) {
        instance = this;
        this.midlet = midlet;
        fullMenu = "true".equals(midlet.getAppProperty("Full-Menu"));
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        gameData = new GameData(this);
        listScreen = new NetworkScreen(this);
        listScreen.setup("", 0, "", "", "", 0, 0, screenWidth, screenHeight, true);
        changeScreen(SCREEN_MENU);
        new Thread(this).start();
    }

    /** Leaves the current screen for screen s (2 menu, 3 play). */
    public static void changeScreen(byte s) {
        GameCanvas game = instance;
        if (game.menu != null && s != SCREEN_MENU) {
            game.menu.release();
            game.menu = null;
        }
        if (s == SCREEN_MENU) {
            game.menu = new MenuScreen();
            game.menu.init(game, game.midlet);
        }
        game.screen = s;
    }

    /** The menu's name for changeScreen. */
    public static void changeState(byte s) {
        changeScreen(s);
    }

    /** Soft key labels at the bottom corners; -1 leaves a corner empty. */
    public static void drawSoftKeys(Graphics g, byte left, byte right, int color) {
        g.setColor(color);
        if (left >= 0) {
            g.drawString(SOFT_KEY_LABELS[left], 2, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (right >= 0) {
            g.drawString(SOFT_KEY_LABELS[right], screenWidth - 2, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            long left = 66 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 0 ? left : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void stop() {
        running = false;
    }

    protected void paint(Graphics g) {
        g.setFont(font);
        if (screen == SCREEN_MENU) {
            menu.paint(g);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }
    }

    /** The arrow keys and fire reach the screens as their game actions (1, 6, 2, 5, 8). */
    private int gameKey(int keyCode) {
        return keyCode <= -1 && keyCode >= -5 ? getGameAction(keyCode) : keyCode;
    }

    protected void keyPressed(int keyCode) {
        if (screen == SCREEN_MENU) {
            menu.onKey(gameKey(keyCode));
        }
    }

    protected void keyReleased(int keyCode) {
        if (screen == SCREEN_MENU) {
            menu.onKeyRelease(gameKey(keyCode));
        }
    }
}
