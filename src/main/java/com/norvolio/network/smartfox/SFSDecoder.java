/*
 * Builds JSON text by hand from SmartFox events, users, rooms, variables and data objects.
 * SFSEventtoJsonString is the main entry. It picks an overload of toJsonKeyValue for each event
 * argument by its runtime type and adds extra fields for room joins and public messages, read from
 * SFSSDKManager. User and room writers append their scalar fields and then a "variables" fragment
 * built from per-variable writers, which in turn use toJsonKeyValue(Variable). String and byte
 * values are URL-encoded rather than JSON-escaped, and keys are inserted unescaped.
 */
package com.norvolio.network.smartfox;

import android.util.Log;

import com.norvolio.utils.EncodeUtil;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.UserVariable;
import sfs2x.client.entities.variables.Variable;

public class SFSDecoder {
	private static String TAG = "com.norvolio.network.smartfox.SFSDecoder";
	
	/**
	 * Returns a key-value fragment rather than a whole object, so the caller must supply the
	 * surrounding braces. An empty list gives "variables":{}.
	 */
	public static String RoomToJsonString(List<RoomVariable> vars) {
		StringBuilder str = new StringBuilder();
		str.append("\"variables\":{");
		for(int j = 0; j < vars.size(); j ++)
		{
			str.append(ToJsonString(vars.get(j)));
			if(j + 1 < vars.size()) {
				str.append(",");
			}
		}
		str.append("}");
		return str.toString();
	}
	
	/**
	 * Each argument that matches a handled type is written with a trailing comma. An argument of
	 * any other type, such as Long or Double, is skipped without a trace.
	 */
	public static String SFSEventtoJsonString(BaseEvent evt) {
		StringBuilder json = new StringBuilder();
		json.append("{");
		
		Map<String, Object> args = evt.getArguments();
		for (Map.Entry<String, Object> entry : args.entrySet()) {
            String key = entry.getKey();
            Object val = entry.getValue();
            
            if(val instanceof Boolean) {
            	json.append(toJsonKeyValue(key, (Boolean)val));
            	json.append(",");
            }
            else if(val instanceof Integer) {
            	json.append(toJsonKeyValue(key, (Integer)val));
            	json.append(",");
            }
            else if(val instanceof String) {
            	json.append(toJsonKeyValue(key, (String)val));
            	json.append(",");
            }
            else if(val instanceof SFSObject) {
            	json.append(toJsonKeyValue(key, (SFSObject)val));
            	json.append(",");
            }
            else if(val instanceof SFSUser) {
            	json.append(toJsonKeyValue(key, (SFSUser)val));
            	json.append(",");
            }
            else if(val instanceof ArrayList) {
            	json.append(toJsonKeyValue(key, (ArrayList)val));
            	json.append(",");
            }
            else if(val instanceof SFSRoom) {
            	json.append(toJsonKeyValue(key, (SFSRoom)val));
            	json.append(",");
            }
            else if(val instanceof Short) {
            	json.append(toJsonKeyValue(key, (Short)val));
            	json.append(",");
            }
        }
		
		// For roomJoin, the current user from SFSSDKManager is added under "user".
		if(evt.getType().equalsIgnoreCase("roomJoin")) {
        	json.append(toJsonKeyValue("user",(SFSUser)(SFSSDKManager.getInstance().getCurSelf())));
			json.append(",");
	    } else if(evt.getType().equalsIgnoreCase("publicMessage")) {
            // The sender's name becomes "id", and its user variable "n" becomes "name".
            json.append(toJsonKeyValue("id",((SFSUser)args.get("sender")).getName()));
            json.append(",");
            json.append(toJsonKeyValue("name",((SFSUser)args.get("sender")).getVariable("n").getStringValue()));
            json.append(",");
            json.append(toJsonKeyValue("msg",(String)args.get("message")));
            json.append(",");
        }
		
		// drop the trailing comma
		if(json.length() > 1) {
			// With no fields written, the builder holds only "{" (length 1). The guard keeps that
			// brace, and the result is "{}".
			json.deleteCharAt(json.length() - 1);
		}
		json.append("}");
		return json.toString();
	}
	
	/**
	 * Fields are written with trailing commas, and the variables fragment closes the object, so it
	 * must stay last.
	 */
	public static String ToJsonString(User user) {
		StringBuilder str = new StringBuilder();
		str.append("{");
		
		str.append(toJsonKeyValue("id", user.getId()));
		str.append(",");
		
		str.append(toJsonKeyValue("isItMe", user.isItMe()));
		str.append(",");
		
		str.append(toJsonKeyValue("name", user.getName()));
		str.append(",");
		
		str.append(toJsonKeyValue("privilegeId", user.getPrivilegeId()));
		str.append(",");

        // playerId is written only when SFSSDKManager has a current room. If reading it throws,
        // the failure is logged and the field is left out.
        if(SFSSDKManager.getInstance().getCurRoom() != null)
        {
            try {
                str.append(toJsonKeyValue("playerId", user.getPlayerId()));
                str.append(",");
            }
            catch(Exception e)
            {
                Log.d(TAG, e.getMessage() + '\n' + e.getStackTrace());
            }
        }

		str.append(UserToJsonString(user.getVariables()));
		str.append("}");
		return str.toString();
	}
	
