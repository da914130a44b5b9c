/*
 * A single static helper that moves a view to a given vertical position.
 */
package com.norvolio.utils;

import android.view.View;

public class ViewUtil {
    /**
     * Places a tester button at the given vertical position in its parent.
     */
    public static void setPosYOnTestButton(View button, int posY) {
        button.setY(posY);
    }
}
