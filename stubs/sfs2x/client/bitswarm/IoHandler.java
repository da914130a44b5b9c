// Stand-in for the SmartFox 2X client API: reads one received frame. Throws on unreadable bytes.
package sfs2x.client.bitswarm;

import com.smartfoxserver.v2.exceptions.SFSException;

import sfs2x.client.util.ByteArray;

public interface IoHandler {
    void onDataRead(ByteArray data) throws SFSException;
}
