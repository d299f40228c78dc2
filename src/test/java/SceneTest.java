/*
 * Drives the shared GameCanvas through scenes and missions by ticks and key presses, checking the
 * script state in gameData, the NPC, effect and monster lists, and the static BattleState. Before
 * each test, changeState(3) starts the opening scene, and the first two tests play it straight
 * from there. The other tests call Phone.newGameWithoutScene and set up their mission by hand. The
 * scene helpers tick until the scene waits for input, then press 53 to read on or -6 and 54 to
 * answer. The last mission test calls BattleState directly with its own Inventory and needs no
 * scene.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.engine.save.BattleState;
import app.engine.save.Inventory;

/** Scenes (ScriptRunner on the script VM) and missions (BattleState), as GameCanvas runs them. */
public class SceneTest {
    /**
     * Started once for the whole class, so each test inherits whatever the previous one left,
     * apart from what the Before step resets.
     */
    static GameCanvas canvas;

    @BeforeClass
    public static void startPhone() {
        canvas = Phone.start();
    }

    @Before
    public void newGame() {
        GameCanvas.changeState((byte)3);
    }

    /** Ticks until the scene waits for the player, at most 200. */
    static void untilWaiting() {
        // The 200-tick cap stops a scene that never waits from hanging the run; the assert after
        // the loop then fails the test instead.
        for (int i = 0; i < 200 && !canvas.gameData.isWaiting(); i++) {
            Phone.ticks(1);
        }
        assertTrue(canvas.gameData.isWaiting());
    }

    static void playUntilTheChoice() {
        untilWaiting();
        assertTrue(canvas.gameData.isScriptActive()); // the scene holds the hero
        Phone.key(53); // the first line read
        Phone.ticks(1);
        int chief = canvas.npcs.indexOf((short) 102);
        assertTrue(chief >= 0);
        assertEquals(1, BoardView.followedCategory); // the camera goes to the chief
        untilWaiting();
        // The chief has reached its spot by the second wait, so the scene waits for the walk to
        // finish before it shows the choice.
        assertTrue(canvas.npcs.hasArrived(chief));
        assertTrue(canvas.gameData.isChoosing());
        assertTrue(canvas.effects.indexOf((short) 213) >= 0); // the marker over the speaker
    }

    @Test
    public void theOpeningSceneTalksAsksAndSetsTheMissionWhenAnsweredYes() {
        playUntilTheChoice();
        Phone.key(-6); // yes
        untilWaiting();
        Phone.key(53);
        Phone.ticks(1);
        assertEquals(1, BattleState.at(0));
        assertTrue(canvas.gameData.message.indexOf(BattleState.getName(0)) >= 0);
        // Sixty ticks let the scene run to its end, which removes the chief, moves the camera's
        // followed category back to 3 and releases the hero.
        Phone.ticks(60);
        assertEquals(-1, canvas.npcs.indexOf((short) 102));
        assertEquals(3, BoardView.followedCategory);
        assertFalse(canvas.gameData.isScriptActive());
    }

    @Test
    public void answeringNoTakesNoMission() {
        playUntilTheChoice();
        // Key 54 answers no, and 53 closes the next line; BattleState.count of 0 shows that no
        // mission was loaded.
        Phone.key(54);
        Phone.key(53);
        untilWaiting();
        assertEquals(0, BattleState.count());
    }

    @Test
    public void diggingTheHintTileRunsItsSceneWhichSetsTheNextMission() {
        Phone.newGameWithoutScene();
        // Mission 1 is made active by hand. The dig on tile 4 then starts its scene, two lines are
        // read with key 53, and the scene leaves mission 2 in slot 0.
        BattleState.setState(1, (byte) 1);
        BattleState.loadMission("/mission.dat", 1);
        canvas.hero.teleport(0, 23 * 16 + 8, 3 * 16 + 8); // tile 4
        MapLoader.setSlotData(3, 0, 15, 89);
        Phone.key(51);
        Phone.ticks(9);
        untilWaiting();
        Phone.key(53);
        untilWaiting();
        Phone.key(53);
        Phone.ticks(3);
        assertEquals(2, BattleState.at(0));
    }

