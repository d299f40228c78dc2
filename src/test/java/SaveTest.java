import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import app.engine.save.BattleState;
import app.engine.util.ConfigStore;

/** Saving the game where the code marks it, and "继续" in the menu reading it back. */
public class SaveTest {
    static GameCanvas canvas;

    @BeforeClass
    public static void startPhone() {
        canvas = Phone.start();
    }

    @Test
    public void aSavedGameContinuesWithItsAreaHeroInventoryMissionAndScore() {
        Phone.newGameWithoutScene();
        canvas.hero.teleport(0, 300, 150);
        MapLoader.setSlotData(3, 0, 0, 55); // HP
        MapLoader.setSlotData(3, 0, 7, 77); // energy
        canvas.gameData.inventory.add(59, 3);
        canvas.gameData.inventory.setGold(1234);
        BattleState.setState(2, (byte) 1);
        BattleState.loadMission("/mission.dat", 2);
        BattleState.countKill((short) 1);
        canvas.monsters.score = 7;
        canvas.gameData.setSaved(true); // as a kill in area 17 does
        assertEquals(1, ConfigStore.read((byte) 1, 1)[0]);

        GameCanvas.changeState((byte) 3); // a new game does not touch the save...
        assertEquals(0, canvas.gameData.inventory.countOf(59));
        GameCanvas.changeScreen(GameCanvas.SCREEN_MENU);
        Phone.key(54); // ..."继续" reads it back
        Phone.key(-6);
        assertEquals(GameCanvas.SCREEN_PLAY, canvas.screen);
        assertEquals(17, canvas.gameData.getArea());
        assertEquals(300, canvas.hero.getX(0));
        assertEquals(55, MapLoader.getSlotData(3, 0, 0));
        assertEquals(77, MapLoader.getSlotData(3, 0, 7));
        assertEquals(3, canvas.gameData.inventory.countOf(59));
        assertEquals(1234, canvas.gameData.inventory.getGold());
        assertEquals(2, BattleState.at(0));
        assertEquals(1, BattleState.getPendingCount());
        assertEquals(7, canvas.monsters.score);
        assertFalse(canvas.scenes.vm.isRunning()); // no opening scene
    }
}
