/*
 * Builds the long picture as a vertical list with one item per ContentBean. Each item is drawn in
 * the border's colour and padding, with a photo frame sized to the photo's aspect ratio. Binding
 * always resets an item to its read-only state: the preview image is shown, the photo editor and
 * edit controls are hidden, and the text box is not editable. Taps on the preview, text and add
 * button go through one shared listener to OnDesignItemListener, while the secondary button resets
 * that item's PhotoView. Preview mode ignores all of these taps and hides empty text boxes.
 */
package com.evrarel.lonpic.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evrarel.lonpic.bean.Border;
import com.evrarel.lonpic.bean.ContentBean;
import com.evrarel.lonpic.callback.design.OnDesignItemListener;
import com.evrarel.lonpic.custom.editText.CustomEditText;
import com.evrarel.lonpic.custom.photo.PhotoView;
import com.evrarel.lonpic.util.CommonUtils;
import com.longphoto.texxt.compress.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The long picture: one item per photo, in the border's colour and padding, the text box under the
 * photo for template_below_words and over its bottom otherwise.
 */
public class DesignAdapter extends RecyclerView.Adapter<DesignAdapter.ViewHolder> {

    private final Context context;
    private Border border;
    private ArrayList<ContentBean> contents;
    private OnDesignItemListener listener;
    private boolean previewMode = false;

    public DesignAdapter(Context context, Border border, ArrayList<ContentBean> contents) {
        this.context = context;
        this.border = border;
        this.contents = contents;
    }

    public void setOnDesignItemListener(OnDesignItemListener listener) {
        this.listener = listener;
    }

    public Border getBorder() {
        return border;
    }

    public void setData(Border border, ArrayList<ContentBean> contents) {
        this.border = border;
        this.contents = contents;
        notifyDataSetChanged();
    }

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
        notifyDataSetChanged();
    }

    /**
     * Picks the layout by the border's template name; any other name puts the text over the photo.
     */
    private boolean belowWords() {
        return border.templateName.equals("template_below_words");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_design, parent, false));
        // Decided once per holder, at creation, from the border current at that time. The text box
        // is taken out of its inflated place and added to the frame, full width and pinned to the
        // bottom, so it lies over the photo.
        if (!belowWords()) {
            ((ViewGroup) holder.descEdit.getParent()).removeView(holder.descEdit);
            holder.frame.addView(holder.descEdit, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are checked at tap time, so later changes to preview mode or the
                // listener apply to items that already exist.
                if (previewMode || listener == null)
                    return;
                if (v == holder.previewImage)
                    listener.onPhotoSelected(holder);
                else if (v == holder.descEdit)
                    listener.onPhotoTextEdit(holder);
                else if (v == holder.primaryButton)
                    listener.onPhotoAddRequested(holder);
                else
                    holder.photoView.resetState();
            }
        };
        holder.previewImage.setOnClickListener(clickListener);
        holder.descEdit.setOnClickListener(clickListener);
        holder.primaryButton.setOnClickListener(clickListener);
        holder.secondaryButton.setOnClickListener(clickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ContentBean bean = contents.get(position);
        // The border padding is in dp, e.g. 10 dp at 3 px per dp gives 30 px.
        int padding = CommonUtils.dp2px(context, border.padding);
        holder.itemView.setBackgroundColor(border.color);
        // Only the last item gets bottom padding, so there is one border strip between two photos,
        // not two.
        holder.itemView.setPadding(padding, padding, padding, position == contents.size() - 1 ? padding : 0);
        //画框与列表同宽，高度按照片比例
        int width = context.getResources().getDisplayMetrics().widthPixels - 2 * padding;
        BitmapFactory.Options options = CommonUtils.decodeBounds(new File(bean.imagePath));
        holder.frame.getLayoutParams().height = options.outWidth > 0 ? width * options.outHeight / options.outWidth : width;
        holder.photoView.setVisibility(View.GONE);
        holder.editLayout.setVisibility(View.GONE);
        holder.bottomSpace.setVisibility(View.GONE);
        holder.previewImage.setVisibility(View.VISIBLE);
        // A snapshot of an edited photo takes priority over the file. Glide.clear cancels any load
        // still pending for this recycled view, so that load cannot replace the snapshot when it
        // finishes.
        if (bean.readOnlyImage != null && !bean.readOnlyImage.isRecycled()) {
            Glide.clear(holder.previewImage);
            holder.previewImage.setImageBitmap(bean.readOnlyImage);
        } else {
            Glide.with(context).load(new File(bean.imagePath)).asBitmap().into(holder.previewImage);
        }
        holder.descEdit.setEditable(false);
        holder.descEdit.setText(bean.descText);
        // With text present the background is transparent, so only the text shows. When the text
        // is empty a placeholder box is shown: grey under the photo, white over it.
        if (!TextUtils.isEmpty(bean.descText))
            holder.descEdit.setBackgroundColor(Color.TRANSPARENT);
        else
            holder.descEdit.setBackgroundResource(belowWords() ? R.drawable.shape_item_config_text_edit_gray_background : R.drawable.shape_item_config_text_edit_white_background);
        holder.descEdit.setVisibility(previewMode && TextUtils.isEmpty(bean.descText) ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    /**
     * Fields are public so the listener, which receives the holder, can reach the item's views.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frame;
        public ImageView previewImage;
        public PhotoView photoView;
        public View editLayout;
        public View loadingView;
        public ImageView primaryButton;
        public ImageView secondaryButton;
        public CustomEditText descEdit;
        public View bottomSpace;

        public ViewHolder(View itemView) {
            super(itemView);
            frame = (FrameLayout) itemView.findViewById(R.id.item_design_frame);
            previewImage = (ImageView) itemView.findViewById(R.id.item_design_preview);
            photoView = (PhotoView) itemView.findViewById(R.id.item_design_photo);
            editLayout = itemView.findViewById(R.id.item_design_edit_layout);
            loadingView = itemView.findViewById(R.id.item_design_loading);
            primaryButton = (ImageView) itemView.findViewById(R.id.item_design_primary);
            secondaryButton = (ImageView) itemView.findViewById(R.id.item_design_secondary);
            descEdit = (CustomEditText) itemView.findViewById(R.id.item_design_desc);
            bottomSpace = itemView.findViewById(R.id.item_design_bottom_space);
        }
    }
}
