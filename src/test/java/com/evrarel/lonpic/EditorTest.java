/*
 * Base for Robolectric tests of DesignActivity. open starts the activity from MainActivity's
 * launch intent, and add feeds photos back through a faked picker result. tap and touch send
 * synthetic touches through the activity's dispatchTouchEvent. idle must follow any step that
 * loads images or posts delayed work, because Glide finishes on its own threads. field reads
 * private DesignActivity state by reflection, so tests depend on those field names.
 */
package com.evrarel.lonpic;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evrarel.lonpic.activity.DesignActivity;
import com.evrarel.lonpic.activity.MainActivity;
import com.evrarel.lonpic.bean.PhotoBean;
import com.evrarel.lonpic.util.CommonUtils;
import com.longphoto.texxt.compress.R;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the editor as MainActivity does and drives it as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EditorTest {

    protected ActivityController<DesignActivity> controller;
    protected DesignActivity activity;

    /**
     * Writes a JPEG of one colour and returns its path.
     */
    protected static String photo(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile(name, ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    protected void open() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The intent MainActivity started during setup is reused, so DesignActivity gets the same
        // extras as in the app.
        controller = Robolectric.buildActivity(DesignActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        activity = controller.get();
        // Delivers onWindowFocusChanged(true), as a shown window would receive it.
        controller.windowFocusChanged(true);
        idle();
    }

    /**
     * Adds photos through the add button and the picker's result.
     */
    protected void add(String... paths) {
        // Permissions are granted up front so the add click starts the picker directly instead of
        // asking first.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only the first shown of the empty-screen tip and the two add buttons is clicked, so
        // exactly one picker is started whichever layout is on screen.
        for (int id : new int[]{R.id.activity_design_null_tip_layout, R.id.activity_design_tools_add_image_1, R.id.activity_design_tools_add_image_2}) {
            if (activity.findViewById(id).isShown()) {
                activity.findViewById(id).performClick();
                break;
            }
        }
        ArrayList<PhotoBean> photos = new ArrayList<>();
        for (String path : paths)
            photos.add(new PhotoBean(path));
        // The picker never runs. Its result, carrying the list under result_photo_picker, answers
        // the intent that the click started.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("result_photo_picker", photos));
        idle();
    }

    /**
     * Runs the main looper until Glide's loads from its own threads have landed.
     */
    protected static void idle() {
        // Each of the six rounds advances the looper clock by 20 ms and sleeps 20 ms of real time.
        // That gives about 120 ms for background work to post back.
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Taps the centre of a view through the activity's dispatchTouchEvent, as a finger would.
     */
    protected void tap(View view) {
        // Window coordinates are what the activity's dispatchTouchEvent expects for a top-level
        // event.
        Rect rect = CommonUtils.getViewRect(view);
        touch(MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        touch(MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());
        idle();
    }

    /**
     * Dispatches an event with one pointer per x, y pair.
     */
    protected void touch(int action, float... xy) {
        // An odd trailing value is ignored: touch(DOWN, 5, 6, 7) gives one pointer at (5, 6).
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. After the coords come metaState 0, buttonState 0,
        // x and y precision 1, deviceId 0, edgeFlags 0, source 0 and flags 0. The action is passed
        // as given, with no pointer index encoded.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @SuppressWarnings("unchecked")
    protected <T> T field(String name) throws Exception {
        // getDeclaredField finds only fields declared on DesignActivity itself, and a renamed
        // field throws NoSuchFieldException. The cast is unchecked, so a wrong T fails where the
        // caller uses the value.
        Field field = DesignActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(activity);
    }
}
