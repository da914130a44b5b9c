// Stand-in for the SmartFox 2X data API: the type of a keyed object of typed values (see SFSObject).
package com.smartfoxserver.v2.entities.data;

/**
 * Declares no methods here, unlike SmartFox's ISFSObject.
 */
public interface ISFSObject {
}
