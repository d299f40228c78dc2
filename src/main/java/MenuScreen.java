import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.engine.util.ConfigStore;

public class MenuScreen {

    private GameCanvas game;
    SplashScreen introPlayer;
    private CMidlet midlet;
    Image introImage;// 没用到
    boolean soundChoice;
    private boolean blinkDown;
    Image musicOffImage;
    /**
     * Position in menuItems, not in menuImages; handleMenuKey keeps it between 0 and
     * menuItems.length - 1 by wrapping.
     */
    public byte menuIndex;
    Image musicOnImage;
    public final byte maxKeyCode;
    Image[] menuImages;
    /**
     * Counts intro cycles, one each time frameCount passes 45; reset to 0 when the intro ends.
     */
    private byte frameTimer;
    private final boolean unusedFlag;
    public byte state;
    private byte[] menuItems;
    Image backgroundImage;
    /**
     * Shared by all instances: only the first MenuScreen ever built starts in the intro, and later
     * ones open straight on the item menu (3).
     */
    private static boolean firstRun = true;
    /**
     * Vertical shift of the title prompt, moved between -3 and 0 by tickBlink.
     */
    public int blinkOffset;
    /**
     * The switches below compare state with literals, not with these fields, and the names do not
     * always match the screens: state 5 paints help and 6 paints about. Read each state's screen
     * from paint.
     */
    private final byte STATE_INTRO_TICK;
    private final byte STATE_MENU_OPTION_A;
    private final byte STATE_MENU_OPTION_B;
    public final byte STATE_MENU_OPTION_C;
    private final byte STATE_MENU_OPTION_D;
    private final byte STATE_ABOUT;
    private final byte STATE_RESTART_CONFIRM;
    private final byte STATE_MUSIC;
    private final byte STATE_MENU_OPTION_E;
    private final byte STATE_MENU_OPTION_F;
    private final byte STATE_MENU_OPTION_G;
    private final byte STATE_MENU_OPTION_H;
    private final byte STATE_MENU_OPTION_I;
    private final byte STATE_INTRO;
    private final byte STATE_MENU_OPTION_J;
    public final byte STATE_MENU_OPTION_K;
    private final byte STATE_GAME_A;
    public final byte STATE_GAME_B;

    private int frameCount;

    public MenuScreen(){
        unusedFlag = false;
        maxKeyCode = 127;
        soundChoice = false;
        state = 0;
        frameCount = 0;
        STATE_INTRO_TICK = 0;
        STATE_MENU_OPTION_A = 1;
        STATE_MENU_OPTION_B = 2;
        STATE_MENU_OPTION_C = 3;
        STATE_MENU_OPTION_D = 4;
        STATE_ABOUT = 5;
        STATE_RESTART_CONFIRM = 6;
        STATE_MUSIC = 7;
        STATE_MENU_OPTION_E = 8;
        STATE_MENU_OPTION_F = 9;
        STATE_MENU_OPTION_G = 10;
        STATE_MENU_OPTION_H = 11;
        STATE_MENU_OPTION_I = 12;
        STATE_INTRO = 13;
        STATE_MENU_OPTION_J = 14;
        STATE_MENU_OPTION_K = 15;
        STATE_GAME_A = 16;
        STATE_GAME_B = 17;
        if(firstRun) {
            state = 0;
            firstRun = false;
        } else {
            state = 3;
        }
    }

