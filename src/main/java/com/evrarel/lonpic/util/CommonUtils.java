/*
 * Stateless helpers that read image bounds, convert dp to pixels and hit-test views against
 * window-coordinate touch points.
 */
package com.evrarel.lonpic.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.View;

import java.io.File;

public class CommonUtils {

    /**
     * Reads only the width and height of an image file.
     */
    public static BitmapFactory.Options decodeBounds(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds no bitmap is returned, only outWidth and outHeight; a decode
        // error sets them to -1.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return options;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The view's bounds in window coordinates, as MotionEvent.getX/getY give them to the activity.
     */
    public static Rect getViewRect(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public static boolean isPointInView(View view, int x, int y) {
        // Hidden views never match; Rect.contains counts the left and top edges but not the right
        // and bottom.
        return view.isShown() && getViewRect(view).contains(x, y);
    }
}
