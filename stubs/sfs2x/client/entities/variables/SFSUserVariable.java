// Stand-in for the SmartFox 2X client API: a public user variable holding a value the server sent.
package sfs2x.client.entities.variables;

import com.smartfoxserver.v2.entities.data.SFSObject;

public class SFSUserVariable implements UserVariable {
    private final String name;
    private final Object value;

    public SFSUserVariable(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Integer) return 2;
        if (value instanceof Double) return 3;
        if (value instanceof String) return 4;
        return value instanceof SFSObject ? 5 : 6;
    }

    public boolean getBoolValue() {
        return (Boolean) value;
    }

    public int getIntValue() {
        return (Integer) value;
    }

    public double getDoubleValue() {
        return (Double) value;
    }

    public String getStringValue() {
        return (String) value;
    }

    /**
     * Always false in this stub, while the SmartFox client reports true for a variable created as
     * private.
     */
    public boolean isPrivate() {
        return false;
    }
}
