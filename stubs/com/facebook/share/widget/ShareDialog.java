// Stand-in for the Facebook SDK's share dialog: starts the share screen, an ACTION_SEND carrying
// the URL.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public enum Mode { AUTOMATIC }

    private final Activity activity;

    public ShareDialog(Activity activity) { this.activity = activity; }

    public void show(ShareLinkContent content, Mode mode) {
        // The mode is ignored here; the SDK picks a share method by it.
        activity.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, content.contentUrl.toString()));
    }
}
