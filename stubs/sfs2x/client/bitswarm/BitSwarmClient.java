// Stand-in for the SmartFox 2X client API: the connection engine. It owns the socket and the
// client's event dispatcher and turns socket events into client events: "connection" (success,
// errorMessage), "connectionLost" (reason) after a requested disconnect or a drop with no
// reconnection seconds, else "connectionRetry", a reconnect after that many seconds and
// "connectionResume". A reconnection first presents the session the login gave, so the server hands
// the user back. The socket's default listeners call the private handlers below.
package sfs2x.client.bitswarm;

import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.EventDispatcher;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.sockets.TCPSocketLayer;
import sfs2x.client.util.ByteArray;

/**
 * Keeps the connection state in volatile flags written by caller threads and by the socket's
 * reader or retry thread. requested marks a disconnect the caller asked for, so a retry thread
 * that wakes after it does not reconnect. reconnecting marks a retry in flight, and on the next
 * connect or socket error it chooses the resume or lost events over the first-connection ones.
 * session is resent only when a retry connects.
 */
public class BitSwarmClient {
    private final EventDispatcher dispatcher = new EventDispatcher();
    private final TCPSocketLayer socket = new TCPSocketLayer();
    private final IoHandler ioHandler;
    private volatile boolean connected, connecting, reconnecting, requested;
    private volatile int reconnectionSeconds;
    private volatile String session;
    private String host;
    private int port;

    public BitSwarmClient(final IoHandler ioHandler) {
        this.ioHandler = ioHandler;
        socket.addEventListener("OnConnect", new IEventListener() {
            public void dispatch(BaseEvent evt) {
                onSocketConnect();
            }
        });
        socket.addEventListener("OnData", new IEventListener() {
            public void dispatch(BaseEvent evt) throws SFSException {
                ioHandler.onDataRead(new ByteArray((byte[]) evt.getArguments().get("data")));
            }
        });
        socket.addEventListener("OnDisconnect", new IEventListener() {
            public void dispatch(BaseEvent evt) {
                onSocketClose();
            }
        });
        socket.addEventListener("OnError", new IEventListener() {
            public void dispatch(BaseEvent evt) {
                onSocketError((String) evt.getArguments().get("message"));
            }
        });
    }

    public TCPSocketLayer getSocket() {
        return socket;
    }

    public IoHandler getIoHandler() {
        return ioHandler;
    }

    public EventDispatcher getDispatcher() {
        return dispatcher;
    }

    public void addEventListener(String type, IEventListener listener) {
        dispatcher.addEventListener(type, listener);
    }

    public int getReconnectionSeconds() {
        return reconnectionSeconds;
    }

    public void setReconnectionSeconds(int seconds) {
        reconnectionSeconds = seconds;
    }

    /** The login's session, or null when logged out. */
    public void setSession(String session) {
        this.session = session;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /** Ignored while connected or connecting. */
    public void connect(String host, int port) {
        if (connected || connecting) {
            return;
        }
        this.host = host;
        this.port = port;
        requested = false;
        connecting = true;
        socket.connect(host, port);
    }

    public void disconnect() {
        requested = true;
        connected = false;
        connecting = false;
        socket.disconnect();
    }

    /** Drops the connection as if the network did: it counts as unrequested. */
    public void killConnection() {
        socket.disconnect();
    }

    public void send(byte[] frame) {
        if (!connected) {
            return;
        }
        try {
            socket.write(frame);
        } catch (IOException e) {
            socket.disconnect();
        }
    }

    private void onSocketConnect() {
        connected = true;
        connecting = false;
        if (reconnecting) {
            reconnecting = false;
            if (session != null) {
                SFSObject resume = SFSObject.newInstance();
                resume.putUtfString("a", "resume");
                resume.putUtfString("session", session);
                send(resume.toBinary());
            }
            dispatcher.dispatchEvent("connectionResume", null, null);
        } else {
            dispatcher.dispatchEvent("connection", "success", true);
        }
    }

    private void onSocketClose() {
        connected = false;
        final int seconds = reconnectionSeconds;
        if (requested || seconds <= 0) {
            dispatcher.dispatchEvent("connectionLost", "reason", requested ? "manual" : "unknown");
            return;
        }
        reconnecting = true;
        dispatcher.dispatchEvent("connectionRetry", null, null);
        Thread retry = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(seconds * 1000L);
                } catch (InterruptedException e) {
                    return;
                }
                if (!requested) {
                    socket.connect(host, port);
                }
            }
        }, "BitSwarmReconnect");
        retry.setDaemon(true);
        retry.start();
    }

    private void onSocketError(String message) {
        connecting = false;
        if (reconnecting) {
            reconnecting = false;
            dispatcher.dispatchEvent("connectionLost", "reason", message);
            return;
        }
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("success", false);
        args.put("errorMessage", message);
        dispatcher.dispatchEvent(new BaseEvent("connection", args));
    }
}
