/*
 * HOST: starts the app as a launcher would, under Robolectric (the app's host here), against the
 * tracking server stand-in, and prints what the screen shows. With a user and password it types
 * them, ticks "save" if asked, taps Login, prints the next screen, then starts the app again.
 * mvn -q test-compile exec:exec [-Dargs="captain sea123 save"]
 */
package com.lanlaza.gosttracker.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.lanlaza.gosttracker.R;
import com.lanlaza.gosttracker.server.TrackingServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) throws Exception {
        // The test below runs in Robolectric's class loader: the input goes over as a property.
        System.setProperty("start.input", String.join(" ", args).trim());
        TrackingServer server = new TrackingServer(TrackingServer.PORT);
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        boolean ok = result.wasSuccessful();
        server.stop();
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String typed = System.getProperty("start.input", "");
        String[] input = typed.isEmpty() ? new String[0] : typed.split("\\s+");
        Activity login = launch();
        if (input.length >= 2) {
            ((TextView) login.findViewById(R.id.txtlogin)).setText(input[0]);
            ((TextView) login.findViewById(R.id.txtpass)).setText(input[1]);
            ((CheckBox) login.findViewById(R.id.chkSave)).setChecked(input.length > 2 && input[2].equals("save"));
            System.out.println("> tap Login");
            login.findViewById(R.id.btn_login).performClick();
            long end = System.currentTimeMillis() + 15000;
            while (!login.isFinishing() && ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
            }
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next != null) {
                Activity maps = Robolectric.buildActivity(activityClass(next), next).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
                print(maps);
                System.out.println("> start the app again");
                launch();
            } else {
                print(login);
            }
        }
    }

    private Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent)
                .setup().get();
        print(activity);
        return activity;
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName());
        printView(activity.getWindow().getDecorView(), "");
        if (activity.getFragmentManager().findFragmentById(R.id.map) != null) {
            for (Marker marker : ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers()) {
                System.out.println("  map marker: " + marker.getTitle() + " | " + marker.getSnippet() + " at " + marker.getPosition());
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("--- dialog");
            printView(dialog.getWindow().getDecorView(), "");
        }
    }

    private static void printView(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) {
            return;
        }
        String name = view.getId() > 0 && view.getId() >>> 24 == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof CheckBox) {
            System.out.println(indent + "[" + (((CheckBox) view).isChecked() ? "x" : " ") + "] " + ((CheckBox) view).getText());
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() == 0 ? "(" + text.getHint() + ")"
                    : (text.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0
                    ? text.getText().toString().replaceAll(".", "*") : text.getText().toString();
            System.out.println(indent + view.getClass().getSimpleName() + " " + name + ": " + shown);
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println(indent + "ImageView " + name + ": " + ((ImageView) view).getDrawable().getIntrinsicWidth()
                    + "x" + ((ImageView) view).getDrawable().getIntrinsicHeight() + " picture");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printView(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
