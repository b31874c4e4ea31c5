/*
 * Lists the templates using BorderAdapter's item layout and holder, each showing its title string
 * resource on white. The selected index marks a row, and through getSelectedBorder it gives the
 * border that a chosen template starts with.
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
import com.evrarel.lonpic.bean.Template;
import com.longphoto.texxt.compress.R;

import java.util.ArrayList;

/**
 * A title per template; the selected one is marked.
 */
public class TemplateAdapter extends RecyclerView.Adapter<BorderAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<Template> templates;
    private int selectedPosition;
    private View.OnClickListener clickListener;

    public TemplateAdapter(Context context, ArrayList<Template> templates, Template selected) {
        this.context = context;
        this.templates = templates;
        // indexOf uses Template's inherited equals, so selected must be the very object in this
        // list. An unknown template gives -1, which falls back to 0.
        selectedPosition = Math.max(0, templates.indexOf(selected));
    }

    public void setOnItemClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * The selected template's first border.
     */
    public Border getSelectedBorder() {
        // Throws when the template has no borders.
        return templates.get(selectedPosition).borders.get(0);
    }

    @Override
    public BorderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tool, parent, false);
        // Attached at creation, so the listener must be set before the list first lays out.
        view.setOnClickListener(clickListener);
        return new BorderAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BorderAdapter.ViewHolder holder, int position) {
        holder.itemView.setBackgroundColor(position == selectedPosition ? context.getResources().getColor(R.color.selected) : Color.TRANSPARENT);
        holder.text.setBackgroundColor(Color.WHITE);
        holder.text.setText(templates.get(position).title);
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }
}
