/*
 * Draws its image through a matrix of uniform scale plus offset, clamped so the image always fills
 * the view. When the state is marked dirty and both photo and size are known, tryApply sets scale
 * and offset from a pending PhotoInfo or from a centred cover fit. Touch events then pan and zoom,
 * and getInfo reads the state back relative to the cover scale. To restore a state, call
 * setRestoreInfo then applyRestoreInfo, or call setRestoreInfo before the image is set.
 */
package com.evrarel.lonpic.custom.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a photo that always covers the view: one finger pans, two fingers zoom. A fit or a restored
 * pan and zoom set before the photo arrives is applied when it does.
 */
public class PhotoView extends ImageView {
    private final Matrix matrix = new Matrix();
    /**
     * scale is view pixels per image pixel, and tx and ty place the image's top-left corner. The
     * focus fields hold the last pointer midpoint and spacing.
     */
    private float scale, tx, ty, focusX, focusY, focusSpan;
    private PhotoInfo pending;
    /**
     * dirty makes the next tryApply reset from pending or from a fit. active is set on the first
     * finger down and cleared by endEdit; moves are ignored without it.
     */
    private boolean dirty, active;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void resetState() {
        // Dropping pending makes the reset a centred fit rather than a restore.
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
        float cover = cover();
        // E.g. cover 0.25 and scale 0.5 give 2. Before the image and size are known, the scale is
        // reported as 1.
        return new PhotoInfo(cover > 0 ? scale / cover : 1, tx, ty);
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
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null) dirty = true;
        tryApply();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        tryApply();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Falls through so that the first finger also sets the anchor.
                active = true;
            case MotionEvent.ACTION_POINTER_DOWN:
                anchor(ev, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Anchoring on the remaining pointers stops the next move from jumping when a
                // finger lifts.
                anchor(ev, ev.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!active || cover() <= 0) break;
                float lastX = focusX, lastY = focusY, lastSpan = focusSpan;
                anchor(ev, -1);
                if (lastSpan > 0 && focusSpan > 0) {
                    // Zoom happens about the view centre, not about the fingers. E.g. a span going
                    // from 200 to 300 at scale 0.5 gives 0.75, ratio 1.5; with the centre at 500,
                    // a tx of -250 becomes -625 before clamping.
                    float newScale = Math.max(cover(), scale * focusSpan / lastSpan), ratio = newScale / scale;
                    float centerX = getWidth() / 2f, centerY = getHeight() / 2f;
                    tx = centerX - (centerX - tx) * ratio;
                    ty = centerY - (centerY - ty) * ratio;
                    scale = newScale;
                }
                // The pan follows the shift of the midpoint. With one finger the span is 0, so
                // only this step runs.
                tx += focusX - lastX;
                ty += focusY - lastY;
                apply();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endEdit();
        }
        return true;
    }

    // Midpoint and distance of the first two pointers except skip.
    private void anchor(MotionEvent ev, int skip) {
        // skip -1 uses pointers 0 and 1, skip 0 uses 1 and 2, skip 1 uses 0 and 2, and any other
        // skip uses 0 and 1.
        int count = ev.getPointerCount(), first = skip == 0 ? 1 : 0, second = skip == 0 || skip == 1 ? 2 : 1;
        if (first >= count) return;
        focusX = ev.getX(first);
        focusY = ev.getY(first);
        focusSpan = 0;
        if (second < count) {
            focusSpan = (float) Math.hypot(ev.getX(second) - focusX, ev.getY(second) - focusY);
            focusX = (focusX + ev.getX(second)) / 2;
            focusY = (focusY + ev.getY(second)) / 2;
        }
    }

    private float cover() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() <= 0 || getHeight() <= 0) return 0;
        int width = drawable.getIntrinsicWidth(), height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) return 0;
        // The larger ratio makes the image cover both sides of the view. A result of 0 means the
        // image or the size is not ready yet.
        return Math.max((float) getWidth() / width, (float) getHeight() / height);
    }

    private void tryApply() {
        float cover = cover();
        if (cover <= 0) return;
        if (dirty) {
            dirty = false;
            PhotoInfo info = pending;
            Drawable drawable = getDrawable();
            // E.g. for a view of 1000 by 750 and an image of 4000 by 2000, cover is 0.375 and the
            // image is drawn 1500 by 750. tx -250 and ty 0 then centre it.
            scale = info != null ? cover * info.scale : cover;
            tx = info != null ? info.x : (getWidth() - drawable.getIntrinsicWidth() * cover) / 2;
            ty = info != null ? info.y : (getHeight() - drawable.getIntrinsicHeight() * cover) / 2;
        }
        apply();
    }

    // Clamps so the image covers the view.
    private void apply() {
        Drawable drawable = getDrawable();
        scale = Math.max(scale, cover());
        float width = drawable.getIntrinsicWidth() * scale, height = drawable.getIntrinsicHeight() * scale;
        // Keeps the offset between the view size minus the drawn size and 0. E.g. a 1000 px wide
        // view with 1500 px drawn allows -500 to 0, so no edge of the view is left uncovered.
        tx = Math.min(0, Math.max(getWidth() - width, tx));
        ty = Math.min(0, Math.max(getHeight() - height, ty));
        matrix.setScale(scale, scale);
        matrix.postTranslate(tx, ty);
        setImageMatrix(matrix);
    }
}
