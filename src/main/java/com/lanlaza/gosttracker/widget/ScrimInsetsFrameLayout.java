package com.lanlaza.gosttracker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * The frame that holds the navigation drawer's content. Where the system bars overlap it (the
 * window insets it is given), it paints a dark scrim over the drawer so that they stay readable.
 */
public class ScrimInsetsFrameLayout extends FrameLayout {
    private final Paint scrim = new Paint();
    private int insetTop, insetBottom;

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrim.setColor(Color.argb(0x44, 0, 0, 0));
        setWillNotDraw(false);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        insetTop = insets.getSystemWindowInsetTop();
        insetBottom = insets.getSystemWindowInsetBottom();
        invalidate();
        return super.onApplyWindowInsets(insets);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawRect(0, 0, getWidth(), insetTop, scrim);
        canvas.drawRect(0, getHeight() - insetBottom, getWidth(), getHeight(), scrim);
    }
}
