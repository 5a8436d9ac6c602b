package com.lanlaza.gosttracker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/**
 * Blurred copies of snapshots, for the backgrounds of the login form, the drawer and the panels.
 * A box blur in plain Java: a horizontal pass, then a vertical pass.
 */
public class BlurEffect {

    private static final int RADIUS = 8;

    /**
     * A blurred copy of the bitmap, at its own size.
     */
    public static Bitmap blur_bitmap(Context context, Bitmap bitmap, View view) {
        return blur(bitmap.copy(Bitmap.Config.ARGB_8888, true));
    }

    /**
     * A blurred copy scaled to the view that shows it (the drawer or the details panel), so that
     * it fills it; a view without a size yet keeps the bitmap's.
     */
    public static Bitmap blur_bitmap_nav(Context context, Bitmap bitmap, View view) {
        Bitmap copy = view.getWidth() > 0 && view.getHeight() > 0
                ? Bitmap.createScaledBitmap(bitmap, view.getWidth(), view.getHeight(), true)
                : bitmap;
        return blur(copy.copy(Bitmap.Config.ARGB_8888, true));
    }

    private static Bitmap blur(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] pass = new int[pixels.length];
        boxBlur(pixels, pass, width, height, 1, width);
        boxBlur(pass, pixels, height, width, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages each pixel with its RADIUS neighbours on both sides along one direction: lines of
     * length pixels, step apart within a line, lineStep apart between lines.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int c = in[start + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    count++;
                }
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
