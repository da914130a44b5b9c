/*
 * Wraps one SmartFox client for the game activity. onCreate must run first to build the encoder
 * and the listener that every later call uses. connect stores the address, rebuilds the client
 * through initSmartFox and dials it. initSmartFox tears down any previous client and registers the
 * shared listener for a fixed list of server events, but skips the rebuild while a recent attempt
 * is still connecting. sendMsg encodes outgoing messages and checks heartbeats against the time
 * last set by refreshHeartTime, and setCurRoom pushes the room to both this class and the encoder.
 */
package com.norvolio.network.smartfox;

import com.norvolio.utils.LogUtil;

import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;

import sfs2x.client.SmartFox;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.requests.IRequest;

public class SFSSDKManager {
    private static final boolean VERBOSE_MODE = true;
    private static final boolean DEBUG_SFS = false;
    
    private final String TAG = SFSSDKManager.class.getSimpleName();
    private SmartFox sfsClient;
    /**
     * Rebuilt with each new client; the previous adapter gets setRemove, and sendMsg updates its
     * last sync time on each accepted heartbeat.
     */
    private AESFSClient sfsAdapter;
    
    private SFSEncoder sfsEncoder;
    private SFSListener sfsListener;
    private SFSRoom curSfsRoom = null;

    /**
     * Millisecond time of the latest client rebuild; onCreate and onResume set it to -1 so the
     * next initSmartFox cannot hit the two-second guard.
     */
    private long lastInitTime;
    /**
     * Set by refreshHeartTime and disconnectForTour; sendMsg drops the connection when a heartbeat
     * comes more than 10000 ms after it.
     */
    private long lastHeartTime;
    /**
     * Remembered by connect so connectRetry can dial the same server again.
     */
    private String lastIp;
    private int lastPort;
    
    private static SFSSDKManager sInstance;
    /**
     * Created lazily on first call; every caller then shares this instance and its client state.
     */
    public static SFSSDKManager getInstance() {
        if(sInstance == null) {
        	sInstance = new SFSSDKManager();
        }
        return sInstance;
    }
    
    public void init() {
        initSmartFox();
    }

    public String getCurSFSUser() {
    	// Needs sfsClient non-null, so init or connect must have run with no disconnect since;
    	// otherwise this throws NullPointerException.
    	User user = sfsClient.getMySelf();
    	String json = SFSDecoder.ToJsonString((SFSUser) user);
    	// String concatenation turns a null result into the text "null" instead of returning null.
    	return ""+ json;
    }
    
    public SFSRoom getCurRoom() {
    	return curSfsRoom;
    }

    
    /**
     * 获取当前房间json
     */
    public String getCurRoomJson() {
    	String json = SFSDecoder.ToJsonString(curSfsRoom);
    	return ""+ json;
    }
    
    /**
     * 获取当前房间内的用户列表
     */
    public String getCurRoomUserList ()
    {
    	// With no room set, callers still get a valid empty JSON array.
    	if(curSfsRoom == null){
    		return "[]";
    	}
    	
    	StringBuilder sb = new StringBuilder();
    	sb.append("[");
    	
    	// Joins each user's JSON with commas and adds a comma only when another user follows, so
    	// users A and B give "[A,B]" with no trailing comma.
    	for (Iterator<User> itr = curSfsRoom.getUserList().iterator(); itr.hasNext();)
    	{
    		SFSUser sfsUser = (SFSUser)itr.next();
    		String json = SFSDecoder.ToJsonString(sfsUser);
    		
    		sb.append(json);
    		if( itr.hasNext() ){
    			sb.append(",");
    		}
    	}

    	sb.append("]");
    	return sb.toString();
    }

