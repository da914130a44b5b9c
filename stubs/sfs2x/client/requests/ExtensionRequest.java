// Stand-in for the SmartFox 2X client API: a command for the server's extension, for a room or,
// with no room, for the zone.
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.entities.Room;

public class ExtensionRequest extends BaseRequest {
    public ExtensionRequest(String cmd, ISFSObject params, Room room) {
        super("ext");
        message.putUtfString("cmd", cmd);
        message.putSFSObject("params", params);
        putRoom(room);
    }

    public ExtensionRequest(String cmd, ISFSObject params) {
        this(cmd, params, null);
    }
}
