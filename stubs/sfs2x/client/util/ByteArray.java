// Stand-in for the SmartFox 2X client API: a growable byte buffer.
package sfs2x.client.util;

import java.io.ByteArrayOutputStream;

public class ByteArray {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public ByteArray() {
    }

    public ByteArray(byte[] bytes) {
        buffer.write(bytes, 0, bytes.length);
    }

    public void writeByte(byte b) {
        buffer.write(b);
    }

    public byte[] getBytes() {
        return buffer.toByteArray();
    }
}
