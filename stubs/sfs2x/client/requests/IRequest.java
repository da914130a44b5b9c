// Stand-in for the SmartFox 2X client API: a request; its message is what goes to the server.
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

public interface IRequest {
    SFSObject getMessage();
}
