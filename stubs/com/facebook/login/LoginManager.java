// Stand-in for the Facebook SDK's login manager: login is a screen of the sign-in service. Its OK
// answer with user id and token makes that token current with the asked permissions for 60 days.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager {
    public static final String EXTRA_PERMISSIONS = "permissions", EXTRA_USER_ID = "user_id", EXTRA_TOKEN = "token";
    public static final int REQUEST_CODE = 0xFB01;
    private static LoginManager sInstance;
    private ArrayList<String> asked = new ArrayList<String>();

    public static LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, data -> {
            String userId = data.getStringExtra(EXTRA_USER_ID), token = data.getStringExtra(EXTRA_TOKEN);
            if (userId == null || token == null) {
                return null;
            }
            AccessToken.setCurrentAccessToken(new AccessToken(token, userId, asked,
                    new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000)));
            return new LoginResult(AccessToken.getCurrentAccessToken());
        }, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Same as a publish login here; the Facebook SDK throws when a read login asks for publish
        // permissions.
        logInWithPublishPermissions(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        asked = new ArrayList<String>(permissions);
        activity.startActivityForResult(new Intent("com.facebook.login.LOGIN")
                .putStringArrayListExtra(EXTRA_PERMISSIONS, asked), REQUEST_CODE);
    }

    public void logOut() { AccessToken.setCurrentAccessToken(null); }
}
