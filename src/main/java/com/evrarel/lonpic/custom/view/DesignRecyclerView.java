/*
 * A RecyclerView whose fling can be turned off: drags still scroll, and only the momentum after
 * release is dropped.
 */
package com.evrarel.lonpic.custom.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DesignRecyclerView extends RecyclerView {

    private boolean flingEnable = true;

    public DesignRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlingEnable(boolean flingEnable) {
        this.flingEnable = flingEnable;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // false tells the caller that no fling started; super is skipped when flings are disabled.
        return flingEnable && super.fling(velocityX, velocityY);
    }
}
