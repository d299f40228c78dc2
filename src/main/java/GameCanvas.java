import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.engine.save.BattleState;
import engine.map.Camera;
import engine.sprite.Actor;

/**
 * The game's canvas: runs the game loop (about 15 frames a second), hands key presses to the
 * current screen and switches screens (2 menu, 3 play). Play runs the actor tables over the
 * area's tile map: each tick every table takes its turn, the camera follows the hero, and the
 * frame draws the map, the actors by y with their bars (MapView), and the HUD.
 */
public class GameCanvas extends Canvas implements Runnable {
    public static final byte SCREEN_MENU = 2;
    public static final byte SCREEN_PLAY = 3;
    /** The game has ended: NetworkScreen's score prompt. */
    public static final byte SCREEN_END = 10;
    private static final String[] SOFT_KEY_LABELS = {"\u786e\u5b9a", "\u8fd4\u56de", "\u662f", "\u5426"};

    static GameCanvas instance;
    public static int screenWidth;
    public static int screenHeight;
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static Random random = new Random();
    public static boolean soundOn = true;
    /** The play view's size, and how world units scale to pixels. */
    public static int width;
    public static int height;
    public static int scale = 1;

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

    // the play screen: one game state and one table per category, each under its callers' names
    GameData state, session, stats;
    BattleScene hero, heroes;
    MonsterAi enemies, monsters, npcs, entities;
    GameUnit props;
    GameScene traps;
    PieceMoves effects, sprites, units;
    ScriptRunner scenes;
    MapView overlay;
    Camera camera = new Camera();
    Actor[] tables;
    private int shakeTicks;
    /** Pixels a tick the camera moves after what it follows. */
    static final int PAN_STEP = 12;
    /** The play view, drawn mirrored while a scene asks for it. */
    private Image mirror;
    private volatile boolean running = true;

    public GameCanvas(CMidlet midlet) {
        instance = this;
        this.midlet = midlet;
        fullMenu = "true".equals(midlet.getAppProperty("Full-Menu"));
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        width = screenWidth;
        height = screenHeight;
        gameData = new GameData(this);
        listScreen = new NetworkScreen(this);
        listScreen.setup("", 0, "", "", "", 0, 0, screenWidth, screenHeight, true);
        changeScreen(SCREEN_MENU);
        new Thread(this).start();
    }

    /** Leaves the current screen for screen s (2 menu, 3 play). */
    public static void changeScreen(byte s) {
        GameCanvas game = instance;
        synchronized (game) {
            if (game.menu != null && s != SCREEN_MENU) {
                game.menu.release();
                game.menu = null;
            }
            if (s == SCREEN_MENU) {
                game.menu = new MenuScreen();
                game.menu.init(game, game.midlet);
            } else if (s == SCREEN_PLAY) {
                game.startPlay();
            }
            game.screen = s;
        }
    }

    /** The area a new game starts in. */
    static final int FIRST_AREA = 17;

    /**
     * A new game (the state, the tables, the first area's map and its actors, its opening
     * scene), or the saved game when the menu set GameData.loadFromSave.
     */
    void startPlay() {
        gameData = state = session = stats = new GameData(this);
        BattleState.reset();
        MapLoader.setup(5);
        props = new GameUnit(true, this);
        props.setLayer(20, (byte) 0);
        monsters = enemies = npcs = entities = new MonsterAi(true, this);
        monsters.setLayer(100, (byte) 1);
        traps = new GameScene(true, this);
        traps.setLayer(10, (byte) 2);
        hero = heroes = new BattleScene(this);
        effects = sprites = units = new PieceMoves(true, this);
        effects.setLayer(120, (byte) 4);
        tables = new Actor[] {props, monsters, traps, hero, effects};
        for (int c = 0; c < tables.length; c++) {
            MapLoader.setSlotCount(c, tables[c].capacity);
        }
        scenes = new ScriptRunner(this);
        overlay = new MapView(0, 0, screenWidth, screenHeight, this);
        if (GameData.loadFromSave) {
            try {
                gameData.load();
            } catch (Exception e) {
                throw new RuntimeException("saved game: " + e);
            }
        } else {
            enterArea(FIRST_AREA);
        }
        hero.initBuffers();
        hero.reset();
        for (int c = 0; c < tables.length; c++) {
            tables[c].onEnter();
        }
        if (!GameData.loadFromSave) {
            scenes.runAndWait("map" + gameData.getArea(), "start");
        }
    }

    /** Play ends: the score prompt, with the kill score. */
    void endGame() {
        for (int c = 0; c < tables.length; c++) {
            tables[c].onExit();
        }
        listScreen.setScore(monsters.score);
        NetworkScreen.state = 10;
        screen = SCREEN_END;
    }

    /**
     * Loads area number area: its map, and its actors from the map's actor lines
     * "CATEGORY X Y KIND TYPE VARIANT FLIP DIR OWNER ACTION SUBTYPE [HP]".
     */
    void enterArea(int area) {
        try {
            Camera.load("/map" + area + ".txt", screenWidth, screenHeight);
        } catch (Exception e) {
            throw new RuntimeException("map " + area + ": " + e);
        }
        gameData.setArea(area);
        for (int c = 0; c < tables.length; c++) {
            tables[c].clear();
        }
        for (int n = 0; n < Camera.spawns.size(); n++) {
            int[] a = (int[]) Camera.spawns.elementAt(n);
            if (a[0] == 3) {
                a[4] = gameData.getHeroType();
            }
            int i = tables[a[0]].spawn(a[1], a[2], (short) a[3], (byte) a[4], (byte) a[5], a[6] != 0, "",
                    (byte) a[7], (byte) a[8], (byte) a[9], (short) a[10]);
            MapLoader.refreshSlot(tables[a[0]], a[0], i);
            if (a.length > 11) {
                gameData.setHp(i, 0, a[11]);
                gameData.setHp(i, 1, a[11]);
            }
        }
        BoardView.followedCategory = 3;
        BoardView.followedIndex = 0;
        Camera.follow(hero.getX(0), hero.getY(0));
    }

