// Stand-in for the SmartFox 2X client API: a request message, its action under "a" and the
// request's fields beside it.
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.entities.Room;

public abstract class BaseRequest implements IRequest {
    protected final SFSObject message = SFSObject.newInstance();

    protected BaseRequest(String action) {
        message.putUtfString("a", action);
    }

    protected void putRoom(Room room) {
        if (room != null) {
            message.putInt("room", room.getId());
        }
    }

    public SFSObject getMessage() {
        return message;
    }
}
