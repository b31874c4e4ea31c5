/*
 * Listens to layout passes of the window's decor view and compares its height with the visible
 * display frame. The callback fires only when the keyboard state changes. start attaches the
 * listener and stop detaches it.
 */
package com.evrarel.lonpic.callback.focus;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard shows or hides: the visible frame shrinks by over a quarter of the
 * root's height while it shows.
 */
public class FocusHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View root;
    private final FocusHelperCallback callback;
    private boolean inputShown = false;

    public FocusHelper(Activity activity, FocusHelperCallback callback) {
        this.root = activity.getWindow().getDecorView();
        this.callback = callback;
    }

    public void start() {
        // Removing first keeps a second call to start from registering the listener twice.
        stop();
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void stop() {
        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        // E.g. with a 2000 px root and an 1100 px visible frame, 900 > 500, so the keyboard counts
        // as shown.
        boolean shown = root.getHeight() - frame.height() > root.getHeight() / 4;
        if (shown != inputShown) {
            inputShown = shown;
            if (shown)
                callback.onInputShow();
            else
                callback.onInputHide();
        }
    }
}
