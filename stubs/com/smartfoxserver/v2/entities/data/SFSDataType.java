// Stand-in for the SmartFox 2X data API: the value types. The ordinal is the type's tag on the wire.
// CLASS (a plain Java object) is known but cannot be sent.
package com.smartfoxserver.v2.entities.data;

public enum SFSDataType {
    /**
     * Far fewer types than SmartFox's enum, and the tags differ from its type ids.
     */
    NULL, BOOL, INT, LONG, DOUBLE, UTF_STRING, BYTE_ARRAY, SFS_ARRAY, SFS_OBJECT, CLASS
}
