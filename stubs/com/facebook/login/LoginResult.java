// Stand-in for the Facebook SDK's login result: the token the login screen granted.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    public final AccessToken accessToken;

    LoginResult(AccessToken accessToken) { this.accessToken = accessToken; }
}
