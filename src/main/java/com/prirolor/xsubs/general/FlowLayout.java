/*
 * Places children in rows: each visible child goes to the right of the one before, and a child
 * that would pass the right edge starts a new row below the tallest child of the current one.
 * onMeasure and onLayout apply the same wrap rule, so the laid-out rows match the measured size
 * only while the two stay in step.
 */
package com.prirolor.xsubs.general;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out from left to right, starting a new row when the next child does not fit
 * in the width that is left.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int width_measure_spec, int height_measure_spec) {
        int width_mode = MeasureSpec.getMode(width_measure_spec);
        // UNSPECIFIED gives no width limit, so every child then shares one row.
        int max_width = width_mode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(width_measure_spec) - getPaddingLeft() - getPaddingRight();
        int x = 0, row_height = 0, height = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, width_measure_spec, height_measure_spec);
            // x > 0 means a row's first child never wraps, so a child wider than max_width sits
            // alone on its row. With max_width 100 and widths 60, 50, 30, the 50 wraps (110 >
            // 100), the 30 joins it, and the width is 80.
            if (x > 0 && x + child.getMeasuredWidth() > max_width) {
                height += row_height;
                x = 0;
                row_height = 0;
            }
            x += child.getMeasuredWidth();
            width = Math.max(width, x);
            row_height = Math.max(row_height, child.getMeasuredHeight());
        }
        height += row_height + getPaddingTop() + getPaddingBottom();
        width += getPaddingLeft() + getPaddingRight();
        // resolveSize keeps an EXACTLY size as given and caps the wanted size at an AT_MOST limit.
        setMeasuredDimension(resolveSize(width, width_measure_spec), resolveSize(height, height_measure_spec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int max_x = right - left - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), row_height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int width = child.getMeasuredWidth();
            // Same rule as onMeasure, offset by the left padding.
            if (x > getPaddingLeft() && x + width > max_x) {
                x = getPaddingLeft();
                y += row_height;
                row_height = 0;
            }
            child.layout(x, y, x + width, y + child.getMeasuredHeight());
            x += width;
            row_height = Math.max(row_height, child.getMeasuredHeight());
        }
    }
}
