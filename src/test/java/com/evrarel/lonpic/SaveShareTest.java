/*
 * Drives the editor through saving and sharing, with share targets added to Robolectric's package
 * manager. save presses next n times, moves the main clock past the save delay, and idles until
 * the progress dialog closes. first reads the top entry of the share popup. The tests check the
 * written JPEG, the intent sent to the chosen target and that target's place in the next list.
 * They also check that editing state survives a parcelled save and restore.
 */
package com.evrarel.lonpic;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.evrarel.lonpic.activity.DesignActivity;
import com.evrarel.lonpic.bean.Border;
import com.evrarel.lonpic.bean.ContentBean;
import com.evrarel.lonpic.bean.ShareInfo;
import com.evrarel.lonpic.util.StorageUtils;
import com.longphoto.texxt.compress.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SaveShareTest extends EditorTest {

    private static void target(String name) throws Exception {
        ComponentName component = new ComponentName("com.share", name);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
        // The component must exist before a filter can be attached to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private void nav(boolean right) {
        activity.findViewById(right ? R.id.activity_design_navigation_right : R.id.activity_design_navigation_left).performClick();
        idle();
    }

    // Next, then the 1.5 s delay and the write on a pool thread.
    private void save(int n) throws Exception {
        // Three next presses reach the save from the first step; one is enough once the editor is
        // already on the last step.
        for (int i = 0; i < n; i++)
            nav(true);
        // 1600 ms of looper time clears the delay with 100 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // Up to 50 idle rounds, about 6 s of real time, wait for the pool thread; the loop ends as
        // soon as the dialog hides.
        for (int i = 0; i < 50 && ((Dialog) field("saveDialog")).isShowing(); i++)
            idle();
    }

    private String first() throws Exception {
        PopupWindow popup = field("sharePopup");
        assertTrue(popup.isShowing());
        // Position 0 is the first target in the popup's order, so the history ordering shows here.
        return ((ShareInfo) ((GridView) popup.getContentView()).getItemAtPosition(0)).activityName;
    }

    @Test
    public void saveWritesThePreviewAsJpeg() throws Exception {
        target("Send");
        open();
        add(photo("red", 400, 100, Color.RED), photo("blue", 400, 100, Color.BLUE));
        // A file where the folder should be: the write fails, and the user is told and can retry.
        File dir = StorageUtils.getImageDir(activity);
        // delete removes the empty folder getImageDir just made, and createNewFile puts a file in
        // its place; both must succeed.
        assertTrue(dir.delete() && dir.createNewFile());
        save(3);
        // The dialog closes on failure too.
        assertFalse(((Dialog) field("saveDialog")).isShowing());
        assertEquals(activity.getString(R.string.toast_error_save_photo), ShadowToast.getTextOfLatestToast());
        // With the file gone, the retry can create the folder again.
        assertTrue(dir.delete());
        // One next press is enough, because the editor stays on the save step after the failure.
        save(1);
        File file = field("savedFile");
        assertEquals(StorageUtils.getImageDir(activity), file.getParentFile());
        assertTrue(file.getName().endsWith(".jpg"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(file.getAbsolutePath()));
        Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
        View list = activity.findViewById(R.id.activity_design_preview);
        // The JPEG has exactly the preview view's pixel size.
        assertEquals(list.getWidth(), bmp.getWidth());
        assertEquals(list.getHeight(), bmp.getHeight());
        // Red on top, blue at the bottom.
        int top = bmp.getPixel(160, 30), bottom = bmp.getPixel(160, bmp.getHeight() - 30);
        assertTrue(Color.red(top) > 200 && Color.blue(top) < 50 && Color.blue(bottom) > 200 && Color.red(bottom) < 50);
        // With one target and no history, that target comes first.
        assertEquals("Send", first());
    }

    @Test
    public void shareSendsTheFileAndIsListedFirstAfter() throws Exception {
        target("First");
        target("Second");
        open();
        add(photo("red", 400, 100, Color.RED));
        save(3);
        GridView grid = (GridView) ((PopupWindow) field("sharePopup")).getContentView();
        // Position 1 is Second, because with an empty history the grid keeps package manager
        // order.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(new ComponentName("com.share", "Second"), sent.getComponent());
        // EXTRA_STREAM carries the file URI of the saved JPEG.
        assertEquals(Uri.fromFile((File) field("savedFile")), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        nav(false);
        // Going back from the share step hides the popup.
        assertFalse(((PopupWindow) field("sharePopup")).isShowing());
        save(1);
        // The share just made puts Second ahead of First in the reloaded list.
        assertEquals("Second", first());
        nav(true);
        // Next from the share step finishes the editor.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreationKeepsTheWork() throws Exception {
        open();
        add(photo("red", 400, 100, Color.RED), photo("blue", 400, 100, Color.BLUE));
        ArrayList<ContentBean> contents = field("contents");
        // The caption is set directly on the second item rather than typed.
        contents.get(1).descText = "By the sea";
        nav(true);
        ((ViewGroup) activity.findViewById(R.id.activity_design_tools_border_list)).getChildAt(1).performClick();
        nav(false);
        // The state goes through a Parcel, as when the process is recreated.
        Bundle state = new Bundle();
        // saveInstanceState fills the bundle through the activity's onSaveInstanceState.
        controller.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinds so that readBundle starts at the beginning.
        parcel.setDataPosition(0);
        // The test's class loader lets the app's own classes in the bundle be resolved. The
        // activity is rebuilt from the same intent.
        activity = Robolectric.buildActivity(DesignActivity.class, activity.getIntent()).setup(parcel.readBundle(getClass().getClassLoader())).get();
        // The path is read from the old list before field replaces it with the new activity's
        // list.
        String path = contents.get(1).imagePath;
        contents = field("contents");
        assertEquals(path, contents.get(1).imagePath);
        assertEquals("By the sea", contents.get(1).descText);
        assertEquals("below_cream", ((Border) field("border")).name);
    }
}
