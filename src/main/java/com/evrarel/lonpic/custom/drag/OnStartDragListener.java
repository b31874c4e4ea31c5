/*
 * Called with the holder of a long-pressed ContentListAdapter item, so the drag can start from it.
 */
package com.evrarel.lonpic.custom.drag;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
