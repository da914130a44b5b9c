// Stand-in for the Facebook SDK's game request dialog: a screen of the sign-in service, started
// for a result with the message and filter name; its OK answer carries the recipient ids.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.Arrays;
import java.util.List;

public class GameRequestDialog {
    public static final String EXTRA_MESSAGE = "message", EXTRA_FILTERS = "filters", EXTRA_RECIPIENTS = "ids";
    public static final int REQUEST_CODE = 0xFB02;
    private final Activity activity;

    public GameRequestDialog(Activity activity) { this.activity = activity; }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.register(REQUEST_CODE, data -> {
            String[] ids = data.getStringArrayExtra(EXTRA_RECIPIENTS);
            return ids == null ? null : new Result(Arrays.asList(ids));
        }, callback);
    }

    public void show(GameRequestContent content) {
        // The title is not passed on here, though the Facebook SDK's dialog shows it.
        Intent intent = new Intent("com.facebook.share.GAME_REQUEST").putExtra(EXTRA_MESSAGE, content.message);
        if (content.filters != null) {
            intent.putExtra(EXTRA_FILTERS, content.filters.name());
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static class Result {
        private final List<String> recipients;

        Result(List<String> recipients) { this.recipients = recipients; }

        public List<String> getRequestRecipients() { return recipients; }
    }
}