    @Test
    public void killingTheMapsMonstersOfTheMissionsKindInArea17RunsItsSceneWhichEndsTheGame() {
        Phone.newGameWithoutScene();
        BattleState.setState(2, (byte) 1);
        BattleState.loadMission("/mission.dat", 2);
        BattleState.apply(canvas.gameData.inventory);
        canvas.gameData.setArea(17);
        // Scans every slot up to capacity and kills each living monster of type 1. Setting HP to 1
        // first lets the single takeHit end it, and a tick after each kill lets it be counted
        // before the next.
        for (int i = 0; i < canvas.monsters.capacity; i++) {
            if (!canvas.monsters.isDead(i) && canvas.monsters.getType(i) == 1) { // map17's own
                canvas.gameData.setHp(i, 0, 1);
                canvas.monsters.takeHit(1, i, 0);
                Phone.ticks(1);
            }
        }
        assertEquals(2, canvas.gameData.inventory.countOf(65)); // the mission's reward
        untilWaiting();
        Phone.key(53);
        untilWaiting();
        // After the first line is read, the gold has reached 3000, which the scene pays on top of
        // the mission's item reward.
        assertEquals(3000, canvas.gameData.inventory.getGold()); // the scene's reward
        Phone.key(53);
        Phone.ticks(2);
        assertEquals(GameCanvas.SCREEN_END, canvas.screen);
    }

    @Test
    public void theBossOfAreaNineAtThirtyPercentRunsItsScene() {
        Phone.newGameWithoutScene();
        canvas.gameData.setArea(9);
        int i = canvas.monsters.spawn(100, 300, (short) 5, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
        MapLoader.refreshSlot(canvas.monsters, 1, i);
        // Sets the first HP value to 100 and the second to 1000, which is 10 percent and under the
        // thirty in the test's name, so one hit starts the boss scene. The asserts then show HP at
        // 1000 and the boss moved to x 528.
        canvas.gameData.setHp(i, 0, 100);
        canvas.gameData.setHp(i, 1, 1000);
        canvas.monsters.takeHit(1, i, 0);
        assertEquals(1000, canvas.gameData.getHp(i, 0));
        assertEquals(528, canvas.monsters.getX(i));
        untilWaiting();
        assertTrue(canvas.textBox.isEmpty() == false);
    }

    @Test
    public void missionsCountTheirStepsAndPayTheirReward() {
        Inventory inventory = new Inventory();
        // Loading an id that is not in the file leaves the list empty instead of failing.
        BattleState.loadMission("/mission.dat", 99); // no such mission
        assertEquals(0, BattleState.count());
        BattleState.setState(3, (byte) 1);
        BattleState.loadMission("/mission.dat", 3); // collect 3 copper ore
        assertEquals(2, BattleState.getType(0));
        inventory.add(51, 2);
        // Two of the three ore only advance progress to 2, and the state stays 1. The third ore
        // added through add completes the mission: the state goes to 2, the ore is taken, item 65
        // is paid and the slot is cleared.
        BattleState.consume(inventory);
        assertEquals(2, BattleState.progressOf(2));
        assertEquals(1, BattleState.queryState(3));
        inventory.add(51, 1);
        BattleState.add(inventory);
        assertEquals(2, BattleState.queryState(3)); // done: the ore handed in, the reward paid
        assertEquals(0, inventory.countOf(51));
        assertEquals(1, inventory.countOf(65));
        assertEquals(0, BattleState.count());
        BattleState.setState(2, (byte) 1);
        BattleState.loadMission("/mission.dat", 2); // kill 2 of kind 1
        // A kill of kind 2 does not match the mission's kind 1, so the pending count stays 2 until
        // the kind-1 kill brings it to 1.
        BattleState.countKill((short) 2);
        assertEquals(2, BattleState.getPendingCount());
        BattleState.countKill((short) 1);
        assertEquals(1, BattleState.getPendingCount());
    }

    @Test
    public void sceneCommandsLockTheCameraMirrorTheViewAndPoseTheHero() {
        Phone.newGameWithoutScene();
        int cameraX = engine.map.Camera.getX();
        canvas.scenes.runAndWait("commands", "go");
        Phone.ticks(1);
        assertTrue(canvas.gameData.isCameraLocked() && canvas.gameData.mirrored && canvas.gameData.isFast());
        assertEquals(9, MapLoader.getSlotValue(3, 0, 0)); // the pose: skill 9, its ring drawn
        assertTrue(canvas.effects.indexOf((short) 201) >= 0);
        // The hero is moved far off, and the camera's x is unchanged two ticks later, which shows
        // the scene's camera lock holding.
        canvas.hero.teleport(0, 400, 200);
        Phone.ticks(2);
        assertEquals(cameraX, engine.map.Camera.getX());
        assertTrue(canvas.scenes.vm.isRunning()); // command 18 waits for the hero to rest
        Phone.ticks(10);
        assertFalse(canvas.scenes.vm.isRunning());
        assertEquals(0, MapLoader.getSlotValue(3, 0, 0));
    }
}
