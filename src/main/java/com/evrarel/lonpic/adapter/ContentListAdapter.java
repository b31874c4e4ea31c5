/*
 * Binds a list of photo paths to thumbnails and marks the selected index. Each item's click and
 * delete reach the listeners as the item view, not as a position. A long press hands the holder to
 * the drag listener, and the drag that follows reorders the list through onItemMove. The adapter
 * keeps the current and the previous selected index but does not refresh when they change, so the
 * caller must notify the items it needs redrawn.
 */
package com.evrarel.lonpic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evrarel.lonpic.bean.ContentBean;
import com.evrarel.lonpic.callback.item.OnItemDeleteListener;
import com.evrarel.lonpic.custom.drag.OnStartDragListener;
import com.longphoto.texxt.compress.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The photo thumbnails below the workspace. A long press starts a drag; click and delete listeners
 * get the item's view.
 */
public class ContentListAdapter extends RecyclerView.Adapter<ContentListAdapter.ViewHolder> {

    private final Context context;
    private ArrayList<ContentBean> contents;
    private final OnStartDragListener dragListener;
    private View.OnClickListener clickListener;
    private OnItemDeleteListener deleteListener;
    /**
     * Both are plain indexes into contents, and neither onItemMove nor setData shifts them.
     */
    private int selectedPosition = 0;
    private int lastSelectedPosition = 0;

    public ContentListAdapter(Context context, ArrayList<ContentBean> contents, OnStartDragListener dragListener) {
        this.context = context;
        this.contents = contents;
        this.dragListener = dragListener;
    }

    public void setOnItemClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Saves the old index as the previous one before storing the new one, e.g. selecting 3 after 1
     * gives last 1 and current 3.
     */
    public void setSelectedPosition(int position) {
        lastSelectedPosition = selectedPosition;
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int getLastSelectedPosition() {
        return lastSelectedPosition;
    }

    /**
     * The list is held by reference, so onItemMove reorders the caller's list itself.
     */
    public void setData(ArrayList<ContentBean> contents) {
        this.contents = contents;
        notifyDataSetChanged();
    }

    /**
     * Swaps the dragged item with the one it passes.
     */
    public void onItemMove(int from, int to) {
        // Swaps the two entries and reports a move, so only that row animates instead of the whole
        // list rebinding.
        Collections.swap(contents, from, to);
        notifyItemMoved(from, to);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_content_list, parent, false));
        // Listeners are read and null-checked at click time, so they may be set after the views
        // exist.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onClick(holder.itemView);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // dragListener is not null-checked, so it must be given in the constructor.
                dragListener.onStartDrag(holder);
                return true;
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null)
                    deleteListener.onItemDelete(holder.itemView);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.itemView.setBackgroundColor(position == selectedPosition ? context.getResources().getColor(R.color.selected) : Color.TRANSPARENT);
        Glide.with(context).load(new File(contents.get(position).imagePath)).asBitmap().into(holder.image);
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        View deleteButton;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_content_list_image);
            deleteButton = itemView.findViewById(R.id.item_content_list_delete);
        }
    }
}
