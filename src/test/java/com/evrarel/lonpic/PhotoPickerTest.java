/*
 * Tests the photo picker on its own, and the editor paths that open it. Media answers the picker's
 * queries with the paths in rows, registered under the authority media. pick builds the picker
 * over those rows and taps grid cells by position. back hands the picker's result code and intent
 * to the editor under the intent that started it, as onActivityResult would receive them.
 */
package com.evrarel.lonpic;

import android.Manifest;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.evrarel.lonpic.activity.PhotoPickerActivity;
import com.evrarel.lonpic.adapter.DesignAdapter;
import com.evrarel.lonpic.bean.ContentBean;
import com.evrarel.lonpic.bean.PhotoBean;
import com.longphoto.texxt.compress.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoPickerTest extends EditorTest {

    // The picker's MediaStore; this base implements all but query.
    public static class Media extends SearchRecentSuggestionsProvider {
        /**
         * The field is static because Robolectric creates the provider instance itself; pick sets
         * it before each registration.
         */
        static String[] rows;

        public boolean onCreate() {
            return true;
        }

        /**
         * Every query ignores its arguments and returns the same rows. Each path fills the first
         * projected column, and any other columns stay null.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String row : rows)
                cursor.newRow().add(row);
            return cursor;
        }
    }

    private PhotoPickerActivity pick(Intent intent, String[] rows, int... taps) {
        Media.rows = rows;
        Robolectric.buildContentProvider(Media.class).create("media");
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
        // idle lets the picker finish loading before the grid is touched.
        idle();
        GridView grid = (GridView) picker.findViewById(R.id.activity_photo_picker_grid);
        // getChildAt(i) is the i-th laid-out child, which matches position i only while the grid
        // shows from its top; the position and id are both i.
        for (int i : taps)
            grid.performItemClick(grid.getChildAt(i), i, i);
        return picker;
    }

    private void back(Intent intent, PhotoPickerActivity picker) {
        shadowOf(activity).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    @Test
    public void tapsMarkUpToTheMax() throws Exception {
        String a = photo("aaa", 9, 9, 0), b = photo("bbb", 9, 9, 0), c = photo("ccc", 9, 9, 0);
        // c at the max, then unmark a and mark c.
        PhotoPickerActivity picker = pick(new Intent().putExtra("params_max_count", 2), new String[]{a, b, c}, 0, 1, 2, 0, 2);
        // With a max of 2, tapping c while a and b are marked is refused with this toast.
        assertEquals("You can pick up to 2 photos", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.activity_photo_picker_done).performClick();
        ArrayList<PhotoBean> photos = (ArrayList<PhotoBean>) shadowOf(picker).getResultIntent().getSerializableExtra("result_photo_picker");
        // Order follows when each photo was marked, not its grid order: b, then c, because a was
        // unmarked before c was marked again.
        assertEquals(b, photos.get(0).data);
        assertEquals(c, photos.get(1).data);
    }

    @Test
    public void grantOpensPickerAddsUpToNine() throws Exception {
        open();
        activity.findViewById(R.id.activity_design_null_tip_layout).performClick();
        // 101 is the request code the editor uses for storage; the same code is answered below.
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Clears anything started so far, so the next read returns the activity the grant starts.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity.getApplication()).grantPermissions(asked);
        // 0 is PERMISSION_GRANTED for both permissions.
        activity.onRequestPermissionsResult(101, asked, new int[]{0, 0});
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // An empty editor leaves room for all nine photos.
        assertEquals(9, intent.getIntExtra("params_max_count", 0));
        // The default is true, so reading false proves the extra was set to false.
        assertFalse(intent.getBooleanExtra("params_auto_back", true));
        String p = photo("ppp", 400, 100, 0);
        PhotoPickerActivity picker = pick(intent, new String[]{p, photo("qqq", 400, 100, 0)}, 0, 1);
        picker.findViewById(R.id.activity_photo_picker_done).performClick();
        back(intent, picker);
        // Each picked photo shows both as a workspace item and as a tool-list item.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.activity_design_workspace)).getChildCount());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.activity_design_tools_list)).getChildCount());

        // Seven more photos bring the total to nine.
        add(p, p, p, p, p, p, p);
        // At nine photos the add button only shows a toast. add already consumed the last started
        // intent, so null here means no picker was started.
        activity.findViewById(R.id.activity_design_tools_add_image_2).performClick();
        assertEquals("You can add up to 9 photos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pickReplacesEditedPhoto() throws Exception {
        open();
        add(photo("red", 400, 100, Color.RED));
        // Tapping the preview makes this item the one being edited, held in editHolder.
        tap(activity.findViewById(R.id.item_design_preview));
        DesignAdapter.ViewHolder holder = field("editHolder");
        // Asked for storage first, the replace still picks one photo once it is granted.
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(activity.getApplication()).denyPermissions(asked);
        // With storage denied, the replace button asks for permission instead of opening the
        // picker.
        tap(holder.primaryButton);
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity.getApplication()).grantPermissions(asked);
        // The grant answers that request under the same code 101.
        activity.onRequestPermissionsResult(101, asked, new int[]{0, 0});
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // One picker per tap.
        assertNull(shadowOf(activity).getNextStartedActivity());
        String blue = photo("blue", 400, 100, Color.BLUE);
        // Only one row exists, so tapping position 0 picks the blue photo.
        PhotoPickerActivity picker = pick(intent, new String[]{blue}, 0);
        // A single-photo pick ends on the tap, without pressing done.
        assertTrue(picker.isFinishing());
        back(intent, picker);
        // Slot 0 now holds the blue path, and its info is cleared.
        ContentBean bean = this.<ArrayList<ContentBean>>field("contents").get(0);
        assertEquals(blue, bean.imagePath);
        assertNull(bean.info);
        // Glide decodes RGB_565.
        assertEquals(255, Color.blue(((BitmapDrawable) holder.photoView.getDrawable()).getBitmap().getPixel(20, 20)), 8);
    }
}
