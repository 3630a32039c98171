/*
 * A ListView that, after normal drawing, paints its divider drawable again under every attached
 * child, including the last one, across the full view width. dispatchDraw lets super draw the
 * children and then calls drawDivider once per child.
 */
package jp.quavirel.px02.stationtv.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class DividerListView extends ListView {

    @SuppressLint("NewApi")
    public DividerListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public DividerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DividerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DividerListView(Context context) {
        super(context);
    }

    @Override
    final protected void dispatchDraw(Canvas canvas) {

        // With no divider or no children there is nothing to add, so only the default drawing
        // runs.
        if (getDivider() != null && getChildCount() > 0) {
            // Children are drawn first so the extra dividers land on top of them.
            super.dispatchDraw(canvas);

            // draw a divider below every child, including the last one
            for (int i = 0, size = getChildCount(); i < size; i++) {
                View item = getChildAt(i);
                if (item != null) {
                    Rect bounds = new Rect();
                    // Left stays 0. For a child ending at y 120 with a divider height of 2, the
                    // rectangle spans y 120 to 122.
                    bounds.top = item.getBottom();
                    bounds.right = getWidth();
                    bounds.bottom = bounds.top + getDividerHeight();
                    drawDivider(canvas, bounds);
                }
            }
        } else {
            super.dispatchDraw(canvas);
        }

    }

    private final void drawDivider(Canvas canvas, Rect bounds) {
        Drawable divider = getDivider();
        // This changes the bounds of the same drawable the ListView holds as its divider.
        divider.setBounds(bounds);
        divider.draw(canvas);
    }

}
