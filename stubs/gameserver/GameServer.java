// Stand-in for the game's server (a SmartFox 2X server with the game's extension): a plain TCP
// server on 127.0.0.1 that answers from what it receives, in the client stand-in's frames (a
// 4-byte length, then an SFSObject: requests carry the action under "a", answers the event type
// under "e"). Login to any non-empty zone gives the user an id and a user variable "n" holding its
// name; rooms are created on first join; extension requests are echoed back with their cmd and
// params. A logged-in user whose connection drops stays, in its room, for 25 s: a new connection
// that presents the login's session ("resume") takes it over.
// Run: java -cp target/classes gameserver.GameServer [port]   (default port 9872)
package gameserver;

import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer {
    /** Every request received, in order, for tests to look at. */
    public final List<SFSObject> received = new CopyOnWriteArrayList<SFSObject>();
    private final ServerSocket server;
    private final List<Client> clients = new CopyOnWriteArrayList<Client>();
    private final Map<String, Room> rooms = new HashMap<String, Room>();
    /** Dropped users by session, until they resume or their 25 s run out. */
    private final Map<String, Client> dropped = new HashMap<String, Client>();
    private final Timer timer = new Timer("GameServer drops", true);
    private int lastUserId, lastRoomId;

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 9872).start();
        System.out.println("Game server listening on 127.0.0.1:" + server.getPort());
    }

    /** Port 0 takes a free port. */
    public GameServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public GameServer start() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        Client client = new Client(server.accept());
                        clients.add(client);
                        new Thread(client, "GameServer client").start();
                    }
                } catch (IOException e) {
                    // stopped
                }
            }
        }, "GameServer").start();
        return this;
    }

    public void stop() {
        close(server);
        for (Client client : clients) {
            close(client.socket);
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static class Room {
        final int id;
        final String name;
        final List<Client> users = new ArrayList<Client>();

        Room(int id, String name) {
            this.id = id;
            this.name = name;
        }

        SFSObject describe(boolean withUsers) {
            SFSObject d = SFSObject.newInstance();
            d.putInt("id", id);
            d.putUtfString("name", name);
            d.putUtfString("group", "default");
            d.putBool("game", true);
            // Reports a fixed limit of 20 users, but join never checks it, so a 21st user still
            // enters. SmartFox 2X refuses a join to a full room with a join error.
            d.putInt("maxU", 20);
            d.putInt("maxS", 0);
            if (withUsers) {
                SFSArray list = SFSArray.newInstance();
                for (Client user : users) {
                    list.addSFSObject(user.describe());
                }
                d.putSFSArray("users", list);
            }
            return d;
        }
    }

    private class Client implements Runnable {
        final Socket socket;
        int id, playerId;
        String name, session;
        Room room;

        Client(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    byte[] frame = new byte[in.readInt()];
                    in.readFully(frame);
                    handle(this, SFSObject.newFromBinaryData(frame));
                }
            } catch (Exception e) {
                // closed, or unreadable: drop the client
            }
            synchronized (GameServer.this) {
                if (name == null) {
                    leave(this);
                } else {
                    dropped.put(session, this);
                    timer.schedule(new TimerTask() {
                        public void run() {
                            synchronized (GameServer.this) {
                                if (dropped.remove(session, Client.this)) {
                                    leave(Client.this);
                                }
                            }
                        }
                    }, 25000);
                }
            }
            clients.remove(this);
            close(socket);
        }

        synchronized void send(SFSObject msg) {
            try {
                byte[] bytes = msg.toBinary();
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                close(socket);
            }
        }

        SFSObject describe() {
            SFSObject d = SFSObject.newInstance();
            d.putInt("id", id);
            d.putUtfString("name", name);
            d.putInt("pid", playerId);
            SFSObject vars = SFSObject.newInstance();
            vars.putUtfString("n", name);
            d.putSFSObject("vars", vars);
            return d;
        }
    }

    private static SFSObject event(String type) {
        SFSObject msg = SFSObject.newInstance();
        msg.putUtfString("e", type);
        return msg;
    }

    /** Requests other than login are ignored until the client has logged in. */
    private synchronized void handle(Client c, SFSObject req) {
        received.add(req);
        String action = String.valueOf(req.getUtfString("a"));
        if (c.name == null && !action.equals("login") && !action.equals("resume")) {
            return;
        }
        SFSObject res;
        if (action.equals("login")) {
            String zone = req.getUtfString("zone");
            if (zone == null || zone.isEmpty()) {
                res = event("loginError");
                res.putUtfString("errorMessage", "Zone name is empty");
            } else {
                c.id = ++lastUserId;
                c.name = req.getUtfString("user");
                if (c.name == null || c.name.isEmpty()) {
                    c.name = "Guest#" + c.id;
                }
                c.session = UUID.randomUUID().toString();
                res = event("login");
                res.putSFSObject("user", c.describe());
                res.putUtfString("zone", zone);
                res.putUtfString("session", c.session);
            }
            c.send(res);
        } else if (action.equals("resume")) {
            Client old = dropped.remove(req.getUtfString("session"));
            if (old != null) {
                c.id = old.id;
                c.playerId = old.playerId;
                c.name = old.name;
                c.session = old.session;
                c.room = old.room;
                if (c.room != null) {
                    c.room.users.set(c.room.users.indexOf(old), c);
                }
            }
        } else if (action.equals("logout")) {
            leave(c);
            c.name = null;
            c.send(event("logout"));
        } else if (action.equals("join")) {
            leave(c);
            String name = req.getUtfString("room");
            Room room = rooms.get(name);
            if (room == null) {
                room = new Room(++lastRoomId, name);
                rooms.put(name, room);
            }
            c.playerId = 1;
            for (Client u : room.users) {
                c.playerId = Math.max(c.playerId, u.playerId + 1);
            }
            res = event("userEnterRoom");
            res.putSFSObject("user", c.describe());
            res.putSFSObject("room", room.describe(false));
            for (Client u : room.users) {
                u.send(res);
            }
            room.users.add(c);
            c.room = room;
            res = event("roomJoin");
            res.putSFSObject("room", room.describe(true));
            c.send(res);
        } else if (action.equals("leave")) {
            leave(c);
        } else if (action.equals("pub") && c.room != null) {
            res = event("publicMessage");
            res.putSFSObject("sender", c.describe());
            res.putUtfString("message", req.getUtfString("msg"));
            res.putSFSObject("room", c.room.describe(false));
            for (Client u : c.room.users) {
                u.send(res);
            }
        } else if (action.equals("ext")) {
            res = event("extensionResponse");
            res.putUtfString("cmd", req.getUtfString("cmd"));
            res.putSFSObject("params", req.getSFSObject("params"));
            c.send(res);
        }
    }

    /** Everyone in the room, the leaver too, gets "userExitRoom". */
    private void leave(Client c) {
        if (c.room == null) {
            return;
        }
        SFSObject res = event("userExitRoom");
        res.putSFSObject("user", c.describe());
        res.putSFSObject("room", c.room.describe(false));
        for (Client u : c.room.users) {
            u.send(res);
        }
        c.room.users.remove(c);
        c.room = null;
        c.playerId = 0;
    }
}
