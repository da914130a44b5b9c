// Stand-in for the Cocos2d-x script bridge: the engine's script VM is not here, so each script
// the game is told to run is written to the log instead.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String value) {
        Log.i("Cocos2dxJavascriptJavaBridge", value);
    }
}
