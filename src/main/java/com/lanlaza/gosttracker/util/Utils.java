package com.lanlaza.gosttracker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * View, bitmap and text helpers for the screens. Times are the text the server sends with a
 * position (Status.time, as 2026-12-17T14:05:00).
 */
public class Utils {

    public static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Width of the navigation drawer (ScrimInsetsFrameLayout in activity_maps2), in dp.
     */
    private static final int DRAWER_WIDTH_DP = 280;

    /**
     * Draws the view into a new bitmap. A view that has not been laid out yet (as in onCreate) is
     * measured and laid out first, as wide as the screen.
     */
    public static Bitmap getBitmapFromView(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            DisplayMetrics metrics = view.getResources().getDisplayMetrics();
            view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static int getPixelsFromDp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The left part of the bitmap that the navigation drawer covers, full height.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, Context context) {
        int width = Math.min(bitmap.getWidth(), getPixelsFromDp(context, DRAWER_WIDTH_DP));
        return Bitmap.createBitmap(bitmap, 0, 0, width, bitmap.getHeight());
    }

    /**
     * "25.7617" gives "25° 45' 42.1\" N"; a negative latitude is south.
     */
    public static String latitudeString(String latitude) {
        return degreesString(latitude, "N", "S");
    }

    /**
     * "-80.1918" gives "80° 11' 30.5\" W"; a positive longitude is east.
     */
    public static String longitudeString(String longitude) {
        return degreesString(longitude, "E", "W");
    }

    private static String degreesString(String decimal, String positive, String negative) {
        double value = Double.parseDouble(decimal);
        double abs = Math.abs(value);
        int degrees = (int) abs;
        double minutesFull = (abs - degrees) * 60;
        int minutes = (int) minutesFull;
        double seconds = (minutesFull - minutes) * 60;
        return String.format(Locale.US, "%d° %d' %.1f\" %s", degrees, minutes, seconds,
                value < 0 ? negative : positive);
    }

    public static String getMonthName(String time) {
        return formatTime(time, "MMM");
    }

    public static String getDay(String time) {
        return formatTime(time, "dd");
    }

    public static String getHoursAndMinutes(String time) {
        return formatTime(time, "HH:mm");
    }

    /**
     * Text that is no server time is returned as it is.
     */
    private static String formatTime(String time, String pattern) {
        try {
            Date date = new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time);
            return new SimpleDateFormat(pattern, Locale.US).format(date);
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * Milliseconds as minutes and seconds: 300000 gives "05:00".
     */
    public static String convertSecondsToMmSs(long milliseconds) {
        long seconds = milliseconds / Configuration.TIEMPOSEG;
        return String.format(Locale.US, "%02d:%02d", seconds / Configuration.TIEMPOMIN, seconds % Configuration.TIEMPOMIN);
    }

    public static String strJoin(String[] parts, String separator) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                joined.append(separator);
            }
            joined.append(parts[i]);
        }
        return joined.toString();
    }
}
