/*
 * A vertical LinearLayoutManager whose extra layout space is the height given through
 * setScreenHeight, so items that far off screen are also laid out. The extra space is 0 until the
 * height is set.
 */
package com.evrarel.lonpic.custom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Lays out a screen height beyond the visible area, so items near the edges are ready to scroll to.
 */
public class DesignLinearLayoutManager extends LinearLayoutManager {

    private int screenHeight;

    public DesignLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return screenHeight;
    }
}
