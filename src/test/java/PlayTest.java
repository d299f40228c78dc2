import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import engine.map.Camera;

/** The hero on the play screen, as GameCanvas starts it and BattleScene plays it. */
public class PlayTest {
    static GameCanvas canvas;

    @BeforeClass
    public static void startPhone() {
        canvas = Phone.start();
    }

    @Before
    public void newGame() {
        Phone.newGameWithoutScene();
        Phone.ticks(1);
    }

    static int mode() {
        return MapLoader.getSlotValue(3, 0, 0);
    }

    static int energy() {
        return MapLoader.getSlotData(3, 0, 7);
    }

    @Test
    public void newGameShowsTheMapWithTheHero() {
        assertEquals(3, canvas.screen);
        assertFalse(canvas.hero.isHidden(0));
        assertEquals(200, canvas.hero.getType(0));
        assertEquals(0, mode());
        assertEquals(120, energy());
    }

    @Test
    public void arrowsWalkTheHeroUntilAWallStopsItAndTheCameraFollows() {
        int x = canvas.hero.getX(0);
        int cameraX = Camera.getX();
        Phone.key(-4); // pressed and released: a step to the right, then rest
        canvas.keyPressed(-4);
        Phone.ticks(10);
        assertEquals(1, mode());
        assertTrue(canvas.hero.getX(0) > x + 20);
        assertTrue(Camera.getX() > cameraX);
        canvas.keyReleased(-4);
        assertEquals(0, mode());
        canvas.keyPressed(52); // 4: left, into the wall at x 16
        Phone.ticks(80);
        assertTrue(canvas.hero.getX(0) + canvas.hero.getBoxLeft(0) >= 16);
        assertEquals(2, MapLoader.getSlotValue(3, 0, 1)); // facing left
        canvas.keyReleased(52);
    }

    @Test
    public void aWallBesideTheHeroShortensALongStepRightWhateverItsVerticalStep() {
        BattleScene hero = canvas.hero;
        // the wall of tiles 10-15 in row 13 (x 160-255, y 208-223): the box's top row in it, its
        // right edge 10 px short of it
        hero.teleport(0, 150 - hero.offsetX(0) - hero.width(0), 212 - hero.offsetY(0));
        assertEquals(0, hero.trimStepX(16, 32, 3, 0, hero));
    }

    @Test
    public void aSecondTapInTheSameDirectionDashesForTenEnergy() {
        Phone.key(50);
        canvas.keyPressed(50);
        assertEquals(2, mode());
        assertEquals(110, energy());
        int y = canvas.hero.getY(0);
        Phone.ticks(1);
        assertEquals(y - 12, canvas.hero.getY(0));
    }

    @Test
    public void fiveStartsTheAttackChainAndHoldingItGoesOnAtFiveEnergyAStep() {
        canvas.keyPressed(53);
        assertEquals(5, mode());
        assertEquals(115, energy());
        Phone.ticks(6); // the step's action ends
        assertEquals(6, mode());
        assertEquals(110, energy());
        canvas.keyReleased(53);
        Phone.ticks(6);
        assertEquals(0, mode());
    }

    @Test
    public void withTooLittleEnergyTheHeroFallsBackAndRestingRefills() {
        MapLoader.setSlotData(3, 0, 7, 4);
        Phone.key(53);
        assertEquals(12, mode());
        assertEquals(canvas.gameData.getMsgId(263), canvas.gameData.message);
        Phone.ticks(12 * 3); // the fallback action ends at rest, where energy refills
        assertEquals(0, mode());
        Phone.ticks(14);
        assertTrue(energy() >= 6);
    }

    @Test
    public void threeDigsTheTileUnderTheHero() {
        canvas.monsters.clear(); // no wandering monster's hit cuts a dig short
        canvas.hero.teleport(0, 23 * 16 + 8, 3 * 16 + 8); // tile 4
        MapLoader.setSlotData(3, 0, 15, 89); // the gold shovel always finds
        Phone.key(51);
        assertEquals(14, mode());
        Phone.ticks(9);
        assertEquals(1, canvas.gameData.inventory.countOf(41));
        canvas.hero.teleport(0, 100, 100); // grass
        Phone.key(51);
        Phone.ticks(9);
        assertEquals(canvas.gameData.getMsgId(290), canvas.gameData.message);
        canvas.hero.teleport(0, 4 * 16 + 8, 3 * 16 + 8); // tile 3: one of items 51-54
        FightTest.randomIs(5);
        Phone.key(51);
        Phone.ticks(9);
        GameCanvas.random = new java.util.Random();
        assertEquals(1, canvas.gameData.inventory.countOf(52));
        assertEquals(canvas.gameData.getMsgId(167), canvas.gameData.message);
    }

    @Test
    public void skillsCostEnergyAndCoolDown() {
        Phone.key(55); // quick slot 0: skill 1
        assertEquals(10, mode());
        assertEquals(40, energy());
        MapLoader.setSlotData(3, 0, 7, 120);
        Phone.ticks(8);
        Phone.key(55);
        assertEquals(canvas.gameData.getMsgId(266), canvas.gameData.message);
        assertEquals(120, energy());
    }
}
