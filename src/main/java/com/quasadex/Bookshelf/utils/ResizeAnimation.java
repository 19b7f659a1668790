package com.quasadex.Bookshelf.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class  ResizeAnimation extends Animation {
    final int addedHeight;
    int startHeight;
    View view;

    /**
     * addedHeight is added to startHeight, so start 100 with added 50 ends
     * at 150.
     */
    public ResizeAnimation(View view, int addedHeight, int startHeight) {
        this.view = view;
        this.addedHeight = addedHeight;
        this.startHeight = startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // At interpolatedTime 0.5 with start 100 and added 50, this gives 125. The cast truncates
        // toward zero.
        int newHeight = (int) (startHeight + addedHeight * interpolatedTime);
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
