/*
 * Shows one swatch per border, filled with that border's colour, and marks the selected position
 * with the "selected" colour behind it. setData finds the selected border by name and refreshes.
 * setSelectedPosition moves the mark, and getSelectedBorder reads the border at the mark.
 */
package com.evrarel.lonpic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrarel.lonpic.bean.Border;
import com.longphoto.texxt.compress.R;

import java.util.ArrayList;

/**
 * A colour swatch per border of the current template; the selected one is marked.
 */
public class BorderAdapter extends RecyclerView.Adapter<BorderAdapter.ViewHolder> {

    private final Context context;
    private ArrayList<Border> borders;
    private int selectedPosition;
    private View.OnClickListener clickListener;

    public BorderAdapter(Context context, ArrayList<Border> borders, Border selected) {
        this.context = context;
        setData(borders, selected);
    }

    /**
     * Matching is by name, not by identity. With no match the mark stays at 0, and with duplicate
     * names the last one wins. selected must not be null, since its name is read.
     */
    public void setData(ArrayList<Border> borders, Border selected) {
        this.borders = borders;
        selectedPosition = 0;
        for (int i = 0; i < borders.size(); i++)
            if (borders.get(i).name.equals(selected.name))
                selectedPosition = i;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Throws when the list is empty, because the mark is then 0.
     */
    public Border getSelectedBorder() {
        return borders.get(selectedPosition);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tool, parent, false);
        // The listener is attached when the view is created. It must be set before the list first
        // lays out, because views made earlier keep the old listener.
        view.setOnClickListener(clickListener);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.itemView.setBackgroundColor(position == selectedPosition ? context.getResources().getColor(R.color.selected) : Color.TRANSPARENT);
        holder.text.setBackgroundColor(borders.get(position).color);
    }

    @Override
    public int getItemCount() {
        return borders.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.item_tool_text);
        }
    }
}
