package com.lannovel.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The live view's video surface. Once updateVideoDimens has given it a size, it measures itself to
 * that size instead of to its layout parameters.
 */
public class CLSCustomTextureView extends TextureView {

    private int videoHeight = 0;
    private int videoWidth = 0;

    public CLSCustomTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Height comes first, then width, as the live view passes them.
     */
    public void updateVideoDimens(int height, int width) {
        this.videoHeight = height;
        this.videoWidth = width;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoHeight > 0 && videoWidth > 0) {
            setMeasuredDimension(videoWidth, videoHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
