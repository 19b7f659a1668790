/*
 * Draws text with an outline by rendering it twice per frame: first as a 4-pixel white stroke,
 * then in the view's own color as a normal fill on top. The original color is saved before the
 * first pass and restored for the second.
 */
package com.quasadex.Bookshelf.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class OutlineTextView extends TextView {

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int textColor = getTextColors().getDefaultColor();
        setTextColor(getResources().getColor(android.R.color.white));
        getPaint().setStrokeWidth(4);
        getPaint().setStyle(Paint.Style.STROKE);
        super.onDraw(canvas);

        setTextColor(textColor);
        getPaint().setStrokeWidth(0);
        getPaint().setStyle(Paint.Style.FILL);
        super.onDraw(canvas);
    }
}
