// Stand-in for the SmartFox 2X client API: the client. Requests go to the server as frames
// through the engine (BitSwarmClient); each frame from the server is an SFSObject with the event
// type under "e" and its arguments beside it. "user"/"sender" and "room" descriptions become
// SFSUser and SFSRoom objects the client keeps up to date, then the event goes to the listeners of
// its type. The login's "session" stays with the engine for reconnections. No BlueBox (HTTP
// tunnel) and no debug output here: those settings are ignored.
package sfs2x.client;

import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sfs2x.client.bitswarm.BitSwarmClient;
import sfs2x.client.bitswarm.IoHandler;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.SFSUserVariable;
import sfs2x.client.requests.IRequest;
import sfs2x.client.util.ByteArray;

/**
 * Wraps one BitSwarmClient whose frame handler is this client's handle method. Each frame is
 * turned into cached SFSUser and SFSRoom objects, the client's own user and joined rooms are
 * updated, and then the event goes to the engine's dispatcher, which also holds every listener
 * added here.
 */
public class SmartFox {
    private final BitSwarmClient engine;
    private final Map<Integer, SFSUser> users = new ConcurrentHashMap<Integer, SFSUser>();
    private final Map<Integer, SFSRoom> rooms = new ConcurrentHashMap<Integer, SFSRoom>();
    private volatile SFSUser mySelf;
    private volatile int myId = -1;

    public SmartFox(boolean debug) {
        engine = new BitSwarmClient(new IoHandler() {
            public void onDataRead(ByteArray data) throws SFSException {
                handle(data);
            }
        });
    }

    public BitSwarmClient getSocketEngine() {
        return engine;
    }

    public void setUseBlueBox(boolean useBlueBox) {
    }

    public void connect(String host, int port) {
        engine.connect(host, port);
    }

    public boolean isConnecting() {
        return engine.isConnecting();
    }

    public boolean isConnected() {
        return engine.isConnected();
    }

    public void disconnect() {
        engine.disconnect();
    }

    public void killConnection() {
        engine.killConnection();
    }

    /**
     * The SmartFox 2X client validates a request and does not send an invalid one; this stub sends
     * every request unchecked.
     */
    public void send(IRequest request) {
        engine.send(request.getMessage().toBinary());
    }

    public User getMySelf() {
        return mySelf;
    }

    public void addEventListener(String type, IEventListener listener) {
        engine.addEventListener(type, listener);
    }

    public void removeAllEventListeners() {
        engine.getDispatcher().removeAll();
    }

    private void handle(ByteArray data) throws SFSException {
        SFSObject msg;
        try {
            msg = SFSObject.newFromBinaryData(data.getBytes());
        } catch (Exception e) {
            throw new SFSException("Unreadable data: " + e);
        }
        String type = msg.getUtfString("e");
        if (type == null) {
            throw new SFSException("Message without an event type");
        }
        if (type.equals("login")) {
            myId = msg.getSFSObject("user").getInt("id");
            engine.setSession(msg.getUtfString("session"));
        } else if (type.equals("logout")) {
            engine.setSession(null);
        }
        Map<String, Object> args = new HashMap<String, Object>();
        for (String key : msg.getKeys()) {
            Object value = msg.get(key).getObject();
            if (key.equals("room")) {
                value = room((SFSObject) value);
            } else if (key.equals("user") || key.equals("sender")) {
                value = user((SFSObject) value);
            }
            if (!key.equals("e") && !key.equals("session")) {
                args.put(key, value);
            }
        }
        SFSRoom room = (SFSRoom) args.get("room");
        SFSUser user = (SFSUser) args.get("user");
        if (type.equals("login")) {
            mySelf = user;
        } else if (type.equals("logout")) {
            mySelf = null;
            rooms.clear();
        } else if (type.equals("roomJoin")) {
            room.setJoined(true);
        } else if (type.equals("userEnterRoom")) {
            room.getUserList().add(user);
        } else if (type.equals("userExitRoom")) {
            room.getUserList().remove(user);
            if (user.isItMe()) {
                room.setJoined(false);
                rooms.remove(room.getId());
            }
        }
        engine.getDispatcher().dispatchEvent(new BaseEvent(type, args));
    }

    private SFSUser user(SFSObject desc) {
        int id = desc.getInt("id");
        SFSUser user = users.get(id);
        if (user == null) {
            user = new SFSUser(id, desc.getUtfString("name"), id == myId);
            users.put(id, user);
        }
        user.setPlayerId(desc.getInt("pid"));
        SFSObject vars = desc.getSFSObject("vars");
        for (String name : vars.getKeys()) {
            user.setVariable(new SFSUserVariable(name, vars.get(name).getObject()));
        }
        return user;
    }

    private SFSRoom room(SFSObject desc) {
        int id = desc.getInt("id");
        SFSRoom room = rooms.get(id);
        if (room == null) {
            room = new SFSRoom(id, desc.getUtfString("name"), desc.getUtfString("group"), desc.getBool("game"),
                    desc.getInt("maxU"), desc.getInt("maxS"));
            rooms.put(id, room);
        }
        SFSArray list = desc.getSFSArray("users");
        if (list != null) {
            room.getUserList().clear();
            for (int i = 0; i < list.size(); i++) {
                room.getUserList().add(user(list.getSFSObject(i)));
            }
        }
        return room;
    }
}
