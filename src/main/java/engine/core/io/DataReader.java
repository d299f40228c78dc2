/*
 * Wraps a classpath resource in a DataInputStream so that callers can read it as bytes, shorts and
 * ints in big-endian order, then close it.
 */
package engine.core.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a resource as big-endian numbers.
 */
public class DataReader {
    private final DataInputStream in;

    public DataReader(String path) throws IOException {
        InputStream stream = DataReader.class.getResourceAsStream(path);
        // A missing resource gives null here, so it is turned into an IOException before any read.
        if (stream == null) {
            throw new IOException("no resource " + path);
        }
        in = new DataInputStream(stream);
    }

    public InputStream getStream() {
        return in;
    }

    /**
     * Returns 0 to 255, while readByte returns -128 to 127 for the same byte.
     */
    public int readUnsigned() throws IOException {
        return in.readUnsignedByte();
    }

    public int readByte() throws IOException {
        return in.readByte();
    }

    public int readShort() throws IOException {
        return in.readShort();
    }

    public int readInt() throws IOException {
        return in.readInt();
    }

    public void close() throws IOException {
        in.close();
    }
}
