package app.engine.data.util;

import java.io.IOException;
import java.util.Vector;

import app.engine.util.ConfigStore;

/**
 * The item table, loaded on first use from the resource /items.txt (UTF-8), one item a line:
 * "id f0 f1 f2 f3 f4 f5 f6 f7 f8 name": id 0..255, nine integers and the name (the rest of the
 * line), separated by spaces; blank lines and '#' lines are skipped. Fields: 0 kind (for the
 * reader), 4 icon 0..15 (the action of the dropped-item effect), 7 and 8 restore amounts (HP
 * medicine adds field 7; other used items add energy max * field 7 / field 8, so field 8 is
 * never 0). An unknown item reads 0 and "".
 */
public class BitUtil {
    private static final int ITEMS = 256;
    private static final int FIELDS = 9;
    private static int[][] fields;
    private static String[] names;

    /** Field 0..8 of item, 0 for an unknown item or field. */
    public static int extract(int item, int field) {
        load();
        if (item < 0 || item >= ITEMS || fields[item] == null || field < 0 || field >= FIELDS) {
            return 0;
        }
        return fields[item][field];
    }

    /** Label of item: which 1 = its name; "" for an unknown item or label. */
    public static String getLabel(int item, int which) {
        load();
        if (which != 1 || item < 0 || item >= ITEMS || names[item] == null) {
            return "";
        }
        return names[item];
    }

    /** Packs an "item got" event: item id in bits 8..15, count in bits 0..7. */
    public static int make(byte item, int count) {
        return ((item & 0xFF) << 8) | (count & 0xFF);
    }

    private static void load() {
        if (fields != null) {
            return;
        }
        int[][] f = new int[ITEMS][];
        String[] n = new String[ITEMS];
        try {
            Vector lines = ConfigStore.readLines("/items.txt");
            for (int i = 0; i < lines.size(); i++) {
                parseLine((String) lines.elementAt(i), f, n);
            }
        } catch (IOException e) {
            // no items
        }
        names = n;
        fields = f;
    }

    // "id f0 .. f8 name" into f[id] and n[id]; a line that does not fit is skipped.
    private static void parseLine(String line, int[][] f, String[] n) {
        int[] values = new int[FIELDS + 1];
        int pos = 0;
        for (int i = 0; i <= FIELDS; i++) {
            int end = line.indexOf(' ', pos);
            if (line.startsWith("#") || end < 0) {
                return;
            }
            try {
                values[i] = Integer.parseInt(line.substring(pos, end));
            } catch (NumberFormatException e) {
                return;
            }
            pos = end;
            while (pos < line.length() && line.charAt(pos) == ' ') {
                pos++;
            }
        }
        if (values[0] >= 0 && values[0] < ITEMS) {
            f[values[0]] = new int[FIELDS];
            System.arraycopy(values, 1, f[values[0]], 0, FIELDS);
            n[values[0]] = line.substring(pos);
        }
    }
}
