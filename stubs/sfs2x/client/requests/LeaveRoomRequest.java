// Stand-in for the SmartFox 2X client API: leave the room the user is in.
package sfs2x.client.requests;

public class LeaveRoomRequest extends BaseRequest {
    public LeaveRoomRequest() {
        super("leave");
    }
}
