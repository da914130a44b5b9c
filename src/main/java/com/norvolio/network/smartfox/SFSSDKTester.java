package com.norvolio.network.smartfox;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norvolio.utils.EncodeUtil;
import com.norvolio.utils.LogUtil;
import com.norvolio.utils.ViewUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Adds on-screen buttons that drive SFSSDKHelper through connect, login and logout by hand.
 */
public class SFSSDKTester {
	private static final String TAG = SFSSDKTester.class.getSimpleName();
	/**
	 * Server the Connect button dials; runs and tests may point it elsewhere.
	 */
	public static String HOST = "10.122.81.243";
	public static int PORT = 9872;
    
	/**
	 * Create test button on screen
	 * @param context
	 * @param text
	 * @param pos
	 */
	public static Button createButton(Cocos2dxActivity context, final String text, int pos) {
		ViewGroup viewGroup = context.getContentView();
		Button button = new Button(context);
		button.setText(text);
		button.setHeight(100);
		viewGroup.addView(button);
		// pos sets the vertical placement; the callers pass 100, 200 and 300 so the buttons do not
		// overlap.
		ViewUtil.setPosYOnTestButton(button, pos);
		
		return button;
	}
	
	/**
	 * 测试用的控制器事件
	 * @param context
	 */
	public static void onCreate(final Cocos2dxActivity context) {
		Button btn_connect = createButton(context, "Connect", 100);
		btn_connect.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {
    	  	    SFSSDKHelper.connect(HOST, PORT);
    	    }
        }); 
		
		// Hex-encoded login payload, sent as is with isEncode set to true (the encoder reads the
		// hex); EncodeUtil.FromHexString only turns it into text for the log.
		final String param = "0800120567756573741a184e6d5a6c4d475a6a4f4751334d7a6379593251774f513d3d20034a0648312e302e3050415a006a0f343039353633363532353638363639";
		Button btn_login = createButton(context, "Login", 200);
		btn_login.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {
    	    	String p = EncodeUtil.FromHexString(param);

    	  	    LogUtil.i(TAG, " ----------------------------------- ");
    	  	    LogUtil.i(TAG, p);
    	  	    // The user name is set on the encoder before the login request is encoded.
    	  	    SFSSDKHelper.setUserName("1234567");
    	  	    SFSSDKHelper.sendMsg("login", "LoginRequest", param, true);
    	    }
        }); 
		
		Button btn_logout = createButton(context, "Logout", 300);
		btn_logout.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {
    	    	SFSSDKHelper.sendMsg("logout", "LogoutRequest", "", true);
    	    }
        }); 
		
	}

}
