/*
 * Wraps a SmartFox client so that its TCP socket events reach the engine through this class
 * instead of the socket's default listeners. The constructor takes the engine and socket from the
 * client, then calls resetListener, which swaps in handlers for connect, disconnect, data and
 * error. Connect, close and error are forwarded to private BitSwarmClient methods through
 * reflection, and data goes to the engine's IO handler. Each reconnect or close sets the engine's
 * reconnection delay to the time left in a 25-second window that starts at lastSyncTime. Once
 * setRemove has been called, connect and data events disconnect the client instead of reaching the
 * engine.
 */
package com.norvolio.network.smartfox;

import com.norvolio.utils.LogUtil;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import sfs2x.client.SmartFox;
import sfs2x.client.bitswarm.BitSwarmClient;
import sfs2x.client.bitswarm.BitSwarmEvent;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.sockets.TCPSocketLayer;
import sfs2x.client.util.ByteArray;

public class AESFSClient {

    private static final boolean DEBUG_SFS = false;
    private SmartFox sfsClient;
    private BitSwarmClient socketEngine;
    private TCPSocketLayer socket;
    /**
     * Start of the reconnect window in epoch milliseconds; set to the construction time and then
     * replaced through setLastSyncTime.
     */
    private long lastSyncTime;
    /**
     * Keeps the reflective close and error calls into the engine from running at the same time.
     */
    private Object lock = new Object();
    /**
     * No method here clears this flag, so once it is set every later connect or data event ends in
     * a disconnect.
     */
    private boolean isRemove;
    private final String TAG = AESFSClient.class.getSimpleName();

    public AESFSClient(SmartFox socketClient){
        sfsClient = socketClient;
        socketEngine = sfsClient.getSocketEngine();
        socket = (TCPSocketLayer) socketEngine.getSocket();

        lastSyncTime = System.currentTimeMillis();
        isRemove = false;

        resetListener();
    }

    /**
     * Window here is deep*1000 ms, as in onSocketClose. With deep 25 and the last sync 1000 ms ago,
     * (25000-1000)*0.001 = 24 seconds. The delay is never below 1.
     */
    public void onConnectRetry(){
        int deep = DEBUG_SFS?5:25;
        // The cast truncates toward zero, so 24.9 seconds left becomes 24.
        int passTime = (int ) ((lastSyncTime + deep*1000 - System.currentTimeMillis()) * 0.001);
        socketEngine.setReconnectionSeconds(Math.max(1,passTime));
        LogUtil.i(TAG,"------------------------ onConnectRetry ------------------------" + socketEngine.getReconnectionSeconds() );
    }

