package com.soldenix.connect;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that scales its image so that the view is always filled,
 * anchoring the image at the top-left corner and cropping what overflows.
 */
public class TopCropImageView extends ImageView {

    public TopCropImageView(final Context context) {
        super(context);
        init();
    }

    public TopCropImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopCropImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public TopCropImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        recomputeImgMatrix();
    }

    @Override
    protected boolean setFrame(final int l, final int t, final int r, final int b) {
        // Runs before the frame is set, so it reads the old width and height; onLayout recomputes
        // afterwards with the new size.
        recomputeImgMatrix();
        return super.setFrame(l, t, r, b);
    }

    private void init() {
        // The image matrix only takes effect under the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Performs calculations necessary to ensure that the container is always filled by the image.
     * Should be called any time the image or container dimensions change.
     */
    private void recomputeImgMatrix() {
        final Drawable d = this.getDrawable();
        // With no image there is nothing to scale, and the intrinsic sizes below would be
        // meaningless.
        if (d == null) {
            return;
        }

        final Matrix matrix = getImageMatrix();

        final int viewWidth = getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        final int viewHeight = getHeight() - this.getPaddingTop() - this.getPaddingBottom();
        final int drawableWidth = d.getIntrinsicWidth();
        final int drawableHeight = d.getIntrinsicHeight();

        final float scaleFactor;

        //Fit according to the smaller side
        if (drawableWidth * viewHeight > drawableHeight * viewWidth) {
            //If the drawableWidth to viewWidth ratio is bigger than the
            //drawableHeight to viewHeight ratio, then we fit based on the height
            scaleFactor = (float) viewHeight / (float) drawableHeight;
        } else {
            //Otherwise the situation is reversed, and we fit based on the width
            scaleFactor = (float) viewWidth / (float) drawableWidth;
        }

        // Only a scale is set, with no translation, so the image stays anchored at the top-left
        // corner of the content area.
        matrix.setScale(scaleFactor, scaleFactor);
        setImageMatrix(matrix);
    }
}
