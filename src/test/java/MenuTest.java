/*
 * Steps the splash intro, the options menu and TextPager through key codes and painted frames on
 * one running canvas. Tests run in name order: a_intro must see the untouched first screen, and
 * z_exit must come last because it quits the MIDlet. Other tests reach a menu entry through
 * open(), which enters the options state and steps right to the entry before pressing the left
 * soft key, -6. In each panel -7 backs out to state 3.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The splash intro and the options menu, as MenuScreen and GameCanvas join them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static GameCanvas canvas;

    @BeforeClass
    public static void startPhone() {
        canvas = Phone.start();
    }

    /** A menu opened after the first starts on the options (state 3), entry 0. */
    static MenuScreen options() {
        GameCanvas.changeScreen(GameCanvas.SCREEN_MENU);
        assertEquals(3, canvas.menu.state);
        return canvas.menu;
    }

    @Test
    public void a_introPlaysAfterTheMusicChoiceThenAsksToGoOnline() {
        assertEquals(2, canvas.screen);
        assertEquals(0, canvas.menu.state);
        // Before 17 frames have painted, -6 is ignored; -7 after them turns music off and starts
        // the intro at phase 1.
        Phone.key(-6); // before the choice buttons show, keys do nothing
        Phone.frames(17);
        Phone.key(-7); // music off
        assertEquals(1, canvas.menu.introPlayer.phase);
        // Another 120 frames carry the intro to its end, the go-online question in state 15.
        Phone.frames(120);
        assertEquals(15, canvas.menu.state);
        assertFalse(GameCanvas.soundOn);
        Phone.key(-7); // "否" to going online
        assertEquals(3, canvas.menu.state);
    }

    @Test
    public void withoutItsMusicTheIntroStillStartsOnTheChoice() {
        SplashScreen intro = new SplashScreen(240, 320, -1, true, true);
        // With no music the choice of music on must still start the intro.
        intro.music = null; // the music failed to load
        Graphics g = Image.createImage(240, 320).getGraphics();
        for (int i = 0; i < 17; i++) {
            intro.paint(g);
        }
        intro.handleChoiceKey(-6, -6, -7, 53, 8, true); // music on
        assertEquals(1, intro.phase);
    }

    @Test
    public void entriesCycleAndWrapWithFourSixAndTheArrows() {
        MenuScreen menu = options();
        int entries = 9; // the full menu (Full-Menu: true in game.jad)
        // 52 and the left arrow -3 step back, 54 and the right arrow -4 step forward, wrapping
        // both ways: 0 back to 8, 8 on to 0.
        Phone.key(52);
        assertEquals(entries - 1, menu.menuIndex);
        Phone.key(-4); // right arrow, game action RIGHT
        assertEquals(0, menu.menuIndex);
        Phone.key(-3); // left arrow
        Phone.key(54);
        assertEquals(0, menu.menuIndex);
    }

    static MenuScreen open(int index) {
        MenuScreen menu = options();
        for (int i = 0; i < index; i++) {
            // From entry 0, each 54 moves one entry on; -6 opens it. Entries used: 0 new game, 1
            // continue, 4 more games, 5 sound, 6 help, 7 about, 8 exit.
            Phone.key(54);
        }
        Phone.key(-6);
        return menu;
    }

    @Test
    public void soundPanelTogglesWithTheLeftSoftKey() {
        MenuScreen menu = open(5);
        assertEquals(4, menu.state);
        boolean before = GameCanvas.soundOn;
        Phone.key(-6);
        Phone.frames(1);
        assertEquals(!before, GameCanvas.soundOn);
        Phone.key(-7);
        assertEquals(3, menu.state);
    }

    @Test
    public void helpPagesWithTwoAndEightAndLeavesOnTheRightSoftKey() {
        MenuScreen menu = open(6);
        assertEquals(5, menu.state);
        Phone.frames(1);
        assertFalse(canvas.textPager.isEmpty());
        // Key 8 pages forward and key 2 back, ending on the first page, numbered 1.
        Phone.key(56);
        Phone.key(50);
        assertEquals(1, canvas.textPager.getCurrentPage());
        Phone.key(-7);
        assertEquals(3, menu.state);
    }

    @Test
    public void aboutPageShowsItsText() {
        MenuScreen menu = open(7);
        assertEquals(6, menu.state);
        Phone.frames(1);
        assertTrue(canvas.textPager.getPageCount() >= 1);
        Phone.key(-7);
        assertEquals(3, menu.state);
    }

    @Test
    public void moreGamesPageOpensAndReturns() {
        MenuScreen menu = open(4);
        assertEquals(7, menu.state);
        Phone.frames(1);
        Phone.key(-7);
        assertEquals(3, menu.state);
    }

    @Test
    public void continueWithoutASaveShowsNoSave() {
        // Phone.start keeps RMS in memory, so no save exists and continue ends on the no-save
        // state 9.
        MenuScreen menu = open(1);
        assertEquals(9, menu.state);
        Phone.key(-7);
        assertEquals(3, menu.state);
    }

    @Test
    public void newGameAsksThenStartsPlay() {
        MenuScreen menu = open(0);
        assertEquals(10, menu.state);
        Phone.key(-6);
        assertEquals(3, canvas.screen);
        assertFalse(GameData.loadFromSave);
    }

    @Test
    public void z_exitAsksThenQuits() {
        MenuScreen menu = open(8);
        assertEquals(11, menu.state);
        Phone.frames(1);
        Phone.key(-6);
        // Answering yes quits: the emulator no longer reports Phone's MIDlet as the current one.
        assertNotSame(Phone.midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void textBoxWrapsToTheWidthBreaksOnHashRAndPages() {
        TextPager box = new TextPager();
        int line = GameCanvas.font.getHeight();
        int glyph = GameCanvas.font.stringWidth("\u5b57");
        // Ten glyphs fit a line, so the wrap never triggers and only #r breaks it.
        box.setText("\u5b57\u5b57#r\u5b57", 10 * glyph, line, false, 0, 0xffffff);
        assertEquals(2, box.getPageCount()); // one line a page: "#r" made two lines
        box.setText("\u5b57\u5b57\u5b57\u5b57\u5b57\u5b57\u5b57", 3 * glyph, 2 * line, false, 0, 0xffffff);
        assertEquals(2, box.getPageCount()); // 3 + 3 + 1 characters, two lines a page
        box.setText("\u5b57\u5b57\u5b57\u5b57\u5b57\u5b57\u5b57", 3 * glyph, 2 * line, false, line, 0xffffff);
        assertEquals(3, box.getPageCount()); // the bottom margin leaves one line a page
        // Paging stops at both ends: three nextPage calls from page 1 end on 3, three prevPage
        // calls on 1.
        box.nextPage();
        box.nextPage();
        box.nextPage();
        assertEquals(3, box.getCurrentPage());
        box.prevPage();
        box.prevPage();
        box.prevPage();
        assertEquals(1, box.getCurrentPage());
        box.clear();
        assertTrue(box.isEmpty());
    }
}
