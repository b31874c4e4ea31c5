package com.evrarel.lonpic.custom.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import static android.view.MotionEvent.*;

public class PhotoView extends ImageView {
    private final Matrix m = new Matrix();
    private float scale, tx, ty, fx, fy, fd;
    private PhotoInfo pending;
    private boolean dirty, active;

    public PhotoView(Context c) {
        this(c, null);
    }

    public PhotoView(Context c, AttributeSet a) {
        super(c, a);
        setScaleType(ScaleType.MATRIX);
    }

    public void resetState() {
        pending = null;
        dirty = true;
        tryApply();
    }

    public void setRestoreInfo(PhotoInfo info) {
        pending = info;
    }

    public void applyRestoreInfo() {
        dirty = true;
        tryApply();
    }

    public PhotoInfo getInfo() {
        float c = cover();
        return new PhotoInfo(c > 0 ? scale / c : 1, tx, ty);
    }

    public void endEdit() {
        active = false;
    }

    public void onActionUp() {
        endEdit();
    }

    public void releaseImage() {
        endEdit();
        setImageDrawable(null);
    }

    @Override
    public void setImageDrawable(Drawable d) {
        super.setImageDrawable(d);
        if (d != null) dirty = true;
        tryApply();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        tryApply();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case ACTION_DOWN:
                active = true;
            case ACTION_POINTER_DOWN:
                anchor(ev, -1);
                break;
            case ACTION_POINTER_UP:
                anchor(ev, ev.getActionIndex());
                break;
            case ACTION_MOVE:
                if (!active || cover() <= 0) break;
                float x = fx, y = fy, span = fd;
                anchor(ev, -1);
                if (span > 0 && fd > 0) {
                    float s = Math.max(cover(), scale * fd / span), r = s / scale;
                    float cx = getWidth() / 2f, cy = getHeight() / 2f;
                    tx = cx - (cx - tx) * r;
                    ty = cy - (cy - ty) * r;
                    scale = s;
                }
                tx += fx - x;
                ty += fy - y;
                apply();
                break;
            case ACTION_UP:
            case ACTION_CANCEL:
                endEdit();
        }
        return true;
    }

    // Midpoint and distance of the first two pointers except skip.
    private void anchor(MotionEvent ev, int skip) {
        int n = ev.getPointerCount(), a = skip == 0 ? 1 : 0, b = skip == 0 || skip == 1 ? 2 : 1;
        if (a >= n) return;
        fx = ev.getX(a);
        fy = ev.getY(a);
        fd = 0;
        if (b < n) {
            fd = (float) Math.hypot(ev.getX(b) - fx, ev.getY(b) - fy);
            fx = (fx + ev.getX(b)) / 2;
            fy = (fy + ev.getY(b)) / 2;
        }
    }

    private float cover() {
        Drawable d = getDrawable();
        if (d == null || getWidth() <= 0 || getHeight() <= 0) return 0;
        int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) return 0;
        return Math.max((float) getWidth() / dw, (float) getHeight() / dh);
    }

    private void tryApply() {
        float c = cover();
        if (c <= 0) return;
        if (dirty) {
            dirty = false;
            PhotoInfo p = pending;
            Drawable d = getDrawable();
            scale = p != null ? c * p.scale : c;
            tx = p != null ? p.x : (getWidth() - d.getIntrinsicWidth() * c) / 2;
            ty = p != null ? p.y : (getHeight() - d.getIntrinsicHeight() * c) / 2;
        }
        apply();
    }

    // Clamps so the image covers the view.
    private void apply() {
        Drawable d = getDrawable();
        scale = Math.max(scale, cover());
        float w = d.getIntrinsicWidth() * scale, h = d.getIntrinsicHeight() * scale;
        tx = Math.min(0, Math.max(getWidth() - w, tx));
        ty = Math.min(0, Math.max(getHeight() - h, ty));
        m.setScale(scale, scale);
        m.postTranslate(tx, ty);
        setImageMatrix(m);
    }
}