	public static String UserToJsonString(List<UserVariable> vars) {
		StringBuilder str = new StringBuilder();
		str.append("\"variables\":{");
		for(int j = 0; j < vars.size(); j ++)
		{
			str.append(ToJsonString(vars.get(j)));
			if(j + 1 < vars.size()) {
				str.append(",");
			}
		}
		str.append("}");
		return str.toString();
	}
	
	/**
	 * Elements are quoted but not escaped, so ["a","b"] comes out as the text ["a","b"].
	 */
	public static String VecToJsonString(List<String> vecs) {
		StringBuilder str = new StringBuilder();
		str.append("[");
		Iterator<String> it = vecs.iterator();
		while (it.hasNext())
		{
			str.append("\"" + it.next() + "\"");
			if (it.hasNext()) {
				str.append(",");
			}
		}
		str.append("]");
		return str.toString();
	}
	
	public static String toJsonKeyValue(String key, int value) {
        return "\"" + key + "\":" + Integer.toString(value);
    }
	
	public static String toJsonKeyValue(String key, long value) {
        return "\"" + key + "\":" + Long.toString(value);
    }
	
	public static String toJsonKeyValue(String key, double value) {
        return "\"" + key + "\":" + Double.toString(value);
    }
	
	public static String toJsonKeyValue(String key, boolean value) {
        return "\"" + key + "\":" + Boolean.toString(value);
    }
	
	public static String toJsonKeyValue(String key, byte[] value) {
        // Bytes are turned into hex text by EncodeUtil, then URL-encoded and quoted.
        return "\"" + key + "\":\"" + URLEncoder.encode(EncodeUtil.ToHexString(value)) + "\"";
    }
	
	public static String toJsonKeyValue(String key, String value) {
        // URLEncoder turns a space into + and a double quote into %22, so the value cannot break
        // out of its quotes. The reader has to URL-decode it.
        return "\"" + key + "\":\"" + URLEncoder.encode(value) + "\"";
    }
	
	/**
	 * Elements are quoted as they are, without the URL-encoding that the String overload applies.
	 */
	public static String toJsonKeyValue(String key, ArrayList value) {
        StringBuilder str = new StringBuilder();
        str.append("\"" + key + "\":[");
        Iterator<String> it = value.iterator();
        while (it.hasNext())
        {
            str.append("\"" + it.next() + "\"");
            if (it.hasNext()) {
                str.append(",");
            }
        }
        str.append(']');
        return str.toString();
    }
    
    /**
     * Writes a fragment without braces: the name, then the type label and value chosen by the type
     * code. Object (5) and Array (6) write only the type and no value. A code outside 0 to 6
     * leaves only the name.
     */
    public static String toJsonKeyValue(Variable var) {
		StringBuilder str = new StringBuilder();
        str.append(toJsonKeyValue("name", var.getName()));
        
        switch (var.getType())
        {
        	case 0:
        		str.append(",\"type\":\"Null\",");
        		str.append("\"value\":null");
        		break;
        	case 1:
        		str.append(",\"type\":\"Bool\",");
        		str.append(toJsonKeyValue("value", var.getBoolValue()));
        		break;
        	case 2:
        		str.append(",\"type\":\"Int\",");
        		str.append(toJsonKeyValue("value", var.getIntValue()));
        		break;
        	case 3:
        		str.append(",\"type\":\"Double\",");
        		str.append(toJsonKeyValue("value", var.getDoubleValue()));
        		break;
        	case 4:
        		str.append(",\"type\":\"String\",");
        		str.append(toJsonKeyValue("value", var.getStringValue()));
        		break;
        	case 5:
        		str.append(",\"type\":\"Object\"");
        		break;
        	case 6:
        		str.append(",\"type\":\"Array\"");
        		break;
        }
        
        return str.toString();
	}
	
	/**
	 * Recurses into nested objects. Strings are quoted and URL-encoded, class values write the
	 * class name, and other types write toString() unquoted.
	 */
	public static String toJsonKeyValue(String key,SFSObject value) {
		StringBuilder str = new StringBuilder();
		str.append("\"" + key + "\":{");

        Collection<String> keys = value.getKeys();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String name = it.next();
            SFSDataWrapper wrapper = value.get(name);

            // Nested objects recurse into this method, and arrays are handed to
            // EncodeUtil.ToJsonString.
            if(wrapper.getTypeId() == SFSDataType.SFS_OBJECT){
                str.append(toJsonKeyValue(name,(SFSObject)wrapper.getObject()));
            } else if(wrapper.getTypeId() == SFSDataType.SFS_ARRAY){
                str.append("\"" + name + "\":");
                str.append(EncodeUtil.ToJsonString((SFSArray)wrapper.getObject()));
            } else if(wrapper.getTypeId() == SFSDataType.BYTE_ARRAY){
                str.append(toJsonKeyValue(name, (byte[]) wrapper.getObject()));
            } else if(wrapper.getTypeId() == SFSDataType.UTF_STRING) {
                str.append(toJsonKeyValue(name, (String) wrapper.getObject()));
            } else if(wrapper.getTypeId() == SFSDataType.CLASS) {
                str.append("\"" + name + "\":");
                str.append(wrapper.getObject().getClass().getName());
            }
            else{
                str.append("\"" + name + "\":");
                str.append(wrapper.getObject());
            }

            // Commas go only between entries, so an empty object gives "key":{}.
            if (it.hasNext()) {
                str.append(',');
            }
        }

