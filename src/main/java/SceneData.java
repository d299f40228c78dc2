/**
 * The names MapView gives MapLoader's slot tables.
 */
public class SceneData {
    static int get(int mode, int id, int index) {
        return MapLoader.getSlotValue(mode, id, index);
    }

    /**
     * Reads the slot data written by setTimer here and by GameRules.setTimer, unlike get, which
     * reads getSlotValue.
     */
    static int getTimer(int mode, int id, int index) {
        return MapLoader.getSlotData(mode, id, index);
    }

    static void setTimer(int mode, int id, int index, int value) {
        MapLoader.setSlotData(mode, id, index, value);
    }
}
