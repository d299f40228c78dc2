/*
 * Plays fights on the running canvas: monsters, effects, props and traps go straight into their
 * tables, and the game moves on through Phone.ticks, which ticks and paints, or through direct
 * calls to the tables. Before each test a new game starts with its opening scene stopped, the
 * three tables are emptied and a fresh Random is installed, so a randomIs from one test never
 * reaches the next. monster() sets both HP values to the same number, so every monster starts
 * full.
 */
import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import engine.map.Camera;

/** Monsters, effects, props, traps and bars on the play screen, as GameCanvas joins them. */
public class FightTest {
    static GameCanvas canvas;

    @BeforeClass
    public static void startPhone() {
        canvas = Phone.start();
    }

    @Before
    public void newGameWithAnEmptyField() {
        GameCanvas.random = new Random();
        Phone.newGameWithoutScene();
        canvas.monsters.clear();
        canvas.props.clear();
        canvas.traps.clear();
    }

    static int monster(int kind, int x, int y, int hp) {
        int i = canvas.monsters.spawn(x, y, (short) kind, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
        // Sets up the slot's data before the HP values are written over it.
        MapLoader.refreshSlot(canvas.monsters, 1, i);
        canvas.gameData.setHp(i, 0, hp);
        canvas.gameData.setHp(i, 1, hp);
        return i;
    }

    /** Every random number is n from now on. */
    static void randomIs(final int n) {
        // Only nextInt() is overridden; java.util.Random's nextInt(int) and the other methods draw
        // through next(bits), so code calling them still gets real random numbers.
        GameCanvas.random = new Random() {
            public int nextInt() {
                return n;
            }
        };
    }

    @Test
    public void aMonsterAttacksTheHeroInReach() {
        int i = monster(1, 200, 178, 120); // just above the hero
        ConfigStore.setAction(canvas.monsters, 1, i, 5, 1); // its attack, facing down
        Phone.ticks(4);
        // NetworkTest ends a game by setting this same slot data to 0, so a value under 100 here
        // means the hero lost health.
        assertTrue(MapLoader.getSlotData(3, 0, 0) < 100);
        assertTrue(canvas.effects.indexOf((short) 210) >= 0);
    }

    @Test
    public void theHerosStrikesLowerAMonstersHpAndKillItForScore() {
        int i = monster(1, 230, 200, 120);
        int score = canvas.monsters.score;
        // Face right toward the monster 30 pixels away, then hold 5 for 15 ticks in all; the first
        // three already lower its HP.
        canvas.keyPressed(54); // turn right
        canvas.keyReleased(54);
        canvas.keyPressed(53);
        Phone.ticks(3);
        assertTrue(canvas.gameData.getHp(i, 0) < 120);
        assertTrue(MapLoader.getSlotData(1, i, 1) > 30); // its bar shows
        Phone.ticks(12);
        canvas.keyReleased(53);
        assertTrue(canvas.monsters.isHidden(i));
        assertEquals(score + 1, canvas.monsters.score);
    }

    @Test
    public void aHitOfExactlyTheMonstersHpKillsIt() {
        int i = monster(1, 100, 300, 45);
        int score = canvas.monsters.score;
        // Damage equal to the HP leaves exactly 0, and 0 is enough to kill and score.
        randomIs(25); // damage 40 + 5, no crit
        canvas.monsters.takeHit(1, i, 0);
        assertEquals(0, canvas.gameData.getHp(i, 0));
        assertTrue(canvas.monsters.isDead(i));
        assertEquals(score + 1, canvas.monsters.score);
    }

    @Test
    public void aMonsterApproachingAlongTheLongerAxisRunsTowardTheHero() {
        int i = monster(1, 200, 100, 120);
        // From (200, 100) the hero is 100 pixels off on x and 30 on y, so the move goes along x.
        canvas.hero.teleport(0, 100, 130); // further left than below
        randomIs(10); // run, not walk
        canvas.monsters.approachTarget(1, i);
        assertEquals(2, MapLoader.getSlotValue(1, i, 0));
        assertEquals(2, MapLoader.getSlotValue(1, i, 1)); // left
    }

    @Test
    public void aDropArcsOutHomesInAndLandsInTheInventory() {
        canvas.effects.spawn(260, 200, (short) 214, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 59, (byte) 8, (short) 4);
        Phone.ticks(5);
        assertTrue(canvas.effects.getY(canvas.effects.indexOf((short) 214)) < 200); // rising
        Phone.ticks(40);
        assertEquals(-1, canvas.effects.indexOf((short) 214));
        assertEquals(1, canvas.gameData.inventory.countOf(59));
        assertTrue(canvas.gameData.message.indexOf(app.engine.data.util.BitUtil.getLabel(59, 1)) >= 0);
    }

    @Test
    public void walkingOntoAPropClaimsItWithItsMarkerUntilTheHeroLeaves() {
        int p = canvas.props.spawn(200, 200, (short) 9, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
        Phone.ticks(2);
        assertEquals(p, canvas.gameData.getSelected());
        assertTrue(canvas.effects.indexOf((short) 213) >= 0);
        canvas.hero.teleport(0, 100, 100);
        Phone.ticks(2);
        assertEquals(-1, canvas.gameData.getSelected());
        assertEquals(-1, canvas.effects.indexOf((short) 213));
    }

    @Test
    public void theTrapHitsMonstersOfTypesOneToThreeStandingInIt() {
        canvas.traps.spawn(100, 300, (short) 60, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
        int five = monster(5, 100, 300, 90);
        int one = monster(1, 100, 300, 90);
        Phone.ticks(1);
        assertEquals(90, canvas.gameData.getHp(five, 0));
        assertEquals(60, canvas.gameData.getHp(one, 0));
    }

    @Test
    public void aMonsterAtTheViewsRightEdgePlansNothing() {
        // getRight() itself counts as outside the view: that monster plans nothing, the one a
        // pixel left of it does.
        int far = monster(1, Camera.getRight(), 200, 120);
        int near = monster(1, Camera.getRight() - 1, 200, 120);
        randomIs(10); // "walk" for any monster that plans
        canvas.monsters.onSelect(far);
        canvas.monsters.onSelect(near);
        assertEquals(0, MapLoader.getSlotValue(1, far, 0));
        assertNotEquals(0, MapLoader.getSlotValue(1, near, 0));
    }

    @Test
    public void dropTableRollsPickTheEntryWhoseWeightRangeHoldsTheRoll() {
        // Weights stack into ranges: 0 to 29 gives 59, 30 to 59 gives 52. A roll of 35 lands in
        // the second, 75 lies past the total of 60.
        int i = monster(1, 100, 300, 30); // a type 1: trap drops 59 (weight 30), then 52 (30)
        canvas.gameData.setHp(i, 0, 5); // under a third: the trap's hit kills
        randomIs(35);
        canvas.traps.spawn(100, 300, (short) 60, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
        Phone.ticks(1);
        assertTrue(canvas.monsters.isDead(i));
        int drop = canvas.effects.indexOf((short) 214);
        assertEquals(52, canvas.effects.ownerOf(drop));
        randomIs(75); // past every weight: nothing
        i = monster(1, 100, 300, 30);
        canvas.gameData.setHp(i, 0, 5);
        canvas.traps.spawn(100, 300, (short) 60, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
        // Removes the first kill's drop, so indexOf(214) can only find one made by this tick.
        canvas.effects.clear();
        Phone.ticks(1);
        assertEquals(-1, canvas.effects.indexOf((short) 214));
    }

    @Test
    public void killCountersCountOnlyTheKindTheirQuestNames() {
        canvas.gameData.setKillQuest(8); // quest 8 counts monsters of type 1
        monster(1, 100, 300, 1);
        monster(2, 140, 300, 1);
        // Slots 0 and 1, the only monsters after the table was emptied; one HP each, so each hit
        // kills.
        canvas.monsters.takeHit(1, 0, 0);
        canvas.monsters.takeHit(1, 1, 0);
        assertEquals(1, canvas.gameData.getQuestKills());
        assertEquals(2, canvas.gameData.getTotalKills());
    }

    @Test
    public void barsAreRedOverAHitMonsterAndYellowBlinkingUnderAThird() {
        int x = Camera.getX() + 60;
        int y = Camera.getY() + 100;
        int i = monster(1, x, y, 90);
        MapLoader.setSlotData(1, i, 1, 40);
        Image screen = Image.createImage(240, 320);
        canvas.paint(screen.getGraphics());
        int[] pixel = new int[1];
        // Samples two pixels in from the bar's top-left corner, at (x - 20, y - 40) in world
        // coordinates, moved into screen space by the camera.
        screen.getRGB(pixel, 0, 1, x - 20 + 2 - Camera.getX(), y - 40 + 2 - Camera.getY(), 1, 1);
        assertEquals(0xff0000, pixel[0] & 0xffffff);
        assertEquals(39, MapLoader.getSlotData(1, i, 1)); // each draw counts the timer down
        // 20 of 90 HP is under a third, which turns the bar yellow.
        canvas.gameData.setHp(i, 0, 20);
        MapLoader.setSlotData(1, i, 1, 30);
        canvas.paint(screen.getGraphics());
        screen.getRGB(pixel, 0, 1, x - 20 + 2 - Camera.getX(), y - 40 + 2 - Camera.getY(), 1, 1);
        assertEquals(0xffff00, pixel[0] & 0xffffff);
    }
}
