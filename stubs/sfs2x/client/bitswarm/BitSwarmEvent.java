// Stand-in for the SmartFox 2X client API: an event of the connection engine (BitSwarmClient).
package sfs2x.client.bitswarm;

import sfs2x.client.core.BaseEvent;

public class BitSwarmEvent extends BaseEvent {
    public BitSwarmEvent(String type) {
        super(type);
    }
}
