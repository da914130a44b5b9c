/*
 * Bridges static calls from Cocos2d-x native code to FBSDKManager. login, logout, invite,
 * getLoginStatus and graphRequest post their request to the activity's UI thread. Each posts the
 * manager's listener result back to the GL thread, where the matching native method receives it as
 * a string. isLogined and share instead run on the calling thread, and share reports no result.
 */
package com.norvolio.social.facebook;

import android.net.Uri;

import com.norvolio.utils.LogUtil;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FBSDKHelper {

    private static String TAG = FBSDKHelper.class.getName();

    /**
     * Implemented in native code. Each one is called only from the GL thread, by the Java action
     * of the same name below.
     */
    public native static void onLogin(String strFBID, String strFBToken);
    public native static void onLogout();
    public native static void onInvite(String strInvitedFacebookIDArr);
    public native static void onGetLoginStatus(String strFBToken);
    public native static void onGraphRequest(String objJson);

    /**
     * Starts a read-permission login on the UI thread and forwards the listener's id and token
     * unchanged to the native onLogin.
     */
    public static void login(){

       ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The one listener hears every outcome: cancel and error arrive as "Cancle" and
                // "Error" in place of the id.
                FBSDKManager.getInstance().loginWithRead(new FBSDKManager.OnLoginListener() {

                    @Override
                    public void onLogin(final String strFBID, final String strFBToken) {

                        LogUtil.i(TAG, "Facebook Login Success!");

                        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                FBSDKHelper.onLogin(strFBID, strFBToken);
                            }
                        });
                    }
                });
            }
        });
    }

    public static void logout(){

       ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The manager's logout callback carries no data, so the native onLogout gets no
                // arguments.
                FBSDKManager.getInstance().logout(new FBSDKManager.OnLogoutListener() {
                    @Override
                    public void onLogout() {

                        LogUtil.i(TAG, "Facebook Logout Success!");

                        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                FBSDKHelper.onLogout();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Reads the manager's state directly on the calling thread, with no thread switch.
     */
    public static boolean isLogined(){
    	return FBSDKManager.getInstance().isLogined();
    }

    /**
     * Both strings go to the manager unchanged, and the result string from the listener is passed
     * as-is to the native onInvite.
     */
    public static void invite( final String strFBidList, final String strMessage ){

       ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FBSDKManager.getInstance().inviteFriends(strFBidList, strMessage, new FBSDKManager.OnInviteListener(){
                    @Override
                    public void onInvite(final String strResult) {

                        LogUtil.i(TAG, "Facebook Invite Success!");

                        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                FBSDKHelper.onInvite(strResult);
                            }
                        });
                    }
                });
            }
        });
    }

    public static void share( final String strURL ){

    	// Uri.parse does not check strURL, and the dialog is built and shown on the calling thread
    	// in automatic mode.
    	ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(strURL))
                .build();

        new ShareDialog( (Cocos2dxActivity)Cocos2dxActivity.getContext() ).show(content, ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * The token from the manager goes back to the native onGetLoginStatus on the GL thread.
     */
    public static void getLoginStatus(){
       ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	FBSDKManager.getInstance().getLoginStatus(new FBSDKManager.OnGetLoginStatusListener() {

                    @Override
                    public void onGetLoginStatus(final String strFBToken) {

                        LogUtil.i(TAG, "Facebook Get Login Status Success!");

                        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                FBSDKHelper.onGetLoginStatus(strFBToken);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * graphPath goes to the manager unchanged and also appears in the success log. The JSON string
     * result reaches the native onGraphRequest.
     */
    public static void graphRequest(final String graphPath){
        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	FBSDKManager.getInstance().graphRequest(graphPath, new FBSDKManager.OnGraphRequestListener() {

                    @Override
                    public void onGraphRequest(final String objJson) {

                        LogUtil.i(TAG, "Facebook Graph Request "+graphPath+" Success!");

                        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                FBSDKHelper.onGraphRequest(objJson);
                            }
                        });
                    }
                });
            }
        });
    }
}
