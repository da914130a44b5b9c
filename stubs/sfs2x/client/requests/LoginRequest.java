// Stand-in for the SmartFox 2X client API: log in to a zone.
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public class LoginRequest extends BaseRequest {
    public LoginRequest(String userName, String password, String zoneName, ISFSObject params) {
        super("login");
        message.putUtfString("user", userName);
        message.putUtfString("pass", password);
        message.putUtfString("zone", zoneName);
        message.putSFSObject("params", params);
    }
}
