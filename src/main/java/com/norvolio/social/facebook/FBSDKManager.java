/*
 * Wraps the Facebook SDK for a Cocos2d-x activity: login with read or publish permissions, logout,
 * login-status and permission checks, Graph API path requests, game-request invites and link
 * sharing. onCreate stores the activity and registers the shared CallbackManager, so it must run
 * before login or invite calls, and onActivityResult must forward activity results for those
 * callbacks to fire. Each asynchronous operation stores its listener in a field that the SDK
 * callback reads later, so a newer call replaces the listener of an earlier pending one. Results
 * reach callers as plain or JSON-formatted strings.
 */
package com.norvolio.social.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norvolio.utils.LogUtil;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;

public class FBSDKManager {

    public interface OnLoginListener{
        public void onLogin(String result,String token) ;
    }

    public interface OnShareListener{
        public void onShare(String result) ;
    }

    public interface OnInviteListener{
        public void onInvite(String result) ;
    }

    public interface OnLogoutListener{
        public void onLogout() ;
    }

    public interface OnGraphRequestListener{
        public void onGraphRequest(String result) ;
    }

    public interface OnGetLoginStatusListener{
        public void onGetLoginStatus(String result) ;
    }

    private static String TAG = "com.norvolio.social.facebook.FBSDKManager";
    /**
     * Shared by the login and game-request callbacks; it delivers their results only when
     * onActivityResult forwards the activity result to it.
     */
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    private OnLoginListener loginListener;
    private OnShareListener shareListener;
    private OnInviteListener inviteListener;
    private OnLogoutListener logoutListener;
    private GameRequestDialog requestDialog;
    private Cocos2dxActivity appActivity;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;


    private static FBSDKManager sInstance;
    /**
     * Lazily creates the one instance on first call; onCreate must still be called on it before
     * login, invite, logout or onDestroy.
     */
    public static FBSDKManager getInstance(){
        if(sInstance == null){
            sInstance = new FBSDKManager();
        }
        return sInstance;
    }

    /**
     * Reports the status as a JSON string: {"status":"logout"} when there is no token or it has
     * expired, otherwise "connected" with the user ID and token under authResponse.
     */
    public void getLoginStatus(OnGetLoginStatusListener listener){
        String status = "";
        // same as status, but without the access token
        String loggedStatus = "";
        AccessToken curAccessToken = AccessToken.getCurrentAccessToken();

        // Expiry is compared with the current time in milliseconds using a strict less-than, so a
        // token whose expiry equals the current millisecond still counts as connected.
        if(curAccessToken == null || curAccessToken.getExpires().getTime() < (new Date()).getTime()){
            status = "{\"status\":\"logout\"}";
            loggedStatus = status;
        }else{
            status = "{\"status\":\"connected\",\"authResponse\":{\"userID\":\"" + curAccessToken.getUserId() + "\",\"accessToken\":\"" + curAccessToken.getToken() + "\"}}";
            loggedStatus = "{\"status\":\"connected\",\"authResponse\":{\"userID\":\"" + curAccessToken.getUserId() + "\"}}";
        }
        // Only the token-free form is logged; the listener gets the full string with the token.
        LogUtil.i(TAG, "login status:" + loggedStatus);
        listener.onGetLoginStatus(status);
    }

