package com.quasadex.Bookshelf.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class  ResizeAnimation extends Animation {
    final int targetHeight;
    int startHeight;
    View view;

    /**
     * targetHeight is added to startHeight rather than reached, so start 100 with target 50 ends
     * at 150.
     */
    public ResizeAnimation(View view, int targetHeight, int startHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
        this.startHeight = startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // At interpolatedTime 0.5 with start 100 and target 50, this gives 125. The cast truncates
        // toward zero.
        int newHeight = (int) (startHeight + targetHeight * interpolatedTime);
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
