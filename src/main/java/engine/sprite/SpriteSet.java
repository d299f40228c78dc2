package engine.sprite;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import app.engine.util.ConfigStore;

/**
 * The sprite sets of /sprites.txt: for each kind code an image and its actions, each a list of
 * frames. Lines (# starts a comment):
 * <pre>
 * image KIND PATH
 * KIND ACTIONS COUNT TICKS SPRITE  BL BT BW BH  AL AT AW AH  VX VY
 * </pre>
 * The second form adds COUNT equal frames to each action in ACTIONS (a number or a range such as
 * 9-11): each lasts TICKS ticks and shows image clip SPRITE; BL BT BW BH is the body box and
 * AL AT AW AH the attack box, left and top from the actor's (x, y) at its feet, as drawn facing
 * right; VX VY is the velocity while it shows. An action with no frames is one empty frame.
 */
public class SpriteSet {
    public static final int TICKS = 0, SPRITE = 1, BODY = 2, ATTACK = 6, VELOCITY = 10;
    private static final int[] EMPTY = {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private static Hashtable actions;
    private static Hashtable images;

    private static void load() {
        actions = new Hashtable();
        images = new Hashtable();
        try {
            Vector lines = ConfigStore.readLines("/sprites.txt");
            for (int n = 0; n < lines.size(); n++) {
                readLine((String) lines.elementAt(n));
            }
        } catch (Exception e) {
            throw new RuntimeException("sprites.txt: " + e);
        }
    }

    private static void readLine(String line) throws Exception {
        int hash = line.indexOf('#');
        Vector words = ConfigStore.words(hash < 0 ? line : line.substring(0, hash));
        if (words.elementAt(0).equals("image")) {
            images.put(words.elementAt(1), Image.createImage((String) words.elementAt(2)));
            return;
        }
        String range = (String) words.elementAt(1);
        int dash = range.indexOf('-');
        int first = Integer.parseInt(dash < 0 ? range : range.substring(0, dash));
        int last = dash < 0 ? first : Integer.parseInt(range.substring(dash + 1));
        int[] frame = new int[EMPTY.length];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = Integer.parseInt((String) words.elementAt(i + 3));
        }
        for (int a = first; a <= last; a++) {
            String key = words.elementAt(0) + "/" + a;
            Vector frames = (Vector) actions.get(key);
            if (frames == null) {
                frames = new Vector();
                actions.put(key, frames);
            }
            for (int n = Integer.parseInt((String) words.elementAt(2)); n > 0; n--) {
                frames.addElement(frame);
            }
        }
    }

    private static Vector list(int kind, int action) {
        if (actions == null) {
            load();
        }
        return (Vector) actions.get(kind + "/" + action);
    }

    /** Frame number phase of the action: {TICKS, SPRITE, body box, attack box, velocity}. */
    static int[] frame(int kind, int action, int phase) {
        Vector frames = list(kind, action);
        return frames == null || phase >= frames.size() ? EMPTY : (int[]) frames.elementAt(phase);
    }

    /** How many frames the action has. */
    static int frames(int kind, int action) {
        Vector frames = list(kind, action);
        return frames == null ? 1 : frames.size();
    }

    static Image image(int kind) {
        if (images == null) {
            load();
        }
        return (Image) images.get(String.valueOf(kind));
    }
}
