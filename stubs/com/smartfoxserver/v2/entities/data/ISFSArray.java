// Stand-in for the SmartFox 2X data API: the type of a list of typed values (see SFSArray).
package com.smartfoxserver.v2.entities.data;

import java.util.Iterator;

public interface ISFSArray {
    Iterator<SFSDataWrapper> iterator();

    String getUtfString(int index);
}
