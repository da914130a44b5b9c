// Stand-in for the SmartFox 2X client API: a chat message to everyone in a room.
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.entities.Room;

public class PublicMessageRequest extends BaseRequest {
    public PublicMessageRequest(String text, ISFSObject params, Room room) {
        super("pub");
        // Empty or null text is sent unchecked here, whereas the real SmartFox client rejects it
        // when validating the request.
        message.putUtfString("msg", text);
        message.putSFSObject("params", params);
        putRoom(room);
    }
}
