package app.engine.save;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import app.engine.util.ConfigStore;

/**
 * The missions (tasks) the hero has taken: script command 1 sets one, the hero's and the
 * monsters' code count its steps, and a done mission pays its reward and runs its scene.
 *
 * /mission.dat: UTF-8 text, a mission a line (# starts a comment line), fields apart by blanks:
 * <pre>
 * id type kind count flag prop reward rewardCount name eventName eventValue
 * </pre>
 * id 0..255 (script command 1's argument); type 0 dig (a step: a find on a hint tile), 1 kill
 * (a kill of monster kind `kind`), 2 and 6 collect (steps: the held count of item `kind`; 6 also
 * makes GameScene force kind 1 monsters' drops), 3 work (a reward action of the hero); count the
 * steps needed; flag 20 lets kills count on every map, else only on boss maps; prop the key of
 * the prop showing the mission marker on the first map (-1 none); reward rewardCount the item
 * added when done (-1 none; a collect mission hands in its items then); name shown when set (no
 * blanks); eventName eventValue the scene (script, label) run when done ("-" none).
 *
 * State by id: 0 not taken, 1 active, 2 done. The list holds the taken missions, the selected
 * one first (index 0). A done mission leaves it at once or, with a scene, once that scene has
 * been logged (resetEvent); till then its event is armed.
 */
public class BattleState {
    static final byte ACTIVE = 1, DONE = 2;
    static final byte[] states = new byte[256];
    static final Vector list = new Vector();
    /** Where a kill mission's reward goes: the kill path has no inventory at hand. */
    static Inventory rewardTo;

    static class Mission {
        int id, type, kind, count, flag, prop, reward, rewardCount, progress;
        String name, eventName, eventValue;

        Mission(Vector w) { // the words of the mission's line
            id = num(w, 0);
            type = num(w, 1);
            kind = num(w, 2);
            count = num(w, 3);
            flag = num(w, 4);
            prop = num(w, 5);
            reward = num(w, 6);
            rewardCount = num(w, 7);
            name = (String) w.elementAt(8);
            eventName = "-".equals(w.elementAt(9)) ? null : (String) w.elementAt(9);
            eventValue = (String) w.elementAt(10);
        }
        boolean isActive() { return states[id] == ACTIVE; }
        boolean collects() { return type == 2 || type == 6; }
    }

    static Mission get(int i) { return i >= 0 && i < list.size() ? (Mission) list.elementAt(i) : null; }
    static int num(Vector w, int i) { return Integer.parseInt((String) w.elementAt(i)); }
    /** The first mission when it is active; else null. */
    static Mission active() { return get(0) != null && get(0).isActive() ? get(0) : null; }

    /** The number of taken missions. */
    public static int count() { return list.size(); }

    /** A new game: no mission is taken. */
    public static void reset() {
        list.removeAllElements();
        for (int i = 0; i < states.length; i++) {
            states[i] = 0;
        }
        rewardTo = null;
    }

    /** Writes the missions' states and the list with each one's progress (a saved game). */
    public static void save(DataOutputStream out) throws IOException {
        out.write(states);
        out.writeBoolean(rewardTo != null);
        out.writeByte(list.size());
        for (int i = 0; i < list.size(); i++) {
            out.writeByte(get(i).id);
            out.writeInt(get(i).progress);
        }
    }

    /** Reads back what save wrote; a kill mission's reward goes to inv again. */
    public static void load(DataInputStream in, Inventory inv) throws IOException {
        reset();
        in.readFully(states);
        rewardTo = in.readBoolean() ? inv : null;
        for (int n = in.readByte(); n > 0; n--) {
            loadMission("/mission.dat", in.readUnsignedByte());
            get(list.size() - 1).progress = in.readInt();
        }
    }

    /** The type of mission i of the list; -1 when there is none. */
    public static int kindAt(int i) { return get(i) == null ? -1 : get(i).type; }
    public static int getType(int i) { return kindAt(i); }

