/*
 * Static entry points that each forward to the SFSSDKManager singleton, so callers need no
 * instance. onMsgReceived is declared native, so its body comes from a loaded native library.
 * sendMsg logs the payload at debug level before handing it on.
 */
package com.norvolio.network.smartfox;

import com.norvolio.utils.LogUtil;

public class SFSSDKHelper {
    private static final String TAG = SFSSDKHelper.class.getSimpleName();

    public static void init() {
        SFSSDKManager.getInstance().init();
    }

    public static void connect(String ip, int port) {
        SFSSDKManager.getInstance().connect(ip, port);
    }

    public static boolean isConnected() {
        return SFSSDKManager.getInstance().isConnected();
    }

    /**
     * Disconnect goes to the manager's disconnectForTour, not to a plain disconnect.
     */
    public static void disconnect(){
        SFSSDKManager.getInstance().disconnectForTour();
    }

    public static void connectRetry(){
        SFSSDKManager.getInstance().connectRetry();
    }

    public static void sendMsg(String cmd, String typeOfRequest, String jsonEncode, boolean requestOnParent) {
        LogUtil.d(TAG, jsonEncode);
        SFSSDKManager.getInstance().sendMsg(cmd, typeOfRequest, jsonEncode, requestOnParent);
    }

    public static void setUserName(String name) {
        SFSSDKManager.getInstance().setUserName(name);
    }

    public static void setZoneName(String name){
        SFSSDKManager.getInstance().setZoneName(name);
    }

    /**
     * Declared without a body here. Calling it before the native library that provides it is
     * loaded throws UnsatisfiedLinkError.
     */
    public static native void onMsgReceived(String cmd, String json);
    public static String getCurRoom() {
        return SFSSDKManager.getInstance().getCurRoomJson();
    }
    public static String getCurRoomUserList() {
        return SFSSDKManager.getInstance().getCurRoomUserList();
    }
    public static String getCurSFSUser() {
        return SFSSDKManager.getInstance().getCurSFSUser();
    }
}
