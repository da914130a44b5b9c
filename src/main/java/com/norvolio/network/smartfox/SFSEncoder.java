/*
 * Turns a command name, a request-type name and a payload string into a SmartFox IRequest. Login,
 * extension and public-message requests read the user name, zone and current room stored on the
 * instance, so the setters must run before encode. Login and extension payloads are hex text,
 * decoded into bytes under key "m".
 */
package com.norvolio.network.smartfox;

import com.norvolio.utils.LogUtil;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.entities.Room;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.IRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LeaveRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;
import sfs2x.client.requests.PublicMessageRequest;
import sfs2x.client.util.ByteArray;

public class SFSEncoder {
	private static final String TAG = SFSEncoder.class.getSimpleName();
	
	private String strUserName;
	private String strPassword = "";
	private String strZoneName;
	private Room curRoom;
	
	// Decodes a hex string into bytes stored under key "m"
	public static ISFSObject createSFSObject(String jsonEncode) {
		SFSObject ob = SFSObject.newInstance();
		ByteArray byteArray = new ByteArray();
		
		if(jsonEncode != null && !"null".equals(jsonEncode)) {
			// Reads two hex digits per byte, so "0aff" gives 0x0a and 0xff. An odd trailing digit
			// is dropped because the length is halved with integer division. A null or "null"
			// payload leaves the byte array empty.
			for(int i=0;i<jsonEncode.length()/2;i++){
				String str = jsonEncode.substring(i*2, i*2+2);
				byte v = (byte)(Integer.parseInt(str,16) & 0xff);
				byteArray.writeByte(v);
			}
		}
		
		ob.putByteArray("m", byteArray.getBytes());
		return ob;
	}

	/**
	 * Request types are matched without regard to case. A null or unrecognised type returns null,
	 * so callers must be ready to receive no request.
	 */
	public IRequest encode(String cmd, String typeOfRequest, String jsonEncode, boolean requestOnParent) {
		if(typeOfRequest == null) {
			return null;
		}
		
		// LoginRequest
		if (typeOfRequest.equalsIgnoreCase("LoginRequest")){
			ISFSObject params = createSFSObject(jsonEncode);
			return new LoginRequest(strUserName, strPassword, strZoneName, params);
		}
		else if (typeOfRequest.equalsIgnoreCase("LogoutRequest")){
			return new LogoutRequest();
		}
		else if (typeOfRequest.equalsIgnoreCase("JoinRoomRequest")) {
			// The payload must be JSON with a "room" string. On a parse failure the error is
			// logged and the request is still built with the initial json value.
			JSONObject obj = null;
			String json = "";
			try {
				obj = new JSONObject(jsonEncode);
				json  = obj.getString("room");
			} catch (JSONException e) {
				LogUtil.e(TAG, "There is a error on convet to json", e);
			}
			return new JoinRoomRequest(json);
		}
		else if (typeOfRequest.equalsIgnoreCase("LeaveRoomRequest")) {
			return new LeaveRoomRequest();
		}
		else if (typeOfRequest.equalsIgnoreCase("ExtensionRequest")) {
			ISFSObject ob = createSFSObject(jsonEncode);
			// requestOnParent sends the request with no room. Otherwise it targets the room set
			// through setCurRoom.
			return new ExtensionRequest(cmd, ob, requestOnParent ? null : curRoom);
		}
		else if(typeOfRequest.equalsIgnoreCase("KeepConnection")) {
			SFSObject params = SFSObject.newInstance();
			// Ignores the payload and sends only the current time under "t" with the
			// "keepconnection" command.
			params.putLong("t", System.currentTimeMillis());
			return new ExtensionRequest("keepconnection",params);
		}
		// PublicMessageRequest
		else if (typeOfRequest.equalsIgnoreCase("PublicMessageRequest")) {
			// The raw payload is the message text, sent to the current room.
			return new PublicMessageRequest(jsonEncode, null, curRoom);
		}

		return null;
	}
	
	public void setCurRoom(Room curRoom) {
		this.curRoom = curRoom;
	}

	public void setUserName(String name) {
		if (name == null) {
			strUserName = "";
		}
		else {
			strUserName = name;
		}
    }
    
	public void setZoneName(String name) {
		if (name == null) {
			strZoneName = "";
		}
		else {
			strZoneName = name;
		}
	}
}
