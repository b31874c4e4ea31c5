/*
 * Opens the editor with no photos added and checks that the first border of the first template is
 * active and that the empty-state tip is visible.
 */
package com.evrarel.lonpic;

import com.evrarel.lonpic.bean.Border;
import com.evrarel.lonpic.util.TemplateUtils;
import com.longphoto.texxt.compress.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends EditorTest {

    @Test
    public void mainOpensTheEditorInTheDefaultBorderWithTheEmptyTip() throws Exception {
        open();
        Border border = field("border");
        // The border is compared by name, read from the activity through the inherited field
        // helper.
        assertEquals(TemplateUtils.getTemplateList().get(0).borders.get(0).name, border.name);
        assertTrue(activity.findViewById(R.id.activity_design_null_tip_layout).isShown());
    }
}