    /** Shakes the play view for ticks ticks. */
    public void shake(int ticks) {
        shakeTicks = Math.max(shakeTicks, ticks);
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

    /**
     * One tick of play: a running scene takes its step, every table takes its turn, then the
     * camera pans after the actor it follows. Play ends when the hero has no HP left or a scene
     * finishes the game.
     */
    synchronized void tick() {
        if (screen != SCREEN_PLAY) {
            return;
        }
        scenes.vm.tick();
        for (int c = 0; c < tables.length; c++) {
            tables[c].update();
        }
        Actor followed = tables[BoardView.followedCategory];
        if (!gameData.isCameraLocked() && !followed.isHidden(BoardView.followedIndex)) {
            Camera.pan(followed.getX(BoardView.followedIndex), followed.getY(BoardView.followedIndex), PAN_STEP);
        }
        if (shakeTicks > 0) {
            shakeTicks--;
        }
        gameData.tick();
        if (MapLoader.getSlotData(3, 0, 0) <= 0 || gameData.getRequestedState() == 2 && gameData.isFinished()) {
            endGame();
        }
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            tick();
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

    protected synchronized void paint(Graphics g) {
        g.setFont(font);
        if (screen == SCREEN_MENU) {
            menu.paint(g);
        } else if (screen == SCREEN_PLAY) {
            if (gameData.mirrored) {
                if (mirror == null) {
                    mirror = Image.createImage(screenWidth, screenHeight);
                }
                paintView(mirror.getGraphics());
                g.drawRegion(mirror, 0, 0, screenWidth, screenHeight, Sprite.TRANS_MIRROR, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                paintView(g);
            }
            gameData.drawHud(g);
            scenes.render(g);
            paintScene(g);
        } else if (screen == SCREEN_END) {
            listScreen.paint(g);
        }
    }

    /** The map and the actors with their bars, shaking while a hit lands. */
    private void paintView(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int shift = shakeTicks > 0 ? shakeTicks % 2 * 4 - 2 : 0;
        g.translate(shift, 0);
        Camera.draw(g);
        overlay.paint(g, tables);
        g.translate(-shift, 0);
    }

    /** A scene's open text, and the yes/no of its choice. */
    private void paintScene(Graphics g) {
        if (!gameData.isWaiting()) {
            return;
        }
        int top = screenHeight - 3 * font.getHeight() - 8;
        g.setColor(0x202040);
        g.fillRect(0, top, screenWidth, screenHeight - top);
        textBox.paint(g, 5, top + 4);
        if (gameData.choiceMode > 0) {
            g.setColor(gameData.isConditionMet() ? 0xffff00 : 0x808080);
            g.drawString(SOFT_KEY_LABELS[2], screenWidth / 3, screenHeight - 2, Graphics.HCENTER | Graphics.BOTTOM);
            g.setColor(gameData.isConditionMet() ? 0x808080 : 0xffff00);
            g.drawString(SOFT_KEY_LABELS[3], screenWidth * 2 / 3, screenHeight - 2, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    /**
     * Keys while a scene holds the hero: 4/6 pick yes or no in a choice, 5 or the left soft key
     * turns the text's page or answers, the right soft key answers no where that is allowed.
     * The answer is what the scene's getKey(12) reads.
     */
    private void sceneKey(int key) {
        if (!gameData.isWaiting()) {
            return;
        }
        if (gameData.choiceMode > 0 && (key == 52 || key == 54 || key == 2 || key == 5)) {
            gameData.conditionMet = !gameData.conditionMet;
        } else if (key == 53 || key == 8 || key == -6) {
            if (textBox.getCurrentPage() < textBox.getPageCount()) {
                textBox.nextPage();
            } else {
                gameData.setWaiting(false);
            }
        } else if (key == -7 && gameData.cancelable) {
            gameData.conditionMet = false;
            gameData.setWaiting(false);
        }
    }

    /** The arrow keys and fire reach the screens as their game actions (1, 6, 2, 5, 8). */
    private int gameKey(int keyCode) {
        return keyCode <= -1 && keyCode >= -5 ? getGameAction(keyCode) : keyCode;
    }

    /** True for 2/4/6/8 and the arrows, the keys the hero walks with. */
    private static boolean isDirection(int key) {
        return key == 1 || key == 2 || key == 5 || key == 6 || key == 50 || key == 52 || key == 54 || key == 56;
    }

    protected synchronized void keyPressed(int keyCode) {
        int key = gameKey(keyCode);
        if (screen == SCREEN_MENU) {
            menu.onKey(key);
        } else if (screen == SCREEN_PLAY) {
            if (gameData.isScriptActive()) {
                sceneKey(key);
                return;
            }
            if (isDirection(key)) {
                gameData.setKeyHeld(true);
            }
            hero.onKeyDown(key);
        } else if (screen == SCREEN_END) {
            listScreen.handleKey(key);
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        int key = gameKey(keyCode);
        if (screen == SCREEN_MENU) {
            menu.onKeyRelease(key);
        } else if (screen == SCREEN_PLAY) {
            if (isDirection(key)) {
                gameData.setKeyHeld(false);
            }
            if (!gameData.isScriptActive()) {
                hero.onKeyUp(key);
            }
        }
    }
}