        str.append('}');

        return str.toString();
    }
	
	/**
	 * The variable's name is both the outer key and the "name" field inside it, as in
	 * "hp":{"isPrivate":false,"name":"hp","type":"Int","value":3}.
	 */
	public static String ToJsonString(UserVariable var) {
		StringBuilder str = new StringBuilder();
		str.append("\"" + var.getName() + "\":{");
		str.append(toJsonKeyValue("isPrivate", var.isPrivate()));
		str.append(",");
		str.append(toJsonKeyValue(var));
		str.append("}");
        return str.toString();
	}

	public static String ToJsonString(RoomVariable var) {
		StringBuilder str = new StringBuilder();
		str.append("\"" + var.getName() + "\":{");
		str.append(toJsonKeyValue("isPersistent", var.isPersistent()));
		str.append(",");
		str.append(toJsonKeyValue("isPrivate", var.isPrivate()));
		str.append(",");
		str.append(toJsonKeyValue(var));
		str.append("}");
        return str.toString();
	}
	
	/**
	 * Writes the room's JSON from ToJsonString(Room) under the key.
	 */
	public static String toJsonKeyValue(String key, SFSRoom value) {
		StringBuilder str = new StringBuilder();
        str.append("\"" + key + "\":");
        str.append(ToJsonString(value));
        return str.toString();
    }
	
	public static String ToJsonString(ISFSObject obj) {
		StringBuilder str = new StringBuilder();
        return str.toString();
	}
	
	/**
	 * Only string elements are written, as "index":"value" pairs with no enclosing brackets. The
	 * index counts every element, so for ["a", 5, "b"] the result is "0":"a","2":"b".
	 */
	public static String ToJsonString(ISFSArray arr) {
		StringBuilder str = new StringBuilder();
		Iterator<SFSDataWrapper> it = arr.iterator();
		int index = 0;
		while (it.hasNext())
		{
			SFSDataWrapper wrapper = it.next();
			SFSDataType type = wrapper.getTypeId();
        	switch(type) {
        	case UTF_STRING:
        		if (str.length() > 0) {
        			str.append(",");
        		}
        		str.append(toJsonKeyValue(index + "", arr.getUtfString(index)));
        		break;
        	default:
        		break;
        	}
			index++;
		}
        return str.toString();
	}

	public static String toJsonKeyValue(String key,SFSUser value) {
		StringBuilder str = new StringBuilder();
		str.append("\"" + key + "\":");
		str.append(ToJsonString(value));
		return str.toString();
	}
	
	/**
	 * A null room gives an empty string. Otherwise it writes an object whose variables fragment
	 * comes last.
	 */
	public static String ToJsonString(Room room) {
		StringBuilder str = new StringBuilder();
		if (room != null) {
			str.append("{");
			str.append(toJsonKeyValue("id", room.getId()));
			str.append(",");
			str.append(toJsonKeyValue("name", room.getName()));
			str.append(",");
			str.append(toJsonKeyValue("groupId", room.getGroupId()));
			str.append(",");
			str.append(toJsonKeyValue("isGame", room.isGame()));
			str.append(",");
			str.append(toJsonKeyValue("isHidden", room.isHidden()));
			str.append(",");
			str.append(toJsonKeyValue("isJoined", room.isJoined()));
			str.append(",");
			str.append(toJsonKeyValue("isPasswordProtected", room.isPasswordProtected()));
			str.append(",");
			str.append(toJsonKeyValue("maxSpectators", room.getMaxSpectators()));
			str.append(",");
			str.append(toJsonKeyValue("maxUsers", room.getMaxUsers()));
			str.append(",");
			str.append(RoomToJsonString(room.getVariables()));
			str.append("}");
		}
		return str.toString();
	}
	
	/**
	 * Uses the same codes as toJsonKeyValue(Variable), except that code 0 reads "NULL" here and
	 * "Null" there. An unknown code gives an empty string.
	 */
	public static String TypeToString(int type) {
		String strType = "";
		switch(type)
    	{
    	case 0:
    		strType = "NULL";
    		break;
    	case 1:
    		strType = "Bool";
    		break;
    	case 2:
    		strType = "Int";
    		break;
    	case 3:
    		strType = "Double";
    		break;
    	case 4:
    		strType = "String";
    		break;
    	case 5:
    		strType = "Object";
    		break;
    	case 6:
    		strType = "Array";
    		break;
    	}
		
		return strType;
	}
}
