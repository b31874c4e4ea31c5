/*
 * Exercises the editor workspace list. It checks that each photo row takes the photo's aspect
 * ratio and that a pinch and drag on the editing view is stored as scale and offset. It also
 * checks that leaving edit mode swaps in a snapshot bitmap. For text, it verifies that typed
 * descriptions are saved, that empty boxes are styled differently, and that empty boxes are hidden
 * in the preview list.
 */
package com.evrarel.lonpic;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.evrarel.lonpic.adapter.DesignAdapter;
import com.evrarel.lonpic.bean.ContentBean;
import com.longphoto.texxt.compress.R;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class WorkspaceTest extends EditorTest {

    private DesignAdapter.ViewHolder holder(int list, int position) {
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(list);
        return (DesignAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void aZoomedAndDraggedPhotoKeepsItsPanAsASnapshot() throws Exception {
        open();
        add(photo("wide", 800, 400, Color.RED), photo("tall", 300, 600, Color.BLUE));
        DesignAdapter.ViewHolder holder = holder(R.id.activity_design_workspace, 0);
        // The frame is as wide as the list and has the photo's aspect ratio.
        assertEquals(holder.previewImage.getWidth() / 2, holder.previewImage.getHeight(), 2);
        // The second row is given a drawable as well, not only the first.
        assertNotNull(holder(R.id.activity_design_workspace, 1).previewImage.getDrawable());

        // Tapping a preview enters edit mode: the zoomable photo view is filled and its two
        // buttons appear.
        tap(holder.previewImage);
        assertNotNull(holder.photoView.getDrawable());
        assertTrue(holder.primaryButton.isShown() && holder.secondaryButton.isShown());
        // Two fingers spread to twice their distance, then one finger drags right.
        touch(MotionEvent.ACTION_DOWN, 130, 110);
        // The pointer index is packed into the action's upper bits. Fingers at x 130 and 190 are
        // 60 px apart, centred on 160.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 130, 110, 190, 110);
        // Moving to 100 and 220 makes them 120 px apart around the same centre, doubling the
        // scale.
        touch(MotionEvent.ACTION_MOVE, 100, 110, 220, 110);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 110, 220, 110);
        // With one finger left, moving from 100 to 150 is the 50 px pan.
        touch(MotionEvent.ACTION_MOVE, 150, 110);
        touch(MotionEvent.ACTION_UP, 150, 110);

        // Switching to the page view ends editing. The edit holder is cleared, the photo view is
        // hidden, and the preview shows the stored read-only bitmap.
        tap(activity.findViewById(R.id.activity_design_navigation_page));
        ArrayList<ContentBean> contents = field("contents");
        assertNull(field("editHolder"));
        assertEquals(View.GONE, holder.photoView.getVisibility());
        assertSame(contents.get(0).readOnlyImage, ((BitmapDrawable) holder.previewImage.getDrawable()).getBitmap());
        assertEquals(2, contents.get(0).info.scale, 0.05);
        // Zoomed about the centre the left edge is at -152; the drag moved it 50 px right.
        assertEquals(-102, contents.get(0).info.x, 2);
    }

    @Test
    public void typedTextIsKeptAndThePreviewHidesEmptyBoxes() throws Exception {
        open();
        add(photo("first", 400, 100, Color.RED), photo("second", 400, 100, Color.GREEN));
        DesignAdapter.ViewHolder holder = holder(R.id.activity_design_workspace, 1);
        // Tapping the description box must give it focus before text is typed into it.
        tap(holder.descEdit);
        assertTrue(holder.descEdit.isFocused());
        holder.descEdit.setText("By the sea");

        // Leaving for the page view copies the typed text into the bean and makes the box
        // unfocusable. Only the box holding text gets a ColorDrawable background.
        tap(activity.findViewById(R.id.activity_design_navigation_page));
        ArrayList<ContentBean> contents = field("contents");
        assertEquals("By the sea", contents.get(1).descText);
        assertFalse(holder.descEdit.isFocusable());
        assertTrue(holder.descEdit.getBackground() instanceof ColorDrawable);
        assertFalse(holder(R.id.activity_design_workspace, 0).descEdit.getBackground() instanceof ColorDrawable);

        // Two steps right reach the preview list, where the empty description in row 0 is gone and
        // row 1 shows the saved text.
        activity.findViewById(R.id.activity_design_navigation_right).performClick();
        activity.findViewById(R.id.activity_design_navigation_right).performClick();
        idle();
        assertTrue(activity.findViewById(R.id.activity_design_preview).isShown());
        assertEquals(View.GONE, holder(R.id.activity_design_preview, 0).descEdit.getVisibility());
        assertEquals("By the sea", holder(R.id.activity_design_preview, 1).descEdit.getText().toString());
    }
}
