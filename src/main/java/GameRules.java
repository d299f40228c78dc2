/*
 * Each method passes its arguments unchanged to one MapLoader static method and returns what it
 * returns; nothing is kept here between calls.
 */
import engine.sprite.Actor;

/**
 * The names GameScene and MonsterAi give MapLoader's slot tables.
 */
public class GameRules {
    static boolean canHit(Actor a1, int id1, boolean useA, Actor a2, int id2, boolean useB) {
        return MapLoader.overlapsBoxes(a1, id1, useA, a2, id2, useB);
    }

    static int getDropCount(int mode, int id) {
        return MapLoader.getSlotTileCount(mode, id);
    }

    static int getDropEntry(int mode, int id, int tileIndex, int valueIndex) {
        return MapLoader.getSlotTileValue(mode, id, tileIndex, valueIndex);
    }

    /**
     * Writes the same MapLoader slot data that SceneData.setTimer writes and SceneData.getTimer
     * reads.
     */
    static void setTimer(int mode, int id, int index, int value) {
        MapLoader.setSlotData(mode, id, index, value);
    }
}
