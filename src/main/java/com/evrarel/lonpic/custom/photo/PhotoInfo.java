/*
 * x and y are the image's top-left offset in view pixels, and scale 1 means the image just covers
 * the view.
 */
package com.evrarel.lonpic.custom.photo;

/** Pan and zoom of a photo: scale is a multiple of the cover scale. */
public class PhotoInfo {
    public float scale, x, y;

    public PhotoInfo(float scale, float x, float y) {
        this.scale = scale;
        this.x = x;
        this.y = y;
    }
}
