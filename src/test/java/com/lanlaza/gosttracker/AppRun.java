package com.lanlaza.gosttracker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.lanlaza.gosttracker.act.actMaps;
import com.lanlaza.gosttracker.server.TrackingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its user does: the stand-in server on the port of params.properties, the app
 * from its launcher intent, taps on its views, and Robolectric's clock for the waits.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    protected TrackingServer server;

    @Before
    public void startServer() throws Exception {
        server = new TrackingServer(TrackingServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected Activity startApp() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** Types the credentials, taps Login and waits for the answer. */
    protected Activity typeAndLogin(Activity login, String user, String password, boolean save) {
        ((TextView) login.findViewById(R.id.txtlogin)).setText(user);
        ((TextView) login.findViewById(R.id.txtpass)).setText(password);
        ((CheckBox) login.findViewById(R.id.chkSave)).setChecked(save);
        Dialog before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> login.isFinishing() || ShadowDialog.getLatestDialog() != before);
        return login;
    }

    /** A real login from the app's start, then the map screen that it opens. */
    protected actMaps loginToMap(String user, String password) throws Exception {
        Activity login = typeAndLogin(startApp(), user, password, false);
        Intent next = shadowOf(login).getNextStartedActivity();
        actMaps maps = Robolectric.buildActivity(actMaps.class, next).setup().get();
        idle(Duration.ofSeconds(1));
        return maps;
    }

    protected static GoogleMap map(Activity maps) {
        return ((MapFragment) maps.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** Lets the main thread run while answers come back over the network. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Screen frames for half a second: drawn passes move the drawer's animation on. */
    protected static void frames(Activity activity) {
        android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            idle(Duration.ofMillis(17));
            activity.getWindow().getDecorView().draw(new android.graphics.Canvas(screen));
        }
    }

    protected static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.txtTitleDialog)).getText() + ": "
                + ((TextView) dialog.findViewById(R.id.txtMsgDialog)).getText();
    }

    /** Waits for a new message dialog (not the progress one) after the given one, and returns it. */
    protected static Dialog nextDialog(Dialog previous) {
        waitFor(() -> shownDialog() != null && shownDialog() != previous
                && shownDialog().findViewById(R.id.txtTitleDialog) != null);
        return shownDialog();
    }

    /** Taps the button, answers Yes to its question and returns the dialog that the request ends in. */
    protected static Dialog confirm(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        Dialog question = shownDialog();
        tap(question, R.id.btnOk);
        return nextDialog(question);
    }

    protected static void tap(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        idle(Duration.ofMillis(100));
    }
}
