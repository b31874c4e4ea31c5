/*
 * Receives the view of an item when its drag or swipe ends.
 */
package com.evrarel.lonpic.custom.drag;

import android.view.View;

public interface OnItemMoveListener {

    void onItemMoved(View view);
}