    public void onSocketClose(){
        LogUtil.i(TAG,"-----------## onSocketClose ##-----------------"+socketEngine.getReconnectionSeconds());
        try {
            int deep = DEBUG_SFS?5:25;
            // The same window as in onConnectRetry, so both handlers agree. If the last sync was
            // 30000 ms ago, pastSpan is 25000-30000 = -5000, which gives -5 seconds, and the delay
            // is clamped to 1.
            long pastSpan = lastSyncTime + deep * 1000 - System.currentTimeMillis();
            socketEngine.setReconnectionSeconds(Math.max(1,(int)(pastSpan *0.001f)));
            LogUtil.i(TAG,"-----------## onSocketClose ##-----------------"+socketEngine.getReconnectionSeconds()+"  "+System.currentTimeMillis()+" "+pastSpan);

            // The engine's close handler is private, so it is invoked via reflection
            Method method = BitSwarmClient.class.getDeclaredMethod("onSocketClose");
            // Needed because the engine's handler is not public; without it, invoke throws
            // IllegalAccessException.
            method.setAccessible(true);
            synchronized (lock) {
                method.invoke(socketEngine);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void onSocketConnect() {
        LogUtil.i(TAG,"-----------## onSocketConnect ##-----------------");

        // A removed client must not hand the new connection to the engine, so it drops the
        // connection at once.
        if(isRemove){
            sfsClient.disconnect();
            return;
        }

        try {
            Method method = BitSwarmClient.class.getDeclaredMethod("onSocketConnect");
            method.setAccessible(true);
            method.invoke(socketEngine);
        } catch (NoSuchMethodException e) {
            LogUtil.e(TAG,"Error onSocketConnect: ",e);
        } catch (IllegalAccessException e) {
            LogUtil.e(TAG,"Error onSocketConnect: ",e);
        } catch (InvocationTargetException e) {
            LogUtil.e(TAG,"Error onSocketConnect: ",e);
        }
    }

    public void onSocketData(ByteArray data) throws SFSException{
        LogUtil.i(TAG,"-----------## onSocketData ##-----------------");
        if(isRemove){
            sfsClient.disconnect();
            return;
        }

        try{
            // The engine parses the raw bytes. Any exception is turned into a "dataError" event
            // whose "message" is e.toString(), so engine listeners hear about the failure and it
            // does not propagate to the socket.
            socketEngine.getIoHandler().onDataRead(data);
        }
        catch(Exception e){
            LogUtil.e(TAG,"## SocketDataError: "+e.getMessage(),e);

            BaseEvent e2 = new BitSwarmEvent("dataError");
            Map<String, Object> evtParams = new HashMap<>();
            evtParams.put("message", e.toString());

            e2.setArguments(evtParams);
            socketEngine.getDispatcher().dispatchEvent(e2);
        }
    }

    public void onSocketError(String errMsg){
        LogUtil.i(TAG,"-----------## onSocketError ##-----------------");
        try {
            Method method = BitSwarmClient.class.getDeclaredMethod("onSocketError", String.class);
            method.setAccessible(true);
            synchronized (lock) {
                method.invoke(socketEngine, errMsg);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void resetListener(){
        LogUtil.i(TAG,"------------------------ Reset Listener Begin ------------------------");
        // The engine calls this listener for events under this type name, and it recomputes the
        // reconnect delay from lastSyncTime.
        socketEngine.addEventListener("", new IEventListener() {
            @Override
            public void dispatch(BaseEvent baseEvent) throws SFSException {
                onConnectRetry();
            }
        });

        // Replace the socket's default listeners with this client's handlers
        socket.getDispatcher().removeAll();

        // Each socket event below maps to one handler method. These listeners are the only path
        // from the socket to the engine once the defaults are removed.
        socket.addEventListener("OnConnect", new IEventListener() {
            @Override
            public void dispatch(BaseEvent baseEvent) {
                self.onSocketConnect();
            }
        });

        socket.addEventListener("OnDisconnect", new IEventListener() {
            @Override
            public void dispatch(BaseEvent baseEvent) {
                self.onSocketClose();
            }
        });

        socket.addEventListener("OnData", new IEventListener() {
            @Override
            public void dispatch(BaseEvent baseEvent) throws SFSException {
                // The socket delivers raw bytes under "data", and they are wrapped in a ByteArray
                // for the engine's IO handler.
                self.onSocketData(new ByteArray(((byte[])baseEvent.getArguments().get("data"))));
            }
        });

        socket.addEventListener("OnError", new IEventListener() {
            @Override
            public void dispatch(BaseEvent baseEvent) {
                self.onSocketError((String) baseEvent.getArguments().get("message"));
            }
        });
        LogUtil.i(TAG,"------------------------ Reset Listener End ------------------------");
    }

    /**
     * The value must be in epoch milliseconds from the same clock as System.currentTimeMillis, or
     * the window arithmetic in the handlers is off.
     */
    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
        LogUtil.i(TAG,"------------------------ SetLastSyncTime ------------------------" + this.lastSyncTime);

    }

    public void setRemove(){
        isRemove = true;
    }

    /**
     * Field initializers run before the constructor body, so the listeners created in
     * resetListener already see this set.
     */
    private AESFSClient self = this;
}
