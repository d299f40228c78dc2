package app.engine.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Reads the game's resource files as a stream of big-endian ints, and keeps byte records in the
 * phone's record store (one record store a name, its data in record 1).
 */
public class ConfigStore {
    private DataInputStream in;

    /** Opens a resource such as "/tkp.bin"; throws IOException when it is missing. */
    public ConfigStore(String resource) throws IOException {
        InputStream stream = getClass().getResourceAsStream(resource);
        if (stream == null) {
            throw new IOException("no resource " + resource);
        }
        in = new DataInputStream(stream);
    }

    /**
     * The lines of the UTF-8 text resource at path, trimmed; blank lines and lines starting with
     * # are left out.
     */
    public static Vector readLines(String path) throws IOException {
        InputStream in = ConfigStore.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("no resource " + path);
        }
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        for (int c = 0; c != -1; ) {
            c = reader.read();
            if (c == '\n' || c == -1) {
                String text = line.toString().trim();
                if (text.length() > 0 && text.charAt(0) != '#') {
                    lines.addElement(text);
                }
                line.setLength(0);
            } else {
                line.append((char) c);
            }
        }
        reader.close();
        return lines;
    }

    /** The words of a line, apart by spaces and tabs. */
    public static Vector words(String line) {
        Vector words = new Vector();
        StringBuffer word = new StringBuffer();
        for (int i = 0; i <= line.length(); i++) {
            char c = i < line.length() ? line.charAt(i) : ' ';
            if (c == ' ' || c == '\t') {
                if (word.length() > 0) {
                    words.addElement(word.toString());
                    word.setLength(0);
                }
            } else {
                word.append(c);
            }
        }
        return words;
    }

    public int readInt() throws IOException {
        return in.readInt();
    }

    /** A size or offset field: a four-byte int like the rest. */
    public int readSize() throws IOException {
        return in.readInt();
    }

    public void skip(int bytes) throws IOException {
        in.skipBytes(bytes);
    }

    public void close() throws IOException {
        in.close();
    }

    /** The bytes kept under name; RecordStoreNotFoundException when none were written. */
    public static byte[] readBytes(String name) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            return store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }

    /** Keeps the first size bytes of data under name, replacing what was there. */
    public static void writeBytes(String name, byte[] data, int size) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, size);
            } else {
                store.setRecord(1, data, 0, size);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first length bytes of record store number id; bytes of -1 when nothing was kept there,
     * so a first byte of -1 reads as "no record".
     */
    public static byte[] read(byte id, int length) {
        byte[] result = new byte[length];
        try {
            byte[] data = readBytes(String.valueOf(id));
            System.arraycopy(data, 0, result, 0, Math.min(length, data.length));
        } catch (RecordStoreException e) {
            for (int i = 0; i < length; i++) {
                result[i] = -1;
            }
        }
        return result;
    }
}
