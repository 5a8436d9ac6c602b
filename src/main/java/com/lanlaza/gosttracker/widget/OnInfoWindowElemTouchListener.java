package com.lanlaza.gosttracker.widget;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a button inside an info window. While the button is held it shows the
 * pressed drawable (the marker's window is shown again so that the map redraws it); released on
 * the button, it calls onClickConfirmed for the marker that the window belongs to.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {
    private static final long CONFIRM_DELAY_MS = 150;

    private final View view;
    private final Drawable bgDrawableNormal;
    private final Drawable bgDrawablePressed;
    private final Handler handler = new Handler();
    private Marker marker;
    private boolean pressed = false;

    private final Runnable confirmClickRunnable = new Runnable() {
        public void run() {
            if (endPress()) {
                onClickConfirmed(view, marker);
            }
        }
    };

    public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
        this.view = view;
        this.bgDrawableNormal = bgDrawableNormal;
        this.bgDrawablePressed = bgDrawablePressed;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean onButton = event.getX() >= 0 && event.getX() <= view.getWidth()
                && event.getY() >= 0 && event.getY() <= view.getHeight();
        if (!onButton) {
            endPress();
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startPress();
                break;
            case MotionEvent.ACTION_UP:
                // Confirmed a moment later, so that the pressed state is seen.
                handler.postDelayed(confirmClickRunnable, CONFIRM_DELAY_MS);
                break;
            case MotionEvent.ACTION_CANCEL:
                endPress();
                break;
        }
        return false;
    }

    private void startPress() {
        if (!pressed) {
            pressed = true;
            handler.removeCallbacks(confirmClickRunnable);
            view.setBackground(bgDrawablePressed);
            if (marker != null) {
                marker.showInfoWindow();
            }
        }
    }

    private boolean endPress() {
        if (!pressed) {
            return false;
        }
        pressed = false;
        handler.removeCallbacks(confirmClickRunnable);
        view.setBackground(bgDrawableNormal);
        if (marker != null) {
            marker.showInfoWindow();
        }
        return true;
    }

    protected abstract void onClickConfirmed(View v, Marker marker);
}