    public void init(GameCanvas gameRef, CMidlet midletRef)
    {
        game = gameRef;
        midlet = midletRef;
        // The load order fixes each image's index. menuItems and the switch in handleMenuKey both
        // refer to these indices, so reordering the loads changes what each entry shows and opens.
        menuImages = new Image[12];
        menuImages[0] = Util.loadImage("img/menu");
        menuImages[1] = Util.loadImage("img/main");
        menuImages[2] = Util.loadImage("img/j");
        menuImages[3] = Util.loadImage("img/0");
        menuImages[4] = Util.loadImage("img/1");
        menuImages[5] = Util.loadImage("img/more");
        menuImages[6] = Util.loadImage("img/3");
        menuImages[7] = Util.loadImage("img/4");
        menuImages[8] = Util.loadImage("img/5");
        menuImages[9] = Util.loadImage("img/6");
        menuImages[10] = Util.loadImage("img/7");
        menuImages[11] = Util.loadImage("img/8");
        backgroundImage = Util.loadImage("img/main2");
        // menu entries, given as indices into menuImages
        if(game.fullMenu)
            menuItems = new byte[]{
                3, 4, 11, 10, 5, 6, 7, 8, 9
            };
        else
            menuItems = new byte[]{
                3, 4, 6, 7, 8, 9
            };
        GameData.loadFromSave = false;
        // introPlayer is built only here, and drawIntro uses it without a null check, so the intro
        // state (0) needs showIntro true when init runs. Clearing the flag makes later instances
        // skip the intro.
        if(game.showIntro)
        {
            game.showIntro = false;
            introPlayer = new SplashScreen(GameCanvas.screenWidth, GameCanvas.screenHeight, -1, true, true);
        }
    }

    /**
     * Drops the canvas, midlet and images; paint and onKey dereference these, so neither may run
     * afterwards.
     */
    public void release()
    {
        game = null;
        midlet = null;
        menuImages = null;
        menuItems = null;
        backgroundImage = null;
    }

    /**
     * paint also increments frameCount, so it grows by two per frame here: after a reset the
     * pre-increment reads 2, 4 and so on, and passes 45 on the 23rd frame. When the splash reports
     * animDone, the player is released and the sound setting picked during the intro takes effect
     * before moving to state 15.
     */
    private void drawIntro(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if(++frameCount > 45)
        {
            introImage = null;
            frameCount = 0;
            frameTimer++;
        }
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        introPlayer.paint(g);
        if(introPlayer.animDone)
        {
            introImage = null;
            frameTimer = 0;
            introPlayer.release();
            introPlayer = null;
            GameCanvas.soundOn = soundChoice;
            state = 15;
        }
    }

    /**
     * Moves blinkOffset in a 6-frame cycle: from 0 it goes -1, -2, -3, then turns back up through
     * -2 and -1 to 0 and starts down again. drawMainMenu reads the offset before ticking.
     */
    public void tickBlink()
    {
        if(blinkDown)
        {
            blinkOffset++;
            if(blinkOffset >= 0)
                blinkDown = false;
        } else
        {
            blinkOffset--;
            if(blinkOffset <= -3)
                blinkDown = true;
        }
    }

    /**
     * The two images load lazily on the first draw and are dropped in onKey state 1 once a choice
     * is made. Anchor 33 is HCENTER|BOTTOM and 17 is HCENTER|TOP, so one image ends and the other
     * starts on the screen's middle line.
     */
    private void drawMusicChoice(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if(musicOnImage == null)
            musicOnImage = Util.loadImage("img/music0");
        if(musicOffImage == null)
            musicOffImage = Util.loadImage("img/music1");
        g.drawImage(musicOnImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 33);
        g.drawImage(musicOffImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 17);
        g.setColor(0xffffff);
        GameCanvas.drawSoftKeys(g, (byte)2, (byte)3, 0xffffff);
    }

    /**
     * The prompt image is bottom-centred 20 pixels above the screen bottom plus blinkOffset, so it
     * rises by up to 3 pixels while blinking.
     */
    private void drawMainMenu(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawImage(menuImages[0], 0, 0, 0);
        g.drawImage(menuImages[1], GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 20 + blinkOffset, 33);
        tickBlink();
        g.drawImage(backgroundImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 2, 33);
    }

