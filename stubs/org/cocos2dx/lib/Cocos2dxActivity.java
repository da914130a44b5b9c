// Stand-in for the Cocos2d-x engine's activity: the engine (its GL view, renderer and native
// library) is not here. It keeps the live activity, gives a plain content view for the testers'
// buttons, and runs "GL thread" work on the main looper.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;
    private FrameLayout mContentView;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mContentView = new FrameLayout(this);
        setContentView(mContentView);
    }

    public ViewGroup getContentView() {
        return mContentView;
    }

    public void runOnGLThread(Runnable runnable) {
        // Unlike the Cocos2d-x GL thread, this runs the work on the UI thread, so long work here
        // stalls the UI.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
