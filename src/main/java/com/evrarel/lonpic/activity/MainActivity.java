/*
 * Starts the editor with the first template's first border as the "param_border" extra, then
 * finishes, so leaving the editor does not come back to this screen.
 */
package com.evrarel.lonpic.activity;

import android.content.Intent;
import android.os.Bundle;

import com.evrarel.lonpic.basic.BaseActivity;
import com.evrarel.lonpic.util.TemplateUtils;

/**
 * The launcher: opens the editor in the first border of the first template.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, DesignActivity.class);
        intent.putExtra("param_border", TemplateUtils.getTemplateList().get(0).borders.get(0));
        startActivity(intent);
        finish();
    }
}
