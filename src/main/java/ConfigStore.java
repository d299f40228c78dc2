/*
 * Forwards every call unchanged to MapLoader, giving its slot tables several names. readInt,
 * getState and getValue read through getSlotValue. readCount and getCount read through
 * getSlotData. writeCount, setCount and setValue write through setSlotData.
 */
import engine.sprite.Actor;

/**
 * The names this version's actor classes give MapLoader's slot tables.
 */
public class ConfigStore {
    static int readInt(int mode, int id, int index) {
        return MapLoader.getSlotValue(mode, id, index);
    }

    static int getState(int mode, int id, int index) {
        return MapLoader.getSlotValue(mode, id, index);
    }

    static int getValue(int mode, int id, int index) {
        return MapLoader.getSlotValue(mode, id, index);
    }

    static int readCount(int mode, int id, int index) {
        return MapLoader.getSlotData(mode, id, index);
    }

    static int getCount(int mode, int id, int index) {
        return MapLoader.getSlotData(mode, id, index);
    }

    static void writeCount(int mode, int id, int index, int value) {
        MapLoader.setSlotData(mode, id, index, value);
    }

    static void setCount(int mode, int id, int index, int value) {
        MapLoader.setSlotData(mode, id, index, value);
    }

    /**
     * Writes through setSlotData, like writeCount and setCount, while getValue reads through
     * getSlotValue.
     */
    static void setValue(int mode, int id, int index, int value) {
        MapLoader.setSlotData(mode, id, index, value);
    }

    /**
     * The overloads are told apart by their argument count. Without dir the call goes to applyAt,
     * and with dir to applyWith; setAction and applyFrame follow the same split.
     */
    static void setChoice(Actor a, int mode, int id, int flag) {
        MapLoader.applyAt(a, mode, id, flag);
    }

    static void setChoice(Actor a, int mode, int id, int flag, int dir) {
        MapLoader.applyWith(a, mode, id, flag, dir);
    }

    static void setAction(Actor a, int mode, int id, int flag) {
        MapLoader.applyAt(a, mode, id, flag);
    }

    static void setAction(Actor a, int mode, int id, int flag, int dir) {
        MapLoader.applyWith(a, mode, id, flag, dir);
    }

    static void applyFrame(Actor a, int mode, int id, int flag, int dir) {
        MapLoader.applyWith(a, mode, id, flag, dir);
    }

    /**
     * GameCanvas.enterArea makes this same refreshSlot call, straight on MapLoader, after each
     * spawn.
     */
    static void register(Actor a, int mode, int id) {
        MapLoader.refreshSlot(a, mode, id);
    }

    /**
     * Each flag stays paired with its actor and id: useA with a1 and id1, useB with a2 and id2.
     */
    static boolean collides(Actor a1, int id1, boolean useA, Actor a2, int id2, boolean useB) {
        return MapLoader.overlapsBoxes(a1, id1, useA, a2, id2, useB);
    }
}
