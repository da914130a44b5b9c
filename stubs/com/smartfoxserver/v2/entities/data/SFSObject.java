// Stand-in for the SmartFox 2X data API: keyed typed values, with a plain binary form (a count,
// then each key and SFSDataWrapper) that the client and the game server stand-in exchange.
package com.smartfoxserver.v2.entities.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class SFSObject implements ISFSObject {
    private final Map<String, SFSDataWrapper> data = new LinkedHashMap<String, SFSDataWrapper>();

    public static SFSObject newInstance() {
        return new SFSObject();
    }

    /** Throws IOException on bytes that are not one whole object. */
    public static SFSObject newFromBinaryData(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        SFSObject obj = read(in);
        if (in.available() > 0) {
            throw new IOException("Trailing bytes after object");
        }
        return obj;
    }

    /**
     * Writes a layout of this stub's own, a key count then each key and its wrapper, with no
     * leading type byte. The real SFSObject writes SmartFox's typed binary form, so neither side
     * can read the other's bytes.
     */
    public byte[] toBinary() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return bytes.toByteArray();
    }

    void write(DataOutputStream out) throws IOException {
        out.writeShort(data.size());
        for (Map.Entry<String, SFSDataWrapper> e : data.entrySet()) {
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
    }

    static SFSObject read(DataInputStream in) throws IOException {
        SFSObject obj = new SFSObject();
        for (int n = in.readUnsignedShort(); n > 0; n--) {
            obj.data.put(in.readUTF(), SFSDataWrapper.read(in));
        }
        return obj;
    }

    public Collection<String> getKeys() {
        return data.keySet();
    }

    public boolean containsKey(String key) {
        return data.containsKey(key);
    }

    public SFSDataWrapper get(String key) {
        return data.get(key);
    }

    private Object value(String key) {
        SFSDataWrapper w = data.get(key);
        return w == null ? null : w.getObject();
    }

    private void put(String key, SFSDataType type, Object value) {
        data.put(key, new SFSDataWrapper(type, value));
    }

    public void putBool(String key, boolean value) { put(key, SFSDataType.BOOL, value); }
    public void putInt(String key, int value) { put(key, SFSDataType.INT, value); }
    public void putLong(String key, long value) { put(key, SFSDataType.LONG, value); }
    public void putUtfString(String key, String value) { put(key, SFSDataType.UTF_STRING, value); }
    public void putByteArray(String key, byte[] value) { put(key, SFSDataType.BYTE_ARRAY, value); }
    public void putSFSArray(String key, ISFSArray value) { put(key, SFSDataType.SFS_ARRAY, value); }
    public void putSFSObject(String key, ISFSObject value) { put(key, SFSDataType.SFS_OBJECT, value); }

    public Boolean getBool(String key) { return (Boolean) value(key); }
    public Integer getInt(String key) { return (Integer) value(key); }
    public Long getLong(String key) { return (Long) value(key); }
    public String getUtfString(String key) { return (String) value(key); }
    public byte[] getByteArray(String key) { return (byte[]) value(key); }
    /**
     * Returns the concrete SFSArray where the real API returns ISFSArray, so a value stored
     * through putSFSArray from any other ISFSArray class makes this cast throw.
     */
    public SFSArray getSFSArray(String key) { return (SFSArray) value(key); }
    public SFSObject getSFSObject(String key) { return (SFSObject) value(key); }
}
