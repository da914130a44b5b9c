// Stand-in for the SmartFox 2X data API: one typed value, and its plain binary form (a type tag
// byte, then the value through DataOutputStream). Shared by the client and the game server stand-in.
package com.smartfoxserver.v2.entities.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SFSDataWrapper {
    private final SFSDataType typeId;
    private final Object object;

    public SFSDataWrapper(SFSDataType typeId, Object object) {
        // A null value becomes the NULL type here; SmartFox's wrapper keeps the given type.
        this.typeId = object == null ? SFSDataType.NULL : typeId;
        this.object = object;
    }

    public SFSDataType getTypeId() {
        return typeId;
    }

    public Object getObject() {
        return object;
    }

    /**
     * Serialization lives in this wrapper here; SmartFox does it in a separate serializer with its
     * own byte layout.
     */
    void write(DataOutputStream out) throws IOException {
        out.writeByte(typeId.ordinal());
        switch (typeId) {
            case NULL: break;
            case BOOL: out.writeBoolean((Boolean) object); break;
            case INT: out.writeInt((Integer) object); break;
            case LONG: out.writeLong((Long) object); break;
            case DOUBLE: out.writeDouble((Double) object); break;
            case UTF_STRING: out.writeUTF((String) object); break;
            case BYTE_ARRAY:
                out.writeInt(((byte[]) object).length);
                out.write((byte[]) object);
                break;
            case SFS_ARRAY: ((SFSArray) object).write(out); break;
            case SFS_OBJECT: ((SFSObject) object).write(out); break;
            default: throw new IOException("Cannot send type " + typeId);
        }
    }

    static SFSDataWrapper read(DataInputStream in) throws IOException {
        int tag = in.readUnsignedByte();
        if (tag >= SFSDataType.CLASS.ordinal()) {
            throw new IOException("Unknown type tag " + tag);
        }
        SFSDataType type = SFSDataType.values()[tag];
        switch (type) {
            case BOOL: return new SFSDataWrapper(type, in.readBoolean());
            case INT: return new SFSDataWrapper(type, in.readInt());
            case LONG: return new SFSDataWrapper(type, in.readLong());
            case DOUBLE: return new SFSDataWrapper(type, in.readDouble());
            case UTF_STRING: return new SFSDataWrapper(type, in.readUTF());
            case BYTE_ARRAY:
                int length = in.readInt();
                if (length < 0 || length > in.available()) {
                    throw new IOException("Bad byte array length " + length);
                }
                byte[] bytes = new byte[length];
                in.readFully(bytes);
                return new SFSDataWrapper(type, bytes);
            case SFS_ARRAY: return new SFSDataWrapper(type, SFSArray.read(in));
            case SFS_OBJECT: return new SFSDataWrapper(type, SFSObject.read(in));
            default: return new SFSDataWrapper(type, null);
        }
    }
}
