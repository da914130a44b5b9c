// Stand-in for the SmartFox 2X client API: the TCP connection (a java.net.Socket). Frames are a
// 4-byte length then that many bytes. A reader thread dispatches "OnConnect", "OnData" ("data":
// the frame's bytes) and "OnDisconnect" once the socket closes; a failed connect gives "OnError"
// ("message").
package sfs2x.client.core.sockets;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import sfs2x.client.core.EventDispatcher;
import sfs2x.client.core.IEventListener;

/**
 * connect opens a new socket and starts a daemon reader thread for it, and the socket field is set
 * to that newest socket. disconnect and write act on that field, and write lets only one caller at
 * a time use the output stream, because it is synchronized.
 */
public class TCPSocketLayer {
    private final EventDispatcher dispatcher = new EventDispatcher();
    private volatile Socket socket;

    public EventDispatcher getDispatcher() {
        return dispatcher;
    }

    public void addEventListener(String type, IEventListener listener) {
        dispatcher.addEventListener(type, listener);
    }

    public void connect(final String host, final int port) {
        final Socket s = new Socket();
        socket = s;
        Thread reader = new Thread(new Runnable() {
            public void run() {
                read(s, host, port);
            }
        }, "TCPSocketLayer");
        reader.setDaemon(true);
        reader.start();
    }

    private void read(Socket s, String host, int port) {
        DataInputStream in;
        try {
            s.connect(new InetSocketAddress(host, port), 5000);
            in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
        } catch (IOException e) {
            close(s);
            dispatcher.dispatchEvent("OnError", "message", e.toString());
            return;
        }
        dispatcher.dispatchEvent("OnConnect", null, null);
        try {
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                dispatcher.dispatchEvent("OnData", "data", frame);
            }
        } catch (Exception e) {
            // closed by either side
        }
        close(s);
        dispatcher.dispatchEvent("OnDisconnect", null, null);
    }

    public synchronized void write(byte[] frame) throws IOException {
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        out.writeInt(frame.length);
        out.write(frame);
        out.flush();
    }

    public void disconnect() {
        close(socket);
    }

    private static void close(Socket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
