// Stand-in for the Facebook SDK's share API: posts as the current user if allowed to publish.
package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;

public class ShareApi {
    private static int sPosts;

    /**
     * Static and synchronous here; the SDK builds a ShareApi instance from the content.
     */
    public static void share(ShareLinkContent content, FacebookCallback<Sharer.Result> callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired() || !token.getPermissions().contains("publish_actions")) {
            callback.onError(new FacebookException("No publish permission"));
        } else {
            callback.onSuccess(new Sharer.Result(token.getUserId() + "_" + (++sPosts)));
        }
    }
}
