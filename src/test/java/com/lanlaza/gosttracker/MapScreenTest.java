/*
 * Tests of the map screen after a login through AppRun's loginToMap. They check marker titles in
 * the form "name,alert" and marker icons, geofence circles, camera fitting, the units list, the
 * fleet filter dialog, map-type buttons and the menu drawer. The refresh and tracking-history
 * buttons are tested against what the TrackingServer sends, including failure and no-network
 * cases.
 */
package com.lanlaza.gosttracker;

import android.app.Dialog;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.lanlaza.gosttracker.act.actMaps;
import com.lanlaza.gosttracker.bean.BeanUnit;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MapScreenTest extends AppRun {

    /**
     * Keeps the map's marker order, because the assertions compare whole lists.
     */
    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    @Test
    public void fleetMapShowsOneBoatPerUnit() throws Exception {
        actMaps maps = loginToMap("captain", "sea123");
        GoogleMap map = map(maps);
        // A title joins the unit name and the alert with a comma. An alert with content adds ":
        // content", while "No Alerts" stands alone.
        assertEquals(List.of("Blue Marlin,ALERT: Intrusion", "Coral Queen,No Alerts", "Sea Breeze,WARNING: LowBattery"),
                titles(map));
        // Index 2 is Sea Breeze in the order asserted just above.
        Marker seaBreeze = map.getMarkers().get(2);
        assertEquals(R.drawable.marker_boat_red, seaBreeze.getIcon().getResourceId());
        // This snippet is expected when the unit's position carries no POI.
        assertEquals("POI not received", seaBreeze.getSnippet());
        assertEquals(R.drawable.marker_boat_green, map.getMarkers().get(0).getIcon().getResourceId());
        // Only one circle is drawn, centred on Sea Breeze, the unit with the red icon. Its radius
        // of 800 is the unit's geofence radius as the server sends it.
        assertEquals(1, map.getCircles().size());
        Circle circle = map.getCircles().get(0);
        assertEquals(800.0, circle.getRadius(), 0);
        assertEquals(seaBreeze.getPosition(), circle.getCenter());
        // Tolerance 1e-9 requires the camera target to land on this latitude exactly once loading
        // has finished.
        assertEquals("camera fitted once loaded", 25.27755, map.getCameraTarget().latitude, 1e-9);
        assertEquals("User: captain", ((TextView) maps.findViewById(R.id.txtuser)).getText().toString());
        ListView units = (ListView) maps.findViewById(R.id.lstUnits);
        // Row 0 of the units list is the "See All Units" entry, so three units give 4 rows.
        assertEquals("See All Units", ((BeanUnit) units.getAdapter().getItem(0)).getName());
        assertEquals(4, units.getAdapter().getCount());
    }

    @Test
    public void armedUnitWithEmptyRadiusGetsTheDefaultCircle() throws Exception {
        // An empty radius on an armed unit gives the default of 500 instead of a missing circle.
        server.unit("captain", "U100").geoRad = "";
        actMaps maps = loginToMap("captain", "sea123");
        assertEquals(500.0, map(maps).getCircles().get(0).getRadius(), 0);
    }

    @Test
    public void changeMapSwitchesTypeAndBothButtons() throws Exception {
        actMaps maps = loginToMap("captain", "sea123");
        // btnTypeMap switches to hybrid and btnTypeMap2 switches back to normal, so each button
        // must be tested on its own.
        maps.findViewById(R.id.btnTypeMap).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(maps).getMapType());
        maps.findViewById(R.id.btnTypeMap2).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map(maps).getMapType());
    }

    @Test
    public void menuOpensOverBlurredSnapshotAndCloses() throws Exception {
        actMaps maps = loginToMap("captain", "sea123");
        // frames lets the drawer animation run. While open, the snapshot image is set and the menu
        // button is hidden at alpha 0, and closing restores alpha 1.
        maps.findViewById(R.id.btnMenu).performClick();
        frames(maps);
        DrawerLayout drawer = (DrawerLayout) maps.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        assertNotNull(((ImageView) maps.findViewById(R.id.imageView4)).getDrawable());
        assertEquals(0f, maps.findViewById(R.id.btnMenu).getAlpha(), 0);
        maps.findViewById(R.id.btnBackMenu).performClick();
        frames(maps);
        assertTrue(!drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals(1f, maps.findViewById(R.id.btnMenu).getAlpha(), 0);
    }

    @Test
    public void unitRowShowsOnlyThatUnit() throws Exception {
        actMaps maps = loginToMap("captain", "sea123");
        ListView units = (ListView) maps.findViewById(R.id.lstUnits);
        // Position 2 is Coral Queen because row 0 is the see-all entry. Choosing row 0 afterwards
        // brings all three markers back.
        units.performItemClick(null, 2, 2);
        assertEquals(List.of("Coral Queen,No Alerts"), titles(map(maps)));
        units.performItemClick(null, 0, 0);
        assertEquals(3, map(maps).getMarkers().size());
    }

    @Test
    public void fleetFilterNarrowsListAndMap() throws Exception {
        actMaps maps = loginToMap("captain", "sea123");
        maps.findViewById(R.id.btnAllfleets).performClick();
        Dialog fleets = shownDialog();
        ListView list = (ListView) fleets.findViewById(R.id.lstDialog);
        assertEquals("See All Fleets", list.getAdapter().getItem(0));
        // The order of the two fleets in the dialog is not fixed. indexOf gives 0 or 1 for North
        // among rows 1 and 2, and adding 1 turns that into its list position.
        int north = List.of(list.getAdapter().getItem(1), list.getAdapter().getItem(2)).indexOf("North") + 1;
        list.performItemClick(null, north, north);
        assertEquals(List.of("Blue Marlin,ALERT: Intrusion", "Sea Breeze,WARNING: LowBattery"), titles(map(maps)));
        // North's two units plus the see-all row make 3 rows.
        assertEquals(3, ((ListView) maps.findViewById(R.id.lstUnits)).getAdapter().getCount());
        assertEquals("North", ((TextView) maps.findViewById(R.id.btnAllfleets)).getText().toString());

        maps.findViewById(R.id.btnAllfleets).performClick();
        // Closing the dialog without a choice keeps the North filter, so 2 markers remain.
        shownDialog().findViewById(R.id.btnClose).performClick();
        assertEquals(2, map(maps).getMarkers().size());

        maps.findViewById(R.id.btnAllfleets).performClick();
        ((ListView) shownDialog().findViewById(R.id.lstDialog)).performItemClick(null, 0, 0);
        assertEquals(3, map(maps).getMarkers().size());
        assertEquals("See All Fleets", ((TextView) maps.findViewById(R.id.btnAllfleets)).getText().toString());
    }

    @Test
    public void refreshShowsWhatTheServerNowSends() throws Exception {
        actMaps maps = loginToMap("captain", "sea123");
        // The server state is changed after login, so only a refresh can bring the armed state
        // onto the map.
        server.unit("captain", "U300").armed = "1";
        Dialog result = confirm(maps, R.id.btnCurrentPositions);
        assertEquals("Current positions: The current positions of your units have been updated.", dialogText(result));
        tap(result, R.id.btnOk);
        assertNull("no dialog left, the progress closed", shownDialog());
        // Index 1 is Coral Queen, which is now armed: red icon plus a second circle.
        assertEquals(R.drawable.marker_boat_red, map(maps).getMarkers().get(1).getIcon().getResourceId());
        assertEquals(2, map(maps).getCircles().size());
    }

    @Test
    public void refreshFailureAndNoNetwork() throws Exception {
        actMaps maps = loginToMap("captain", "sea123");
        server.stop();
        // A failed request shows two dialogs in turn, the failure and then the refresh result.
        Dialog failed = confirm(maps, R.id.btnCurrentPositions);
        assertEquals("Request failed: The request to the server failed. Please try again later.", dialogText(failed));
        tap(failed, R.id.btnOk);
        Dialog result = shownDialog();
        assertEquals("Current positions: The current positions could not be updated.", dialogText(result));
        tap(result, R.id.btnOk);
        assertNull(shownDialog());

        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) maps
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Without a network, the confirm dialog is tapped first and the no-network dialog follows
        // it.
        maps.findViewById(R.id.btnCurrentPositions).performClick();
        tap(shownDialog(), R.id.btnOk);
        assertEquals("No network: There is no network connection. Please check it and try again.", dialogText(shownDialog()));
        server = new com.lanlaza.gosttracker.server.TrackingServer(com.lanlaza.gosttracker.server.TrackingServer.PORT);
    }

    @Test
    public void trackingNamesUnitsWithNewPositionsThenNone() throws Exception {
        actMaps maps = loginToMap("captain", "sea123");
        Dialog result = confirm(maps, R.id.btnTrackingPositions);
        // The list keeps a trailing comma and space after the last unit name.
        assertEquals("Tracking history: New positions received for: Sea Breeze, Blue Marlin, ", dialogText(result));
        // The dialog can appear before the stored RID is updated, so the test waits for it to
        // reach 101 before going on.
        waitFor(() -> "101".equals(com.lanlaza.gosttracker.util.Configuration.getUser(maps).getLastStoredRID()));
        tap(result, R.id.btnOk);
        assertNull(shownDialog());
        assertEquals(3, map(maps).getMarkers().size());

        // A second press right away finds nothing new.
        result = confirm(maps, R.id.btnTrackingPositions);
        assertEquals("Tracking history: There are no new positions.", dialogText(result));
    }
}
