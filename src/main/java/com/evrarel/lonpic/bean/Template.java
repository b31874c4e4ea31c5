/*
 * A template with a title string resource and its borders. Callers take borders.get(0) as the
 * default border, so the list must not be empty.
 */
package com.evrarel.lonpic.bean;

import java.util.ArrayList;

public class Template {
    public String name;
    public int title;
    public ArrayList<Border> borders = new ArrayList<>();

    public Template(String name, int title) {
        this.name = name;
        this.title = title;
    }
}
