/*
 * A TextView laid out and drawn a quarter turn round, so a line of text reads vertically.
 * Measuring swaps the width and height reported to the parent, and setFrame swaps them back so the
 * text lays out horizontally inside. Then draw rotates the canvas to fit that horizontal text into
 * the tall slot.
 */
package com.dorrilia.dicestats;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class    TRotate extends TextView {

    /**
     * Set when bottom gravity was given; that gravity becomes top, and the text is turned
     * clockwise to read top to bottom, otherwise counterclockwise to read bottom to top.
     */
    final boolean topDown;

    public TRotate(Context context) {
        super(context);
        int g = getGravity();
        if (Gravity.isVertical(g) && (g&Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((g&Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            topDown = true;
        } else {
            topDown = false;
        }
    }

    public TRotate(Context context, AttributeSet attrs) {
        super(context, attrs);
        int g = getGravity();
        if (Gravity.isVertical(g) && (g&Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((g&Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            topDown = true;
        } else {
            topDown = false;
        }
    }

    public TRotate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int g = getGravity();
        if (Gravity.isVertical(g) && (g&Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((g&Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            topDown = true;
        } else {
            topDown = false;
        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // E.g. text 120 px long and 20 px tall is reported to the parent as 20 wide and 120 tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        return super.setFrame(l, t, l+(b-t), t+(r-l));
    }

    @Override
    public void draw(Canvas canvas) {
        if (topDown) {
            canvas.translate(getHeight(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getWidth());
            canvas.rotate(-90);
        }

        canvas.clipRect(0, 0, getWidth(), getHeight(), Region.Op.REPLACE);

        super.draw(canvas);

    }
}
