/*
 * Reads every image path from the media store, newest first, and shows them as square thumbnails
 * in a grid. Each tap toggles a photo in an ordered selection list, and the grid is redrawn so
 * that selected cells get a coloured frame. The selection goes back as a list of PhotoBean under
 * "result_photo_picker". That happens when Done is pressed, or at once when auto-back is on and
 * the limit is reached. Intent extras give the limit, nine by default, and the auto-back flag.
 */
package com.evrarel.lonpic.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evrarel.lonpic.basic.BaseActivity;
import com.evrarel.lonpic.bean.PhotoBean;
import com.longphoto.texxt.compress.R;

import java.io.File;
import java.util.ArrayList;

/**
 * A grid of the device's photos, newest first. Taps mark photos in order, up to the max count.
 */
public class PhotoPickerActivity extends BaseActivity {

    private final ArrayList<String> paths = new ArrayList<>();
    /**
     * Keeps the order of the taps; indexOf searches it by path, and finishWithResult returns it in
     * that order.
     */
    private final ArrayList<PhotoBean> selected = new ArrayList<>();
    private int maxCount;
    private boolean autoBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        maxCount = getIntent().getIntExtra("params_max_count", 9);
        autoBack = getIntent().getBooleanExtra("params_auto_back", false);

        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext())
                paths.add(cursor.getString(0));
            cursor.close();
        }

        // The cell side is a third of the screen width, e.g. 1080 px gives 360 px cells.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = (GridView) findViewById(R.id.activity_photo_picker_grid);
        grid.setAdapter(new ArrayAdapter<String>(this, 0, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                image.setLayoutParams(new AbsListView.LayoutParams(size, size));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                //选中项加框
                int padding = indexOf(paths.get(position)) >= 0 ? size / 12 : 0;
                // The padding lets the "selected" background show around the photo: a 360 px cell
                // gets 30 px on each side. Unselected cells get 0, so the cropped photo covers the
                // background.
                image.setPadding(padding, padding, padding, padding);
                image.setBackgroundResource(R.color.selected);
                Glide.with(getContext()).load(new File(paths.get(position))).asBitmap().into(image);
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A selected photo is removed. Otherwise the limit is checked before adding, so a
                // tap on a full selection only shows the tip.
                int index = indexOf(paths.get(position));
                if (index >= 0) {
                    selected.remove(index);
                } else if (selected.size() >= maxCount) {
                    showToastMessage(getString(R.string.activity_photo_picker_max_tip, maxCount));
                    return;
                } else {
                    selected.add(new PhotoBean(paths.get(position)));
                    // With auto-back the picker closes on the tap that fills the selection, e.g.
                    // the ninth with the default limit.
                    if (autoBack && selected.size() == maxCount) {
                        finishWithResult();
                        return;
                    }
                }
                ((ArrayAdapter) parent.getAdapter()).notifyDataSetChanged();
            }
        });
        findViewById(R.id.activity_photo_picker_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }

    /**
     * A linear scan by path that gives -1 when the path is absent. It runs for every bound cell,
     * so its cost grows with the selection size.
     */
    private int indexOf(String path) {
        for (int i = 0; i < selected.size(); i++)
            if (selected.get(i).data.equals(path))
                return i;
        return -1;
    }

    private void finishWithResult() {
        setResult(RESULT_OK, new Intent().putExtra("result_photo_picker", selected));
        finish();
    }
}