    /**
     * Shows only the selected entry: menuItems[menuIndex] names the image, drawn top-centred 40
     * pixels above the bottom, with menuImages[2] on each side. Anchor 24 is RIGHT|TOP.
     */
    private void drawOptionsMenu(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawImage(menuImages[0], 0, 0, 0);
        g.drawImage(menuImages[menuItems[menuIndex]], GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 40, 17);
        g.drawImage(menuImages[2], GameCanvas.screenWidth / 2 - 40, GameCanvas.screenHeight - 40, 24);
        // This draws the same image as the line above, mirrored and placed 40 pixels right of
        // centre, while the plain copy is right-anchored 40 pixels left of centre.
        drawImageRegion(menuImages[2], g, Sprite.TRANS_MIRROR, GameCanvas.screenWidth / 2 + 40, GameCanvas.screenHeight - 40);
        g.drawImage(backgroundImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 2, 33);
    }

    /**
     * drawRegion treats anchor 0 as TOP|LEFT, so x and y are the top-left corner of the
     * transformed image.
     */
    public static void drawImageRegion(Image image, Graphics graphics, int transform, int x, int y)
    {
        // The whole image is always drawn.
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, 0);
    }

    private void drawMoreGames(Graphics g)
    {
        SplashScreen.drawMoreGamesPrompt(g);
    }

    private void drawPanel(Graphics g)
    {
        game.gameData.drawPanel(g);
    }

    private void drawHelp(Graphics g)
    {
        game.gameData.drawHelp(g);
    }

    /**
     * The pager text is set only when the pager is empty, which is why each path into this screen
     * resets it first; otherwise the pages of the previous text screen would stay. The page area
     * starts below the title at 10 plus the font height and is 16 pixels narrower than the screen.
     */
    private void drawAbout(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(255, 255, 255);
        g.drawString("\u6e38\u620f\u5173\u4e8e", GameCanvas.screenWidth >> 1, 10, 17);
        if(game.textPager.isEmpty())
        {
            String content = "\u793a\u4f8b\u5de5\u4f5c\u5ba4\u4e3a\u795e\u517d\u4f20\u8bf43-\u6551\u8d4e\u5927\u9646\u7684\u7248\u6743\u8457\u4f5c\u6743\u4eba\u3002\u793a\u4f8b\u5de5\u4f5c\u5ba4\u6388\u6743\u6837\u4f8b\u8fd0\u8425\u5546\u5728\u4e2d\u56fd\u5927\u9646\u4ece\u4e8b\u672c\u6e38\u620f\u7684\u5546\u4e1a\u8fd0\u8425\u3002\u6837\u4f8b\u8fd0\u8425\u5546\u540c\u65f6\u8d1f\u8d23\u5904\u7406\u672c\u6e38\u620f\u8fd0\u8425\u7684\u76f8\u5173\u5ba2\u6237\u670d\u52a1\u53ca\u6280\u672f\u652f\u6301#r\u5ba2\u670d\u8054\u7cfb\u4eba:\u5f20\u4e09#r\u7535\u8bdd:4001234567 #r email: support@operator.example";
            game.textPager.setText(content, GameCanvas.screenWidth - 16, (GameCanvas.screenHeight - 30) - GameCanvas.font.getHeight() - 10, false, 0, 0xffffff);
        }
        game.textPager.draw(g, 8, 10 + GameCanvas.font.getHeight());
        if(game.textPager.getPageCount() > 1)
            g.drawString(game.textPager.getCurrentPage() + " / " + game.textPager.getPageCount(), GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 25, 17);
        GameCanvas.drawSoftKeys(g, (byte)-1, (byte)1, 0xffffff);
    }

    /**
     * Does the same as confirming the restart prompt: reset the pager, clear loadFromSave so play
     * starts fresh, then switch the canvas to play.
     */
    public void startNewGame()
    {
        game.textPager.reset();
        GameData.loadFromSave = false;
        GameCanvas.changeState(GameCanvas.SCREEN_PLAY);
    }

    private void drawNothing(Graphics g)
    {
    }

    private void drawRestartConfirm(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0xffffff);
        g.drawString("\u91cd\u65b0\u5f00\u59cb\u6e38\u620f\u5c06", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 33);
        g.drawString("\u8986\u76d6\u5b58\u6863\u662f\u5426\u7ee7\u7eed", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 17);
        GameCanvas.drawSoftKeys(g, (byte)2, (byte)3, 0xffffff);
    }

    private void drawBlank(Graphics g)
    {
    }

    public void drawQuitConfirm(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0xffffff);
        g.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 33);
        GameCanvas.drawSoftKeys(g, (byte)2, (byte)3, 0xffffff);
    }

    /**
     * Shown when continue finds no save; only the back key (-7) leaves it, returning to the item
     * menu.
     */
    private void drawNoArchive(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0xffffff);
        g.drawString("\u65e0\u5b58\u6863", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 33);
        GameCanvas.drawSoftKeys(g, (byte)-1, (byte)1, 0xffffff);
    }

    /**
     * Left is the '4' key (52) or 2, equal to Canvas.LEFT; right is '6' (54) or 5, equal to
     * Canvas.RIGHT, and both wrap: with six entries, left from 0 gives 5 and right from 5 gives 0.
     * Confirm ('5', 8 as Canvas.FIRE, or -6) switches on the image index of the selected entry,
     * not on menuIndex.
     */
    private void handleMenuKey(int key)
    {
        if(key == 52 || key == 2)
        {
            menuIndex--;
            if(menuIndex < 0)
                menuIndex = (byte)(menuItems.length - 1);
        } else
        if(key == 54 || key == 5)
        {
            menuIndex++;
            if(menuIndex >= menuItems.length)
                menuIndex = 0;
        } else
        if(key == 53 || key == 8 || key == -6)
            switch(menuItems[menuIndex])
            {
            default:
                break;

            case 0: // '\0'
                state = 7;
                break;

            case 3: // '\003'
                state = 10;
                game.textPager.reset();
                break;

            case 4: // '\004'
                // A first byte of -1 in record 1 counts as no save, and the no-save screen (9)
                // opens instead of play.
                byte saveExists[] = ConfigStore.read((byte)1, 1);
                if(saveExists[0] == -1)
                    state = 9;
                else
                {
                    // loadFromSave tells the play state to restore the save rather than start
                    // fresh.
                    GameData.loadFromSave = true;
                    game.textPager.reset();
                    GameCanvas.changeState(GameCanvas.SCREEN_PLAY);
                }
                saveExists = null;
                break;

            case 5: // '\005'
                state = 7;
                break;

            case 6: // '\006'
                state = 4;
                break;

            case 7: // '\007'
                state = 5;
                game.textPager.reset();
                break;

            case 8: // '\b'
                state = 6;
                game.textPager.reset();
                break;

            case 9: // '\t'
                state = 11;
                break;

            case 10: // '\n'
                // These two entries hand both drawing and keys to listScreen, first setting its
                // own state to 4 or 5.
                state = 17;
                game.listScreen.changeState((byte)4);
                break;

            case 11: // '\013'
                state = 16;
                game.listScreen.changeState((byte)5);
                break;
            }
    }

    /**
     * Keys go only to the handler of the current state; states 8 and 13 and unknown values ignore
     * them. Throughout, -6 acts as confirm and -7 as back or cancel.
     */
    public void onKey(int keyCode)
    {
        switch(state)
        {
        case 13:
        default:
            break;

        case 0: // '\0'
            // soundChoice keeps the sound setting returned by the intro. It is copied into
            // GameCanvas.soundOn when the intro finishes.
            soundChoice = introPlayer.handleChoiceKey(keyCode, -6, -7, 53, 8, GameCanvas.soundOn);
            System.out.println("is open = " + soundChoice);
            break;

        case 1: // '\001'
            // Either soft key records the sound choice, frees the two music images and moves to
            // the title; other keys do nothing.
            if(keyCode == -6)
            {
                GameCanvas.soundOn = true;
                musicOnImage = null;
                musicOffImage = null;
                state = 2;
                break;
            }
            if(keyCode == -7)
            {
                GameCanvas.soundOn = false;
                musicOnImage = null;
                musicOffImage = null;
                state = 2;
            }
            break;

        case 2: // '\002'
            // Any key leaves the title. menuIndex starts on entry 1 when a save exists and on
            // entry 0 otherwise; in both menuItems arrays these are images 4 and 3, which
            // handleMenuKey routes to continue and to the restart prompt.
            state = 3;
            byte saveExists[] = ConfigStore.read((byte)1, 1);
            if(saveExists[0] == -1)
                menuIndex = 0;
            else
                menuIndex = 1;
            saveExists = null;
            break;

        case 3: // '\003'
            handleMenuKey(keyCode);
            break;

        case 4: // '\004'
            // Sound panel: -6 flips sound on or off and -7 returns to the menu.
            if(keyCode == -7)
            {
                state = 3;
                break;
            }
            if(keyCode == -6)
                GameCanvas.soundOn = !GameCanvas.soundOn;
            break;

        case 5: // '\005'
            if(keyCode == -7)
            {
                state = 3;
                break;
            }
            // '2' (50) or 1, equal to Canvas.UP, pages back; '8' (56) or 6, equal to Canvas.DOWN,
            // pages forward.
            switch(keyCode)
            {
            case 50: // '2'
            case 1: // '\001'
                game.textPager.prevPage();
                break;

            case 56: // '8'
            case 6: // '\006'
                game.textPager.nextPage();
                break;
            }
            break;

        case 6: // '\006'
            if(keyCode == -7)
            {
                state = 3;
                break;
            }
            switch(keyCode)
            {
            case 50: // '2'
            case 1: // '\001'
                game.textPager.prevPage();
                break;

            case 56: // '8'
            case 6: // '\006'
                game.textPager.nextPage();
                break;
            }
            break;

        case 7: // '\007'
            // Confirm keys go to SplashScreen.handleMoreGamesKey with the midlet, and the state
            // stays 7 until back is pressed.
            if(keyCode == -6 || keyCode == 8 || keyCode == 53)
                SplashScreen.handleMoreGamesKey(keyCode, -6, -7, 8, 53, midlet);
            else
            if(keyCode == -7)
                state = 3;
            break;

        case 9: // '\t'
            if(keyCode == -7)
                state = 3;
            break;

        case 10: // '\n'
            // Restart prompt: -6 starts play with loadFromSave false and -7 goes back; both reset
            // the pager.
            if(keyCode == -6)
            {
                GameData.loadFromSave = false;
                game.textPager.reset();
                GameCanvas.changeState(GameCanvas.SCREEN_PLAY);
                break;
            }
            if(keyCode == -7)
            {
                state = 3;
                game.textPager.reset();
            }
            break;

        case 11: // '\013'
            // Exit prompt: -6 ends the application through the midlet and -7 goes back.
            if(keyCode == -6)
            {
                midlet.exitApp();
                break;
            }
            if(keyCode == -7)
                state = 3;
            break;

        case 12: // '\f'
            // The result of handleExitKey decides: 0 returns to the menu, 1 exits, and any other
            // value keeps this prompt.
            int res = SplashScreen.handleExitKey(keyCode, -6, -7, 8, 53, midlet);
            if(res == 0)
                state = 3;
            else
            if(res == 1)
                midlet.exitApp();
            break;

        case 14: // '\016'
            handleAboutKey(keyCode);
            break;

        case 15: // '\017'
            // listScreen takes all keys in states 15 to 17, and this method changes no state
            // there.
            game.listScreen.handleKey(keyCode);
            break;

        case 16: // '\020'
            game.listScreen.handleKey(keyCode);
            break;

        case 17: // '\021'
            game.listScreen.handleKey(keyCode);
            break;
        }
    }

    public void onKeyRelease(int key)
    {
    }

    public void paint(Graphics g)
    {
        // States 11 and 12 share the exit prompt, and 15 to 17 share listScreen's drawing;
        // frameCount counts every frame after the draw.
        switch(state)
        {
        default:
            break;

        case 0: // '\0'
            drawIntro(g);
            break;

        case 1: // '\001'
            drawMusicChoice(g);
            break;

        case 2: // '\002'
            drawMainMenu(g);
            break;

        case 3: // '\003'
            drawOptionsMenu(g);
            break;

        case 4: // '\004'
            drawPanel(g);
            break;

        case 5: // '\005'
            drawHelp(g);
            break;

        case 6: // '\006'
            drawAbout(g);
            break;

        case 7: // '\007'
            drawMoreGames(g);
            break;

        case 8: // '\b'
            drawNothing(g);
            break;

        case 9: // '\t'
            drawNoArchive(g);
            break;

        case 10: // '\n'
            drawRestartConfirm(g);
            break;

        case 11: // '\013'
            SplashScreen.drawExitPrompt(g);
            break;

        case 12: // '\f'
            SplashScreen.drawExitPrompt(g);
            break;

        case 13: // '\r'
            drawBlank(g);
            break;

        case 14: // '\016'
            drawCopyright(g);
            break;

        case 15: // '\017'
        case 16: // '\020'
        case 17: // '\021'
            game.listScreen.paint(g);
            break;
        }
        frameCount++;
    }

    /**
     * The page height is rounded down to a multiple of 25: a 320-pixel screen gives (320 - 50) /
     * 25 = 10, so 250 pixels. Like drawAbout, it sets text only into an empty pager.
     */
    public void drawCopyright(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0xffffff);
        g.drawString("\u7248\u6743\u58f0\u660e", GameCanvas.screenWidth >> 1, 10, 17);
        String content = "\u60a8\u6b63\u5728\u4f7f\u7528\u7684\u5e94\u7528\u7a0b\u5e8f\u7531\u793a\u4f8b\u5de5\u4f5c\u5ba4\u5f00\u53d1\uff0c\u5e76\u62e5\u6709\u5176\u5168\u90e8\u77e5\u8bc6\u4ea7\u6743\u548c\u7248\u6743\u3002\u6b64\u5e94\u7528\u7a0b\u5e8f\u4e3a\u6f14\u793a\u7248\u672c\uff0c\u53ea\u63d0\u4f9b\u4e8e\u5408\u4f5c\u4f19\u4f34\u6f14\u793a\u4f7f\u7528\uff0c\u4efb\u4f55\u672a\u7ecf\u672c\u516c\u53f8\u6388\u6743\u7684\u4f20\u64ad\u548c\u4f7f\u7528\u884c\u4e3a\uff0c\u672c\u516c\u53f8\u90fd\u5c06\u8ffd\u7a76\u5176\u76f8\u5173\u7684\u6cd5\u5f8b\u8d23\u4efb\u3002";
        if(game.textPager.isEmpty())
            game.textPager.setText(content, GameCanvas.screenWidth - 20, ((GameCanvas.screenHeight - 50) / 25) * 25, false, 0, 0xffffff);
        game.textPager.draw(g, 10, 30);
        if(game.textPager.getPageCount() > 1)
            g.drawString(game.textPager.getCurrentPage() + " / " + game.textPager.getPageCount(), GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 25, 17);
        GameCanvas.drawSoftKeys(g, (byte)2, (byte)3, 0xffffff);
    }

    public void handleAboutKey(int key)
    {
        switch(key)
        {
        case 50: // '2'
        case 1: // '\001'
            game.textPager.prevPage();
            break;

        case 56: // '8'
        case 6: // '\006'
            game.textPager.nextPage();
            break;

        case 53: // '5'
        case 8: // '\b'
        case -6:
            state = 1;
            game.textPager.reset();
            break;

        case -7:
            midlet.exitApp();
            break;
        }
    }

}
