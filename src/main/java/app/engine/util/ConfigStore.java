package app.engine.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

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
