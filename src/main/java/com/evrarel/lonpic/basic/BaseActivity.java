/*
 * Gives every activity short toasts, either from a string resource id or from a ready string, e.g.
 * the photo picker's limit tip.
 */
package com.evrarel.lonpic.basic;

import android.app.Activity;
import android.widget.Toast;

public class BaseActivity extends Activity {

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