    /**
     * Splits a request such as "me/friends?fields=id&limit=10" into the graph path before '?' and
     * the query pairs after it, then runs the request asynchronously with the current token. The
     * request must contain '?' and each pair must contain '='.
     */
    public void graphRequest(String request, final OnGraphRequestListener listener){

        String[] paramSplit = request.split("\\?");
        GraphRequest req = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), paramSplit[0],
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        String result = "";
                        // On any error the listener gets an empty string; otherwise it gets the
                        // raw, unparsed response body.
                        if (response.getError() != null) {
                            result = "";
                        }else{
                            result = response.getRawResponse();
                        }
                        listener.onGraphRequest(result);
                    }
                });

        String[] paramStrs = paramSplit[1].split("&");

        Bundle params = new Bundle();
        // For "fields=id&limit=10" the pairs "fields=id" and "limit=10" become the parameters
        // fields→id and limit→10.
        for(int i = 0; i < paramStrs.length; ++i){
            String[] keyValue = paramStrs[i].split("=");
            params.putString(keyValue[0], keyValue[1]);
        }
        req.setParameters(params);
        req.executeAsync();
    }


    /**
     * The title only chooses filtering: "nofilter" leaves the recipient list unfiltered, any other
     * value restricts it to APP_NON_USERS, and the dialog title is always "Invite". The title must
     * be non-null because equals is called on it.
     */
    public void inviteFriends(String title, String message, OnInviteListener listener){
        inviteListener = listener;
        GameRequestContent content;

        if(title.equals("nofilter")){
            content =   new GameRequestContent.Builder()
                        .setMessage(message)
                        .setTitle("Invite")
                        .build();
        }else{
            content =   new GameRequestContent.Builder()
                        .setMessage(message)
                        .setTitle("Invite")
                        .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                        .build();
        }


        // A new dialog is built per call and its callback is registered on the shared
        // callbackManager, so onActivityResult must forward results for onSuccess to run.
        GameRequestDialog dialog = new GameRequestDialog(appActivity);
        dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            public void onSuccess(GameRequestDialog.Result result) {
                // Recipient IDs are passed on as a JSON array string, e.g. two recipients give
                // ["id1","id2"]; cancel and error do nothing, so the listener is called only on
                // success.
                List<String> liststr = result.getRequestRecipients();
                JSONArray jsonArr = new JSONArray(liststr);
                String strArr = jsonArr.toString();
                if(inviteListener != null){
                    inviteListener.onInvite(strArr);
                }
            }


            public void onCancel() {

            }

            public void onError(FacebookException error) {

            }
        });
        dialog.show(content);
    }

    /**
     * True only when a current token exists and its granted permissions include publish_actions.
     */
    public boolean isContainPublishPermissions(){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if(accessToken == null){
            return false;
        }

        Set<String> permissions = accessToken.getPermissions();
        if(permissions != null && permissions.contains("publish_actions")){
            return true;
        }else {
            return false;
        }
    }

    public boolean isLogined() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Unlike getLoginStatus, this relies on the token's own isExpired check.
        boolean isLoggedIn = (accessToken != null) && (!accessToken.isExpired());
        return isLoggedIn;
    }

    public void loginWithPublic(OnLoginListener listener){
        // The result arrives later through the callback registered in onCreate, which reads
        // loginListener at that time.
        loginListener = listener;
        loginManager.logInWithPublishPermissions(appActivity, Arrays.asList("publish_actions"));
    }

    public void loginWithRead(OnLoginListener listener){
        loginListener = listener;
        loginManager.logInWithReadPermissions(appActivity, Arrays.asList("email", "public_profile", "user_friends"));
    }

    public void logout(OnLogoutListener listener){
        logoutListener = listener;

        // The listener is called right after logOut returns, within this same call.
        loginManager.logOut();

        if(logoutListener != null){
            logoutListener.onLogout();
        }
    }

    /**
     * Must be called from the activity's onActivityResult; the login and game-request callbacks
     * depend on it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onCreate(Cocos2dxActivity act){
        appActivity = act;

        loginManager = LoginManager.getInstance();

        callbackManager = CallbackManager.Factory.create();
        requestDialog = new GameRequestDialog(appActivity);

        // onSuccess reads the now-current token for the user ID and token string; cancel and error
        // pass the markers "Cancle" and "Error" in place of a user ID, with an empty token.
        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        LogUtil.i(TAG, "Facebook Login Success");
                        if(loginListener != null){
                            loginListener.onLogin(AccessToken.getCurrentAccessToken().getUserId(),
                                                  AccessToken.getCurrentAccessToken().getToken());
                        }
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.i(TAG, "Facebook Login Cancel");
                        if(loginListener != null){
                            loginListener.onLogin("Cancle", "");
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        LogUtil.e(TAG, "Facebook Login Error", error);
                        if(loginListener != null){
                            loginListener.onLogin("Error", "");
                        }
                    }
                });

        // Both trackers only log changes; onDestroy stops them, so it must be called after
        // onCreate.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                LogUtil.i(TAG, "Fb Token is Refreshed");
            }
        };

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                if(currentProfile != null){
                    LogUtil.i(TAG, "Cur FB User : " + currentProfile.getId());
                }
            }
        };
    }

    public void onDestroy(){
        profileTracker.stopTracking();
        accessTokenTracker.stopTracking();
    }

    /**
     * Shares the link through ShareApi without showing a dialog and reports {"result":"success"},
     * {"result":"cancel"} or {"result":"fail"} to the listener.
     */
    public void share(String url, OnShareListener listener){
        shareListener = listener;

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build();

        ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                LogUtil.i(TAG, "Facebook Share Success!");
                if(shareListener != null){
                    shareListener.onShare("{\"result\":\"success\"}");
                }
            }

            @Override
            public void onCancel() {
                LogUtil.i(TAG, "Facebook Share Cancel!");
                if(shareListener != null){
                    shareListener.onShare("{\"result\":\"cancel\"}");
                }
            }

            @Override
            public void onError(FacebookException error) {
                LogUtil.i(TAG, "Facebook Share Error!", error);
                if(shareListener != null){
                    shareListener.onShare("{\"result\":\"fail\"}");
                }
            }
        });
    }



}
