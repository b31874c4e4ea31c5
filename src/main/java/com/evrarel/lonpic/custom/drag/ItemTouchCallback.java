/*
 * Connects ItemTouchHelper to a ContentListAdapter and an OnItemMoveListener. The two flags fixed
 * at construction decide which gestures are accepted.
 */
package com.evrarel.lonpic.custom.drag;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.evrarel.lonpic.adapter.ContentListAdapter;

/**
 * Horizontal drags swap items in the adapter's list as they pass each other; the drop is told to
 * the move listener with the item's view. Drags start from the adapter's long press.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private final boolean drag;
    private final boolean swipe;
    private final ContentListAdapter adapter;
    private final OnItemMoveListener listener;

    public ItemTouchCallback(boolean drag, boolean swipe, ContentListAdapter adapter, OnItemMoveListener listener) {
        this.drag = drag;
        this.swipe = swipe;
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int horizontal = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // Drags go left or right only, and swipes, when enabled, go up or down. E.g. drag true and
        // swipe false accept only sideways drags.
        return makeMovementFlags(drag ? horizontal : 0, swipe ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move was made, so it keeps tracking the item at
        // its new position.
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Switched off so that the adapter's long-press handler is the only way a drag starts.
        return false;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs after super has reset the view, once per finished drag or swipe, with the dropped
        // item's view.
        listener.onItemMoved(viewHolder.itemView);
    }
}
