/*
 * Tests of a unit's details panel, opened from its marker's info window. They cover the panel's
 * fields and buttons, closing it by swipe or close button, and the tracking view that steps
 * through a unit's positions and wraps at both ends. The system, geofence and poll commands are
 * followed through their result dialog, the 5-minute block with its timer, and the release dialog,
 * including a block that continues across sign-out. Further tests cover commands without network,
 * the order in which back closes views, sign-out and session expiry.
 */
package com.lanlaza.gosttracker;

import android.app.Dialog;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.lanlaza.gosttracker.act.actMaps;
import com.lanlaza.gosttracker.act.act_login;
import com.lanlaza.gosttracker.dal.DatabaseHelper;
import com.lanlaza.gosttracker.util.Configuration;
import com.lanlaza.gosttracker.util.Utils;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UnitTest extends AppRun {

    private static String text(actMaps maps, int id) {
        return ((TextView) maps.findViewById(id)).getText().toString();
    }

    /**
     * The trailing comma makes the match exact, so one name cannot match a longer one that starts
     * with it. If no marker matches, an AssertionError naming the unit is thrown.
     */
    private static Marker marker(actMaps maps, String name) {
        for (Marker marker : map(maps).getMarkers()) {
            if (marker.getTitle().startsWith(name + ",")) {
                return marker;
            }
        }
        throw new AssertionError(name);
    }

    /** A tap on the marker shows its window; a tap on its button, through the map's layout. */
    private static void openDetails(actMaps maps, String name) {
        Marker marker = marker(maps, name);
        marker.showInfoWindow();
        GoogleMap map = map(maps);
        View window = map.getInfoWindowView();
        View button = window.findViewById(R.id.infoButton1);
        // The window is centred on the marker horizontally and sits above it by its own height
        // plus 59 dp. The button centre is added to that origin: a marker at x 500 with a 300-wide
        // window and a button at left 20, width 100 gives x = 500 - 150 + 20 + 50 = 420.
        Point point = map.getProjection().toScreenLocation(marker.getPosition());
        float x = point.x - window.getWidth() / 2f + button.getLeft() + button.getWidth() / 2f;
        float y = point.y - window.getHeight() - Utils.getPixelsFromDp(maps, 59) + button.getTop() + button.getHeight() / 2f;
        // Down and up are sent 50 ms apart at the same point through the map's wrapper layout, and
        // a one-second idle follows before the panel is checked.
        View wrapper = maps.findViewById(R.id.map_relative_layout);
        long now = SystemClock.uptimeMillis();
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(Duration.ofSeconds(1));
    }

    /**
     * Presses back, then idles one second so any closing animation can finish.
     */
    private static void back(actMaps maps) {
        maps.onBackPressed();
        idle(Duration.ofSeconds(1));
    }

    @Test
    public void markerWindowAndDetailsPanel() throws Exception {
        actMaps maps = loginToMap("captain", "sea123");
        marker(maps, "Blue Marlin").showInfoWindow();
        TextView alert = (TextView) map(maps).getInfoWindowView().findViewById(R.id.alert);
        assertEquals("ALERT: Intrusion", alert.getText().toString());
        // An ALERT line uses AlertTextColor in the info window.
        assertEquals(maps.getResources().getColor(R.color.AlertTextColor), alert.getCurrentTextColor());

        openDetails(maps, "Sea Breeze");
        assertEquals(View.VISIBLE, maps.findViewById(R.id.drawer).getVisibility());
        assertEquals("Sea Breeze", text(maps, R.id.txtNameUnit));
        assertEquals("North", text(maps, R.id.txtNameFleet));
        // Degrees, minutes and seconds: 25.78 gives 46.8 minutes, that is 46 minutes and 48.0
        // seconds. 80.09 W gives 5.4 minutes, that is 5 minutes and 24.0 seconds.
        assertEquals("25° 46' 48.0\" N", text(maps, R.id.txtLatitude));
        assertEquals("80° 5' 24.0\" W", text(maps, R.id.txtLongitude));
        assertEquals("15kts", text(maps, R.id.txtSpeed));
        assertEquals("Dec\n 16", text(maps, R.id.txtMonth));
        assertEquals("11:00", text(maps, R.id.txtHour));
        // Sea Breeze is armed, so the system button offers to disarm and its progress is shown,
        // while the geofence progress stays hidden.
        assertEquals("Disarm System", text(maps, R.id.btnSystem));
        assertEquals(View.VISIBLE, maps.findViewById(R.id.fabProgressSystem).getVisibility());
        assertEquals(View.GONE, maps.findViewById(R.id.fabProgressGeofence).getVisibility());

        // The swipe listener is called directly with a null view. A drag from (50,200) to
        // (70,360), 160 px downward, is expected to close the panel.
        View.OnTouchListener swipe = shadowOf((View) maps.findViewById(R.id.drawer)).getOnTouchListener();
        swipe.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 200, 0));
        swipe.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 70, 360, 0));
        idle(Duration.ofSeconds(1));
        assertEquals(View.GONE, maps.findViewById(R.id.drawer).getVisibility());

        openDetails(maps, "Blue Marlin");
        // Blue Marlin is disarmed, so the geofence button offers to arm and its progress is shown.
        assertEquals("Arm Geofence", text(maps, R.id.btnGeofence));
        assertEquals(View.VISIBLE, maps.findViewById(R.id.fabProgressGeofence).getVisibility());
        maps.findViewById(R.id.btnCloseDetails).performClick();
        idle(Duration.ofSeconds(1));
        assertEquals(View.GONE, maps.findViewById(R.id.drawer).getVisibility());
    }

    @Test
    public void trackingViewStepsAndWraps() throws Exception {
        actMaps maps = loginToMap("captain", "sea123");
        openDetails(maps, "Coral Queen");
        maps.findViewById(R.id.btnTracking).performClick();
        idle(Duration.ofSeconds(1));
        // A unit with a single position gets a dialog and the next-position button is hidden.
        assertEquals("Tracking: This unit has only one position.", dialogText(shownDialog()));
        assertEquals(View.INVISIBLE, maps.findViewById(R.id.btnNexPos).getVisibility());
        tap(shownDialog(), R.id.btnOk);
        maps.findViewById(R.id.btnCloseTracking).performClick();

        // Fetching tracking history first gives Sea Breeze several positions to step through.
        tap(confirm(maps, R.id.btnTrackingPositions), R.id.btnOk);
        openDetails(maps, "Sea Breeze");
        maps.findViewById(R.id.btnTracking).performClick();
        idle(Duration.ofSeconds(1));
        GoogleMap map = map(maps);
        // Four markers, one per colour, mark the track, and the polyline joins 3 points. The
        // fourth marker sits at the same place as the third, as asserted further down.
        assertEquals(4, map.getMarkers().size());
        assertEquals(R.drawable.custom_marker_green, map.getMarkers().get(0).getIcon().getResourceId());
        assertEquals(R.drawable.custom_marker_yellow, map.getMarkers().get(1).getIcon().getResourceId());
        assertEquals(R.drawable.custom_marker_red, map.getMarkers().get(2).getIcon().getResourceId());
        assertEquals(R.drawable.custom_marker_blue, map.getMarkers().get(3).getIcon().getResourceId());
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        assertEquals(maps.getResources().getColor(R.color.polilyne), map.getPolylines().get(0).getColor());
        assertEquals("1", text(maps, R.id.txtTPos));
        assertEquals("0kts", text(maps, R.id.txtTSpeed));
        maps.findViewById(R.id.btnNexPos).performClick();
        assertEquals("2", text(maps, R.id.txtTPos));
        // Starting at 2, the first back goes to 1 and the second wraps to the last position, 3.
        maps.findViewById(R.id.btnBackPos).performClick();
        maps.findViewById(R.id.btnBackPos).performClick();
        assertEquals("3", text(maps, R.id.txtTPos));
        assertEquals("WARNING: LowBattery", text(maps, R.id.txtAlerts));
        assertEquals(maps.getResources().getColor(R.color.WarningTextColor),
                ((TextView) maps.findViewById(R.id.txtAlerts)).getCurrentTextColor());
        assertEquals(map.getMarkers().get(2).getPosition(), map.getMarkers().get(3).getPosition());
        maps.findViewById(R.id.btnCloseTracking).performClick();
        assertEquals(View.GONE, maps.findViewById(R.id.ltracking).getVisibility());
        // Closing the tracking view brings back the 3 unit markers.
        assertEquals(3, map.getMarkers().size());

        openDetails(maps, "Coral Queen");
        maps.findViewById(R.id.btnTracking).performClick();
        idle(Duration.ofSeconds(1));
        // The index reached on the previous track, 3, is not carried over to this one.
        assertEquals("a shorter track starts at its first position", "1", text(maps, R.id.txtTPos));
        assertEquals("Tracking: This unit has only one position.", dialogText(shownDialog()));
    }

    @Test
    public void systemPulseBlocksThenReleaseShowsDisarmed() throws Exception {
        actMaps maps = loginToMap("captain", "sea123");
        openDetails(maps, "Sea Breeze");
        maps.findViewById(R.id.btnSystem).performClick();
        // The label changes at once. The test then waits for the server to receive output 0 before
        // checking anything else.
        assertEquals("Disarming Initiated", text(maps, R.id.btnSystem));
        waitFor(() -> "0".equals(server.unit("captain", "U100").output));
        back(maps);
        // Back is ignored while a command runs, so the panel stays open.
        assertEquals("back ignored while a command runs", View.VISIBLE, maps.findViewById(R.id.drawer).getVisibility());
        idle(Duration.ofSeconds(30));
        Dialog done = nextDialog(null);
        assertEquals("System: The system command was sent to the unit.", dialogText(done));
        assertEquals("0", server.unit("captain", "U100").armed);
        assertEquals("U100", Configuration.getUser(maps).getUnitsBlocked());
        // The block timer must read between 04:00 and 05:59 once the first 30 seconds have passed.
        assertTrue(text(maps, R.id.txttimer).matches("0[45]:\\d\\d"));
        tap(done, R.id.btnOk);

        // While the unit is blocked, any further command is refused with the block dialog.
        maps.findViewById(R.id.btnPoll).performClick();
        assertEquals("Unit blocked: A command was sent to this unit less than 5 minutes ago. Please wait until the block ends.",
                dialogText(shownDialog()));
        tap(shownDialog(), R.id.btnOk);

        // After the 5-minute block the release dialog, titled with the unit name, clears the
        // blocked list. The map then shows just that unit, green and without a circle.
        idle(Duration.ofMinutes(5));
        Dialog released = nextDialog(null);
        assertEquals("Sea Breeze", ((TextView) released.findViewById(R.id.txtTitleDialog)).getText().toString());
        assertEquals("", Configuration.getUser(maps).getUnitsBlocked());
        tap(released, R.id.btnOk);
        idle(Duration.ofSeconds(1));
        assertEquals(View.GONE, maps.findViewById(R.id.drawer).getVisibility());
        assertEquals(1, map(maps).getMarkers().size());
        assertEquals(R.drawable.marker_boat_green, marker(maps, "Sea Breeze").getIcon().getResourceId());
        assertEquals(0, map(maps).getCircles().size());
    }

    @Test
    public void geofenceArmsAndBlockResumesAfterSignIn() throws Exception {
        actMaps maps = loginToMap("captain", "sea123");
        openDetails(maps, "Blue Marlin");
        maps.findViewById(R.id.btnGeofence).performClick();
        // The test waits for the server to record the unit as armed before idling through the
        // 30-second command phase.
        waitFor(() -> "1".equals(server.unit("captain", "U200").armed));
        idle(Duration.ofSeconds(30));
        Dialog done = nextDialog(null);
        assertEquals("Geofence: The geofence command was sent to the unit.", dialogText(done));
        tap(done, R.id.btnOk);
        idle(Duration.ofMinutes(2));

        // Signing out 2 minutes into the block and signing back in must keep U200 blocked.
        maps.exitApp(null);
        tap(shownDialog(), R.id.btnOk);
        assertTrue(maps.isFinishing());
        maps = loginToMap("captain", "sea123");
        assertEquals("U200", Configuration.getUser(maps).getUnitsBlocked());
        long left = new DatabaseHelper(maps).fetchUnitByID("captain", "U200").getBlockedEndTime();
        // Worked bound: a 5-minute block is 300000 ms, and with at least 120000 ms already spent
        // at most 180000 ms can remain.
        assertTrue(left > 0 && left <= 180000);
        // Idling exactly the stored remainder must release the unit. Blue Marlin then shows armed:
        // red with a 500 radius circle.
        idle(Duration.ofMillis(left));
        Dialog released = nextDialog(null);
        assertEquals("Blue Marlin", ((TextView) released.findViewById(R.id.txtTitleDialog)).getText().toString());
        tap(released, R.id.btnOk);
        assertEquals(R.drawable.marker_boat_red, marker(maps, "Blue Marlin").getIcon().getResourceId());
        assertEquals(500.0, map(maps).getCircles().get(0).getRadius(), 0);
    }

    @Test
    public void pollShowsTheNewPosition() throws Exception {
        actMaps maps = loginToMap("captain", "sea123");
        openDetails(maps, "Coral Queen");
        maps.findViewById(R.id.btnPoll).performClick();
        assertEquals("Polling Location", text(maps, R.id.btnPoll));
        idle(Duration.ofSeconds(30));
        Dialog done = nextDialog(null);
        assertEquals("Poll Unit Location: The unit was asked for its location.", dialogText(done));
        DatabaseHelper db = new DatabaseHelper(maps);
        // The poll-sent flag is recorded while the poll is pending.
        assertTrue(db.checkIfPollUnitLocationSent("U300", "captain"));
        tap(done, R.id.btnOk);
        idle(Duration.ofMinutes(5));
        Dialog released = nextDialog(null);
        assertTrue(dialogText(released).contains("Poll Unit Location function has updated the Current Position"));
        tap(released, R.id.btnOk);
        // After the block, the poll's new position rid 108 is stored and the flag is cleared.
        assertEquals("108", db.getLastPositionsUnit("captain", "U300").getPositionID());
        assertTrue(!db.checkIfPollUnitLocationSent("U300", "captain"));
        assertEquals(1, map(maps).getMarkers().size());
    }

    @Test
    public void commandsWithoutNetworkLeaveThePanelUsable() throws Exception {
        actMaps maps = loginToMap("captain", "sea123");
        shadowOf((android.net.ConnectivityManager) maps.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        openDetails(maps, "Blue Marlin");
        // Each tap must open a new dialog, so a stale dialog cannot pass the check.
        for (int button : new int[]{R.id.btnGeofence, R.id.btnPoll}) {
            Dialog before = shownDialog();
            maps.findViewById(button).performClick();
            assertTrue("each tap is answered", shownDialog() != null && shownDialog() != before);
            assertEquals("No network: There is no network connection. Please check it and try again.", dialogText(shownDialog()));
            tap(shownDialog(), R.id.btnOk);
        }
        // A command refused for lack of network leaves the label and progress untouched, and back
        // still closes the panel.
        assertEquals("Poll Unit Location", text(maps, R.id.btnPoll));
        idle(Duration.ofSeconds(30));
        assertEquals(0f, ((com.mikhaellopez.circularprogressbar.CircularProgressBar) maps.findViewById(R.id.pgPoll)).getProgress(), 0);
        back(maps);
        assertEquals(View.GONE, maps.findViewById(R.id.drawer).getVisibility());

        openDetails(maps, "Sea Breeze");
        // Without network the system command is refused too, and back still closes the panel
        // afterwards.
        maps.findViewById(R.id.btnSystem).performClick();
        tap(shownDialog(), R.id.btnOk);
        back(maps);
        assertEquals(View.GONE, maps.findViewById(R.id.drawer).getVisibility());
    }

    @Test
    public void backClosesTrackingDetailsDrawerThenAsks() throws Exception {
        actMaps maps = loginToMap("captain", "sea123");
        openDetails(maps, "Coral Queen");
        maps.findViewById(R.id.btnTracking).performClick();
        idle(Duration.ofSeconds(1));
        tap(shownDialog(), R.id.btnOk);
        // Back closes views in order: the tracking view, then the details panel, then the menu
        // drawer. Only after that does it ask whether to sign out.
        back(maps);
        assertEquals(View.GONE, maps.findViewById(R.id.ltracking).getVisibility());
        openDetails(maps, "Coral Queen");
        back(maps);
        assertEquals(View.GONE, maps.findViewById(R.id.drawer).getVisibility());
        maps.findViewById(R.id.btnMenu).performClick();
        frames(maps);
        back(maps);
        frames(maps);
        assertTrue(!((DrawerLayout) maps.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
        back(maps);
        assertEquals("Sign out: Do you want to sign out?", dialogText(shownDialog()));
    }

    @Test
    public void signOutOpensLogin() throws Exception {
        actMaps maps = loginToMap("captain", "sea123");
        maps.findViewById(R.id.btnExit).performClick();
        // No keeps the map open. OK finishes it and starts the login activity.
        tap(shownDialog(), R.id.btnNo);
        assertTrue(!maps.isFinishing());
        maps.findViewById(R.id.btnExit).performClick();
        tap(shownDialog(), R.id.btnOk);
        assertTrue(maps.isFinishing());
        assertEquals(act_login.class.getName(), shadowOf(maps).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void faultAnswerExpiresTheSession() throws Exception {
        actMaps maps = loginToMap("captain", "sea123");
        // An unknown token makes the next request come back as a fault, which must end the session
        // and return to login.
        Configuration.setToken(maps, "unknown");
        Dialog expired = confirm(maps, R.id.btnTrackingPositions);
        assertEquals("Session expired: Your session has expired. Please log in again.", dialogText(expired));
        tap(expired, R.id.btnOk);
        assertTrue(maps.isFinishing());
        assertEquals(act_login.class.getName(), shadowOf(maps).getNextStartedActivity().getComponent().getClassName());

        // A fault with no detail must still be treated as an expired session.
        server.sessionFaultDetail = null;
        maps = loginToMap("captain", "sea123");
        Configuration.setToken(maps, "unknown");
        assertEquals("a fault without detail", "Session expired: Your session has expired. Please log in again.",
                dialogText(confirm(maps, R.id.btnTrackingPositions)));
    }
}