    private void initSmartFox() {
		// Skips the rebuild only while a client is still connecting and the last init was under
		// 2000 ms ago. For example, after an init at t=10000, a call at t=11500 returns early,
		// while a call at t=12500 rebuilds.
		if (this.sfsClient != null && this.sfsClient.isConnecting() && this.lastInitTime > System.currentTimeMillis() - 2000) {
			return;
		}
        
        /** SmartFoxServer Events */
        String[] ListenSmartFoxEvtArray = new String[] {
        		"connection",
        		"connectionRetry",
        		"connectionResume",
        		"connectionLost",
        		"socketError",

        		"login",
            	"loginError",
        		"logout",
        		
        		"roomJoin",
        		"roomVariablesUpdate",
        		
        		"userEnterRoom",
            	"userExitRoom",
            	"userVariablesUpdate",
        		"playerToSpectator",
            	"spectatorToPlayer",
            	
            	"publicMessage",
            	"adminMessage",
            	"moderatorMessage",
            	"invitation",
            	"invitationReply",
            	"invitationReplyError",
        		"extensionResponse",
        };
       
        /* 如果已实例化，先清除事件监听，再调用 disconnect() 和 setRemove() */
        if(this.sfsClient != null){
			// Listeners come off before disconnect, so the shared listener hears nothing from the
			// old client's teardown.
			this.sfsClient.removeAllEventListeners();
			this.sfsClient.disconnect();
			this.sfsAdapter.setRemove();
        }
        // Stamped before the new client exists; the guard above compares against this value.
        this.lastInitTime = System.currentTimeMillis();
        
        ///重新实例化
        this.sfsClient = new SmartFox(DEBUG_SFS);
        sfsClient.setUseBlueBox(false);

        sfsAdapter = new AESFSClient(sfsClient);
        
        /** 将Smartfox事件添加至监听器列表 */
        for (int i = 0; i < ListenSmartFoxEvtArray.length; i++) {
            // The same sfsListener instance receives every event type; it comes from onCreate, so
            // onCreate must run before init or connect.
            this.sfsClient.addEventListener(ListenSmartFoxEvtArray[i], sfsListener);
        }

    }
    
    
    /**
     * Does nothing until connect has been called at least once.
     */
    public void connectRetry() {
        if (lastIp != null) {
            connect(lastIp, lastPort);
        }
    }
    
    /**
     * 连接SFS服务器
     * @param ip
     * @param port
     */
    public void connect(String ip, int port) {
    	this.lastIp = ip;
    	this.lastPort = port;
    	// Must run before connect so that the call below dials the freshly built client.
    	this.initSmartFox();
    	this.sfsClient.connect(ip, port);
    }
    
    /** 断开连接 */
    public void disconnect() {
        LogUtil.v(TAG, "Disconnecting");
        // Acts only on a connected client; a client that is still connecting is left in place with
        // its listeners, unlike in forceDisconnect.
        if(this.sfsClient != null && this.sfsClient.isConnected()) {
            LogUtil.v(TAG, "Disconnect: Disconnecting client");
            this.sfsClient.removeAllEventListeners();
            this.sfsClient.disconnect();
            LogUtil.v(TAG, "Disconnect: Disconnected ? " + !this.sfsClient.isConnected());
            // Dropping the reference makes isSFSInit false and makes getCurSelf and getCurSFSUser
            // throw until the next connect.
            this.sfsClient = null;
        }
    }
    
    /** SFS断开连接 : 不移除事件监听，并刷新心跳时间 */
    public void disconnectForTour() {
        LogUtil.v(TAG, "Disconnecting");
        if(this.sfsClient != null && this.sfsClient.isConnected()) {
            LogUtil.v(TAG, "Disconnect: Disconnecting client");
            // Listeners stay registered, so the listener still receives the events of this
            // disconnect.
            this.sfsClient.disconnect();
            this.lastHeartTime = System.currentTimeMillis();
            LogUtil.v(TAG, "Disconnect: Disconnected ? " + !this.sfsClient.isConnected());
            this.sfsClient = null;
        }
    }
    
    /**
     * True whenever a client object exists, even if it is not connected.
     */
    public boolean isSFSInit() {
    	return (this.sfsClient != null);
    }

