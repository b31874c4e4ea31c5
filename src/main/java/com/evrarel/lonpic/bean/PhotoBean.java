/*
 * Serializable so the picker can return a list of them as an intent extra.
 */
package com.evrarel.lonpic.bean;

import java.io.Serializable;

public class PhotoBean implements Serializable {
    //MediaStore DATA 列，照片文件路径
    public String data;

    public PhotoBean(String data) {
        this.data = data;
    }
}
