package com.rensator.android.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.call.DeferredAction;

/**
 * Holds a call window's video. The children are padded evenly so that the area left inside them
 * has the video's aspect ratio and is centred, like MaxSizeLayout does for a maximum size. An
 * aspect of 0 means none is set yet and the children keep no padding.
 */
public final class ForcedAspectLayout extends RelativeLayout {

    public float aspect;
    public int contentWidth;
    public int contentHeight;

    public ForcedAspectLayout(Context context) {
        super(context);
    }

    public ForcedAspectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * aspect is width divided by height, for example 1.777 for a 1280x720 frame.
     */
    public void setChildrenAspect(float aspect) {
        if (this.aspect == aspect) {
            return;
        }
        this.aspect = aspect;
        applyAspect();
    }

    public final void applyAspect() {
        if (getChildCount() == 0 || this.aspect <= 0f || this.contentWidth < 1 || this.contentHeight < 1) {
            return;
        }

        int paddingX = 0;
        int paddingY = 0;
        // A wider area than the video pads left and right, a taller one top and bottom. For
        // example, 1000x1000 with aspect 2 gives 250 on top and bottom.
        if ((float) this.contentWidth / (float) this.contentHeight > this.aspect) {
            paddingX = (int) ((this.contentWidth - this.contentHeight * this.aspect) / 2f);
        } else {
            paddingY = (int) ((this.contentHeight - this.contentWidth / this.aspect) / 2f);
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null) {
                child.setPadding(paddingX, paddingY, paddingX, paddingY);
                child.requestLayout();
            }
        }

        // The same padding is applied again after the current layout pass.
        postDelayed(new DeferredAction(paddingX, paddingY, 0, this), 1);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.contentWidth = w - getPaddingLeft() - getPaddingRight();
        this.contentHeight = h - getPaddingTop() - getPaddingBottom();
        applyAspect();
    }
}