    public boolean isConnected() {
        return (this.sfsClient!=null) && this.sfsClient.isConnected();
    }

    /**
     * 强制断开连接并移除掉事件监听
     */
    public void forceDisconnect() {
        LogUtil.v(TAG, "Force Disconnecting");
        // Tears down the client whatever its connection state.
        if(this.sfsClient!=null) {
            LogUtil.v(TAG, "Force Disconnect: Disconnecting client");
            this.sfsClient.removeAllEventListeners();
            this.sfsClient.disconnect();
            LogUtil.v(TAG, "Force Disconnect: Disconnected ? " + !this.sfsClient.isConnected());
            this.sfsClient = null;
        }
    }
    
	/**
	 * 发送SFS消息
	 * @param action    动作
	 * @param type      消息类型 (KeepConnection 为心跳)
	 * @param contents  消息内容
	 * @param isEncode  传给编码器的标志
	 */
	public void sendMsg(String action, String type, String contents, boolean isEncode) {
		IRequest msg = this.sfsEncoder.encode(action, type, contents, isEncode);
		// A null result means encoding failed, and nothing is sent.
		if(msg == null){
			LogUtil.e(TAG, "Encoder SmartFox Message Error");
			return;
		}
		
		// Heartbeat check. If lastHeartTime is 50000, a heartbeat at 61000 (11000 ms later) kills
		// the connection and is not sent. A heartbeat at 58000 updates the adapter's sync time and
		// goes out.
		if (type.equalsIgnoreCase("KeepConnection")) {
			long currTime = System.currentTimeMillis();
			if (currTime - lastHeartTime > 10000) {
				LogUtil.e(TAG, "SmartFox Remote Close Channel Error , Reconnecting");
				try {
					sfsClient.killConnection();
				} catch (Exception e) {
				}
				return;
			} else {
				sfsAdapter.setLastSyncTime(currTime);
			}
		}
		
		// After any disconnect method has cleared the client, messages are silently dropped.
		if(sfsClient != null) {
			sfsClient.send(msg);
		}
	}
        
    /**
     * Keeps heartbeats flowing; gaps longer than 10 s between refreshes make the next heartbeat
     * kill the connection.
     */
    public void refreshHeartTime(){
    	this.lastHeartTime = System.currentTimeMillis();
    }
 
	public void setCurRoom(SFSRoom room){
		this.curSfsRoom = room;
		// Keeps the encoder's room in step with the one returned by getCurRoom and getCurRoomJson.
		this.sfsEncoder.setCurRoom(room);
	}
	
	
	/**
	 * 设定用户名
	 */
	public void setUserName(String userName) {
		this.sfsEncoder.setUserName(userName);
	}
	
	/**
	 * 设定Zone名
	 */
	public void setZoneName(String zoneName) {
		this.sfsEncoder.setZoneName(zoneName);
	}
	
	public User getCurSelf() {
		return this.sfsClient.getMySelf();
	}
    // cocos2d lifecycle
    
    public void onCreate(Cocos2dxActivity contentView) {
    	// Must run before init, connect or sendMsg, since those use the encoder and listener built
    	// here.
    	this.sfsEncoder = new SFSEncoder();
    	this.sfsListener = new SFSListener(contentView);
    	this.lastInitTime = -1;
    }

    public void onDestroy(Cocos2dxActivity contentView) {
    	// disconnect only handles a connected client; the block below also clears a client that is
    	// connecting or idle.
    	this.disconnect();
    	if (this.sfsClient != null) {
            this.sfsClient.disconnect();
            this.sfsClient.removeAllEventListeners();
            this.sfsClient = null;
    	}
    }


    public void onResume(Cocos2dxActivity contentView) {
    	// Lets the first connect after resuming rebuild the client even inside the two-second
    	// window.
    	lastInitTime = -1; ///onResume 时恢复初始状态
    }
   
}
