/*
 * Serializable so a border can travel as an intent extra. BorderAdapter matches borders by name,
 * and DesignAdapter picks the item layout from templateName.
 */
package com.evrarel.lonpic.bean;

import java.io.Serializable;

public class Border implements Serializable {
    public String name;
    public String templateName;
    //背景色
    public int color;
    //内边距(dp)
    public int padding;

    public Border(String name, String templateName, int color, int padding) {
        this.name = name;
        this.templateName = templateName;
        this.color = color;
        this.padding = padding;
    }
}
