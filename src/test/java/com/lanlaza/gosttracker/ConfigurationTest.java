/*
 * Robolectric tests feed Configuration's save and forward-command routines with Gson-parsed
 * message deliveries, then read the results back through DatabaseHelper. Before each test, user
 * "u" is stored with last RID 20, which the tests expect to act as an upper bound on stored rids.
 * Each fake message comes from one JSON template and is wrapped either as an array
 * (MessageDeliveryParentBean2) or as a single object (MessageDeliveryParentBean3), so both
 * delivery shapes are exercised. One test also checks that the insert methods leave no transaction
 * open when a row cannot be bound.
 */
package com.lanlaza.gosttracker;

import android.content.Context;

import com.google.gson.Gson;
import com.lanlaza.gosttracker.bean.BeanFleet;
import com.lanlaza.gosttracker.bean.BeanPosition;
import com.lanlaza.gosttracker.bean.BeanUnit;
import com.lanlaza.gosttracker.bean.BeanUser;
import com.lanlaza.gosttracker.bean.MessageDeliveryParentBean2;
import com.lanlaza.gosttracker.bean.MessageDeliveryParentBean3;
import com.lanlaza.gosttracker.dal.DatabaseHelper;
import com.lanlaza.gosttracker.util.Configuration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules that turn delivered messages into stored positions, units and fleets. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    private Context context;
    private DatabaseHelper db;

    @Before
    public void storedUser() {
        // Runs before every test, so each test sees the same stored user and a new helper.
        context = RuntimeEnvironment.getApplication();
        BeanUser user = new BeanUser();
        user.setUserID("u");
        // The first test depends on this value: rids 10 to 12 fall at or below 20 and are kept,
        // while 21 is dropped.
        user.setLastRID("20");
        Configuration.setUser(context, user);
        db = new DatabaseHelper(context);
    }

    /**
     * The unit string is used twice, once in the display name "Boat X" and once as the AdC value,
     * which the tests then look up as the unit ID. extra is spliced in right after the
     * PositionReport object, so it must be empty or start with a comma. states is a raw JSON
     * value, either an array or a single object. UnitData is fixed: type SEC-1, SystemArmed 1 and
     * GeoRad 750.
     */
    private static String message(String rid, String unit, String fleet, String extra, String states) {
        return "{\"rid\":\"" + rid + "\",\"Status\":{\"$\":\"Moving\",\"time\":\"2026-12-16T08:00:00\"},\"Fleet\":\"" + fleet
                + "\",\"Unit\":\"Boat " + unit + "\",\"AdC\":{\"$\":\"" + unit + "\"},\"MessageData\":{\"PositionReport\":"
                + "{\"Latitude\":\"1.5\",\"Longitude\":\"2.5\",\"Speed\":\"3\",\"Heading\":\"4\",\"valid\":\"1\",\"POI\":\"P\"}"
                + extra + ",\"StateData\":{\"State\":" + states + "}},\"UnitData\":{\"Tag\":{\"name\":\"TYPE\",\"$\":\"SEC-1\"},"
                + "\"UnitStateData\":{\"State\":[{\"name\":\"Output\",\"$\":\"1\"},{\"name\":\"SystemArmed\",\"$\":\"1\"},"
                + "{\"name\":\"GeoRad\",\"$\":\"750\"}]}}}";
    }

    /**
     * Joins the messages into a ReturnMessage array, the list shape that savePositions and
     * checkFwdCmdPositions take.
     */
    private static MessageDeliveryParentBean2 list(String... messages) {
        return new Gson().fromJson("{\"MessageDelivery\":{\"ReturnMessage\":[" + String.join(",", messages) + "]}}",
                MessageDeliveryParentBean2.class);
    }

    /**
     * Places one message object directly under ReturnMessage, with no array, for the
     * single-message routines.
     */
    private static MessageDeliveryParentBean3 one(String message) {
        return new Gson().fromJson("{\"MessageDelivery\":{\"ReturnMessage\":" + message + "}}", MessageDeliveryParentBean3.class);
    }

    @Test
    public void savePositionsKeepsRidsUpToLastRidAndCountsDeduplicatedUnitsPerFleet() {
        // Worked case: rids 10, 11 and 12 pass the limit of 20 and 21 does not. "A"/"a" collapse
        // to one unit and "F1"/"f1" to one fleet, which leaves units A and B in a single fleet
        // counted as 2.
        Configuration.savePositions(context, list(
                message("10", "A", "F1", "", "[]"),
                message("11", "a", "f1", "", "[]"),
                message("12", "B", "F1", "", "[]"),
                message("21", "C", "F2", "", "[]")));
        assertEquals(2, db.getUnits("u", false).size());
        assertEquals(1, db.getFleets("u", false).size());
        assertEquals(Integer.valueOf(2), db.getFleets("u", false).get(0).getNumberOfUnits());
        assertNull("rid above lastRID dropped", db.getLastPositionsUnit("u", "C"));
        // The later rid 11 for "a" does not become A's last position; rid 10 stays.
        assertEquals("10", db.getLastPositionsUnit("u", "A").getPositionID());
        BeanUnit unit = db.fetchUnitByID("u", "A");
        // Type, geofence radius and system status all come from the UnitData block of the
        // template.
        assertEquals("SEC-1", unit.getUnitType());
        assertEquals("750", unit.getGeofenceRadius());
        assertEquals(Integer.valueOf(1), unit.getSystemStatus());
    }

    @Test
    public void alertTitleWarningBeforeAlertAndContentFromStateNames() {
        // Both Warning and Alert are present and the title is WARNING. The content is Flood alone,
        // so neither CannedMessage nor the zero-valued SystemArmed is named.
        Configuration.savePosition(context, one(message("5", "A", "F", ",\"Alert\":\"Alert\",\"Warning\":\"Warning\"",
                "[{\"name\":\"CannedMessage\",\"$\":\"1\"},{\"name\":\"SystemArmed\",\"$\":\"0\"},{\"name\":\"Flood\",\"$\":\"1\"}]")));
        BeanPosition position = db.getLastPositionsUnit("u", "A");
        assertEquals("WARNING", position.getTrackingAlertTitle());
        assertEquals("Flood", position.getTrackingAlertContent());

        // Here State is a single object rather than an array. Its SystemDisarmed flag sets the
        // unit status to 0, even though UnitData reports SystemArmed 1.
        Configuration.savePosition(context, one(message("6", "B", "F", ",\"Alert\":\"Alert\"",
                "{\"name\":\"SystemDisarmed\",\"$\":\"1\"}")));
        position = db.getLastPositionsUnit("u", "B");
        assertEquals("ALERT", position.getTrackingAlertTitle());
        assertEquals("SystemDisarmed", position.getTrackingAlertContent());
        assertEquals("message flag overrides the unit state", Integer.valueOf(0), db.fetchUnitByID("u", "B").getSystemStatus());

        // With no Alert, no Warning and no states, the title falls back to "No Alerts".
        Configuration.savePosition(context, one(message("7", "C", "F", "", "[]")));
        assertEquals("No Alerts", db.getLastPositionsUnit("u", "C").getTrackingAlertTitle());
    }

    @Test
    public void aRowThatCannotBeBoundEndsItsTransaction() {
        // Each bean is left with no fields set. After every insert the database must report no
        // open transaction, so a failed bind cannot leave the others locked in one.
        db.insertFleets(java.util.Collections.singletonList(new BeanFleet()));
        assertFalse(db.getWritableDatabase().inTransaction());
        db.insertUnits(java.util.Collections.singletonList(new BeanUnit()));
        assertFalse(db.getWritableDatabase().inTransaction());
        db.insertPositions(java.util.Collections.singletonList(new BeanPosition()));
        assertFalse(db.getWritableDatabase().inTransaction());
    }

    @Test
    public void checkFwdCmdPositionsStoresOnlyTheReleasedUnitWithoutTheLastRidLimit() {
        // Seeds A at rid 10 and B at rid 11 as the baseline for the forward-command checks.
        Configuration.savePositions(context, list(message("10", "A", "F", "", "[]"), message("11", "B", "F", "", "[]")));
        // The message is for B while the released unit is A, so the call returns false and B keeps
        // rid 11.
        assertFalse(Configuration.checkFwdCmdPositionsOne(context, one(message("30", "B", "F", "", "[]")), "A"));
        assertEquals("11", db.getLastPositionsUnit("u", "B").getPositionID());

        // Rids 31 and 32 exceed last RID 20, yet A's rid 32 is stored, B's rid 31 is ignored, and
        // the call returns true.
        assertTrue(Configuration.checkFwdCmdPositions(context, list(
                message("31", "B", "F", "", "[]"),
                message("32", "A", "F", "", "{\"name\":\"SystemDisarmed\",\"$\":\"1\"}")), "A"));
        assertEquals("32", db.getLastPositionsUnit("u", "A").getPositionID());
        assertEquals("11", db.getLastPositionsUnit("u", "B").getPositionID());
        assertEquals(Integer.valueOf(0), db.fetchUnitByID("u", "A").getSystemStatus());
    }
}
