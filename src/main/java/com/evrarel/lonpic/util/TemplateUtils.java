/*
 * Builds a fixed catalogue of templates and their borders once, when the class loads. It serves
 * that catalogue as a list in insertion order and as a map by name. Both getters return the shared
 * static collections themselves, so any change a caller makes is seen everywhere. createContents
 * turns the picked photos into content items.
 */
package com.evrarel.lonpic.util;

import com.evrarel.lonpic.bean.Border;
import com.evrarel.lonpic.bean.ContentBean;
import com.evrarel.lonpic.bean.PhotoBean;
import com.evrarel.lonpic.bean.Template;
import com.longphoto.texxt.compress.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TemplateUtils {

    private static final ArrayList<Template> templates = new ArrayList<>();
    private static final HashMap<String, Template> templateMap = new HashMap<>();

    static {
        //文字在照片下方
        add(new Template("template_below_words", R.string.template_below_words),
                "below_white", 0xFFFFFFFF, 8, "below_cream", 0xFFF5E6C8, 12, "below_blue", 0xFFD6E9F8, 16);
        //文字覆盖在照片底部
        add(new Template("template_over_words", R.string.template_over_words),
                "over_none", 0xFFFFFFFF, 0, "over_white", 0xFFFFFFFF, 8, "over_black", 0xFF222222, 8);
    }

    /**
     * borders: name, color, padding in turn.
     */
    private static void add(Template template, Object... borders) {
        // Steps three values at a time. A length that is not a multiple of three throws
        // ArrayIndexOutOfBoundsException, and a wrong type in a slot throws ClassCastException,
        // both during class loading.
        for (int i = 0; i < borders.length; i += 3)
            template.borders.add(new Border((String) borders[i], template.name, (Integer) borders[i + 1], (Integer) borders[i + 2]));
        templates.add(template);
        // A repeated name would replace the map entry but keep both templates in the list.
        templateMap.put(template.name, template);
    }

    public static ArrayList<Template> getTemplateList() {
        return templates;
    }

    public static HashMap<String, Template> getTemplateMap() {
        return templateMap;
    }

    /**
     * Builds one ContentBean from each photo's data, in photo order; an empty list gives an empty
     * result.
     */
    public static ArrayList<ContentBean> createContents(Border border, ArrayList<PhotoBean> photos) {
        ArrayList<ContentBean> contents = new ArrayList<>();
        for (PhotoBean photo : photos)
            contents.add(new ContentBean(photo.data));
        return contents;
    }
}
