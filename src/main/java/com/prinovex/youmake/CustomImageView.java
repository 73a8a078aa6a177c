/*
 * Image view whose measured size comes only from setWidth and setHeight, ignoring the parent's
 * measure specs. The double values are truncated to whole pixels when measured.
 */
package com.prinovex.youmake;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CustomImageView extends AppCompatImageView {
    private double height;
    private double width;

    private double mHeightRatio;

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public CustomImageView(Context context) {
        super(context);
    }
    /**
     * Layout is requested only when the ratio changes. The ratio is stored but never enters
     * onMeasure.
     */
    public void setHeightRatio(double ratio) {
        if (ratio != mHeightRatio) {
            mHeightRatio = ratio;
            requestLayout();
        }
    }
    /**
     * This does not request layout, so a new width takes effect only at the next measure pass.
     */
    public void setWidth(double width)
    {
        this.width = width;
    }
    public void setHeight(double height)
    {
        this.height = height;
    }
    public double getHeightRatio() {
        return mHeightRatio;
    }

    // size is always taken from the explicitly set width and height
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a width of 120.7 measures as 120. Unset sizes stay 0, giving a zero-size
        // view.
        setMeasuredDimension((int) width, (int) height);
    }

}
