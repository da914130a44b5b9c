// Stand-in for the SmartFox 2X data API: a list of typed values (see SFSDataWrapper for the
// binary form).
package com.smartfoxserver.v2.entities.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SFSArray implements ISFSArray {
    private final List<SFSDataWrapper> data = new ArrayList<SFSDataWrapper>();

    public static SFSArray newInstance() {
        return new SFSArray();
    }

    public int size() {
        return data.size();
    }

    public Iterator<SFSDataWrapper> iterator() {
        return data.iterator();
    }

    public void addSFSObject(ISFSObject value) {
        data.add(new SFSDataWrapper(SFSDataType.SFS_OBJECT, value));
    }

    public String getUtfString(int index) {
        return (String) data.get(index).getObject();
    }

    public SFSObject getSFSObject(int index) {
        return (SFSObject) data.get(index).getObject();
    }

    /**
     * The byte layout here is this stub's own, not SmartFox's wire protocol.
     */
    void write(DataOutputStream out) throws IOException {
        out.writeShort(data.size());
        for (SFSDataWrapper w : data) {
            w.write(out);
        }
    }

    static SFSArray read(DataInputStream in) throws IOException {
        SFSArray array = new SFSArray();
        for (int n = in.readUnsignedShort(); n > 0; n--) {
            array.data.add(SFSDataWrapper.read(in));
        }
        return array;
    }
}
