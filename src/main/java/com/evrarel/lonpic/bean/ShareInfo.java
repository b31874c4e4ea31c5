/*
 * Data holder for one share target: its component names, plus the label and icon to show for it.
 */
package com.evrarel.lonpic.bean;

import android.graphics.drawable.Drawable;

public class ShareInfo {
    public String packageName;
    public String activityName;
    public CharSequence label;
    public Drawable icon;
}