    /** The id of mission i of the list; -1 when there is none. */
    public static int at(int i) { return get(i) == null ? -1 : get(i).id; }
    public static String getName(int i) { return get(i) == null ? "" : get(i).name; }
    public static int getFlag(int i) { return get(i) == null ? 0 : get(i).flag; }

    /** The state of mission id (0..255): 0 not taken, 1 active, 2 done. */
    public static int queryState(int id) { return states[id & 0xFF]; }
    public static void setState(int id, byte state) { states[id & 0xFF] = state; }

    /** Adds mission id, read from the resource at path, to the list unless it is there. */
    public static void loadMission(String path, int id) {
        if (indexOf(id) >= 0) {
            return;
        }
        try {
            Vector lines = ConfigStore.readLines(path);
            for (int n = 0; n < lines.size(); n++) {
                Vector w = ConfigStore.words((String) lines.elementAt(n));
                if (w.size() >= 11 && num(w, 0) == id) {
                    list.addElement(new Mission(w));
                    return;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static int indexOf(int id) {
        int i = list.size() - 1;
        while (i >= 0 && get(i).id != id) {
            i--;
        }
        return i;
    }

    /** Makes mission id the first of the list. */
    public static void select(int id) {
        Mission m = get(indexOf(id));
        if (m != null) {
            list.removeElement(m);
            list.insertElementAt(m, 0);
        }
    }

    /** A kill mission was set: its reward will go into inv. */
    public static void apply(Inventory inv) { rewardTo = inv; }

    /** One step of the first mission, when it is active (a find, a reward action, an item). */
    public static void consume(Inventory inv) {
        if (active() != null) {
            advance(active(), inv);
        }
    }

    /** An item reached the hero: an active first collect mission counts the held items. */
    public static void add(Inventory inv) {
        if (active() != null && active().collects()) {
            advance(active(), inv);
        }
    }

    /** A monster of this kind was killed: a step of an active first kill mission for it. */
    public static void countKill(short kind) {
        if (getPendingCount() > 0 && get(0).kind == kind) {
            advance(get(0), rewardTo);
        }
    }

    static void advance(Mission m, Inventory inv) {
        m.progress = m.collects() ? inv.countOf(m.kind) : m.progress + 1;
        if (m.progress < m.count) {
            return;
        }
        states[m.id] = DONE;
        if (inv != null) {
            if (m.collects()) {
                inv.remove(m.kind, m.count);
            }
            inv.add(m.reward, m.rewardCount); // Inventory ignores item -1: no reward
        }
        if (m.eventName == null) {
            list.removeElement(m);
        }
    }

    /** Kills the first mission still needs; 0 unless it is an active kill mission. */
    public static int getPendingCount() {
        return active() != null && active().type == 1 ? active().count - active().progress : 0;
    }

    /** The steps done on the first mission when it has this type; else 0. */
    public static int progressOf(int type) { return kindAt(0) == type ? get(0).progress : 0; }

    /** The index from `from` on of an active mission whose field (0: prop key) is value; else -1. */
    public static int find(int from, int field, int value) {
        for (int i = Math.max(from, 0); i < list.size(); i++) {
            if (field == 0 && get(i).isActive() && get(i).prop == value) {
                return i;
            }
        }
        return -1;
    }

    public static byte pick(int from, int field, short value) { return (byte) find(from, field, value); }

    /** Mission i is armed (done, still listed): getEventName/Value give its scene, else null. */
    static boolean armed(int i) { return get(i) != null && states[get(i).id] == DONE; }
    public static String getEventName(int i) { return armed(i) ? get(i).eventName : null; }
    public static String getEventValue(int i) { return armed(i) ? get(i).eventValue : null; }

    /** Mission i's scene has been logged: a done mission leaves the list. */
    public static void resetEvent(int i) {
        if (armed(i)) {
            list.removeElement(get(i));
        }
    }
}
