/*
 * Drives the editor's tool panel with three solid-colour photos. It checks deleting thumbnails,
 * drag-reordering them, switching borders and templates, and the back button. Each test reads the
 * workspace list's view holders and samples preview pixels to find which photo sits at each
 * position. It then compares that with the activity's contents list.
 */
package com.evrarel.lonpic;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.evrarel.lonpic.adapter.ContentListAdapter;
import com.evrarel.lonpic.adapter.DesignAdapter;
import com.evrarel.lonpic.bean.Border;
import com.evrarel.lonpic.bean.ContentBean;
import com.evrarel.lonpic.util.CommonUtils;
import com.longphoto.texxt.compress.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ToolsTest extends EditorTest {

    /**
     * Path of the middle photo, kept so the drag test can check it moved to index 0.
     */
    private String green;

    private RecyclerView list(int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    private DesignAdapter.ViewHolder holder(int position) {
        return (DesignAdapter.ViewHolder) list(R.id.activity_design_workspace).findViewHolderForAdapterPosition(position);
    }

    /**
     * The photos are single colours, so one pixel near the corner tells which photo a workspace
     * row shows.
     */
    private int colour(int position) {
        return ((BitmapDrawable) holder(position).previewImage.getDrawable()).getBitmap().getPixel(5, 5);
    }

    /**
     * Adds red, green and blue in that order, so positions 0, 1 and 2 hold those colours.
     */
    private void openThree() throws Exception {
        open();
        green = photo("green", 400, 100, Color.GREEN);
        add(photo("red", 400, 100, Color.RED), green, photo("blue", 400, 100, Color.BLUE));
    }

    @Test
    public void deletingTheSelectedPhotoSelectsTheOneBefore() throws Exception {
        openThree();
        RecyclerView tools = list(R.id.activity_design_tools_list);
        ContentListAdapter adapter = (ContentListAdapter) tools.getAdapter();
        tap(tools.getChildAt(1));
        assertEquals(1, adapter.getSelectedPosition());
        // Deleting the selected green photo leaves red and blue. Position 1 of the workspace must
        // now show blue, within a channel tolerance of 30.
        tap(tools.getChildAt(1).findViewById(R.id.item_content_list_delete));
        ArrayList<ContentBean> contents = field("contents");
        assertEquals(2, contents.size());
        assertEquals(2, list(R.id.activity_design_workspace).getChildCount());
        assertEquals(255, Color.blue(colour(1)), 30);
        assertEquals(0, adapter.getSelectedPosition());
        // Two deletes at position 0 remove red and then blue, emptying the list so the empty tip
        // returns.
        tap(tools.getChildAt(0).findViewById(R.id.item_content_list_delete));
        tap(tools.getChildAt(0).findViewById(R.id.item_content_list_delete));
        assertTrue(activity.findViewById(R.id.activity_design_null_tip_layout).isShown());
    }

    @Test
    public void draggingTheFirstThumbnailPastTheSecondSwapsThem() throws Exception {
        openThree();
        RecyclerView tools = list(R.id.activity_design_tools_list);
        Rect rect = CommonUtils.getViewRect(tools.getChildAt(0));
        int x = rect.centerX(), y = rect.centerY();
        // A long press, then 100 px to the right.
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Holding for 600 ms lets the platform's long-press timeout pass, which starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Ten 10 px moves, each followed by idling, deliver the 100 px drag in steps the list can
        // follow.
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x + 10 * i, y);
            idle();
        }
        touch(MotionEvent.ACTION_UP, x + 100, y);
        idle();
        ArrayList<ContentBean> contents = field("contents");
        assertEquals(green, contents.get(0).imagePath);
        assertEquals(255, Color.green(colour(0)), 30);
        // After the swap the order is green, red, blue. The selection sits at index 1, where the
        // dragged red photo now is.
        assertEquals(1, ((ContentListAdapter) tools.getAdapter()).getSelectedPosition());
    }

    @Test
    public void aBorderOrTemplateTapRedrawsTheWorkspace() throws Exception {
        openThree();
        // Moving one step right opens the border tools. The default template offers three borders.
        tap(activity.findViewById(R.id.activity_design_navigation_right));
        RecyclerView borders = list(R.id.activity_design_tools_border_list);
        assertEquals(3, borders.getAdapter().getItemCount());
        tap(borders.getChildAt(1));
        Border border = field("border");
        assertEquals("below_cream", border.name);
        assertEquals(border.color, ((ColorDrawable) holder(0).itemView.getBackground()).getColor());
        RecyclerView.Adapter workspace = list(R.id.activity_design_workspace).getAdapter();

        activity.findViewById(R.id.item_navigation_template_template).performClick();
        idle();
        // The other template offers two borders. Index 1 of that list is over_none.
        assertEquals(2, borders.getAdapter().getItemCount());
        tap(borders.getChildAt(1));
        border = field("border");
        assertEquals("over_none", border.name);
        // Changing template replaces the workspace adapter instead of reusing it.
        assertNotSame(workspace, list(R.id.activity_design_workspace).getAdapter());
        // In this layout the photo and its description share one parent view.
        assertSame(holder(0).previewImage.getParent(), holder(0).descEdit.getParent());
    }

    @Test
    public void backReturnsToArrangingAndThenAsksBeforeLeaving() throws Exception {
        open();
        add(photo("red", 400, 100, Color.RED));
        tap(activity.findViewById(R.id.activity_design_navigation_right));
        tap(activity.findViewById(R.id.activity_design_navigation_left));
        // The first back press returns from the border step to step 0, the arranging step.
        assertEquals(0, (int) field("currentStep"));
        assertTrue(activity.findViewById(R.id.activity_design_tools_edit_layout).isShown());
        // Back at step 0 asks for confirmation, and only the positive button finishes the
        // activity.
        tap(activity.findViewById(R.id.activity_design_navigation_left));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
