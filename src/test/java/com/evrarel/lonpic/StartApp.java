/*
 * Launches MainActivity under Robolectric and builds DesignActivity from the intent it started. It
 * then forces focus and drains the main looper, which must happen before the decor view is
 * measured. Finally it draws that view into a bitmap the size of the window and saves it as a PNG.
 */
package com.evrarel.lonpic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.evrarel.lonpic.activity.DesignActivity;
import com.evrarel.lonpic.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: launches MainActivity under Robolectric, follows it to DesignActivity and
 * writes a screenshot to target/screen.png. Run with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() drives the activity through create, start and resume, so any activity it
        // launches on start-up has already been recorded by its shadow.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reusing the recorded intent gives DesignActivity the same extras a real launch would.
        DesignActivity design = Robolectric.buildActivity(DesignActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        design.onWindowFocusChanged(true);
        // Running queued main-thread work lets layout finish; a zero width or height would make
        // createBitmap throw.
        shadowOf(Looper.getMainLooper()).idle();
        View root = design.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/screen.png");
    }
}
