/*
 * Tests that drive the login screen through the AppRun helpers against the local TrackingServer
 * held in server. They check that credentials are prefilled or cleared according to the save
 * checkbox. A successful login is checked for what it stores: user ID, last RID, blocked units, a
 * 32-character token, fleets, units and positions, followed by the switch to the map. Each failure
 * is checked for its dialog text and for the form being given back.
 */
package com.lanlaza.gosttracker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlaza.gosttracker.act.actMaps;
import com.lanlaza.gosttracker.bean.BeanUser;
import com.lanlaza.gosttracker.dal.DatabaseHelper;
import com.lanlaza.gosttracker.util.Configuration;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppRun {

    /**
     * Reads the current text of the TextView with the given id on the login screen.
     */
    private static String field(Activity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    @Test
    public void formOverBlurredSnapshotWithSavedCredentials() throws Exception {
        Activity login = startApp();
        // The background image must already hold a drawable when the screen opens.
        assertNotNull(((ImageView) login.findViewById(R.id.imageView3)).getDrawable());
        assertEquals("", field(login, R.id.txtlogin));

        // With the save box checked, the next start prefills user, password and checkbox. The
        // unchecked login that follows makes the next start show an empty user field.
        typeAndLogin(login, "captain", "sea123", true);
        login = startApp();
        assertEquals("captain", field(login, R.id.txtlogin));
        assertEquals("sea123", field(login, R.id.txtpass));
        assertTrue(((CheckBox) login.findViewById(R.id.chkSave)).isChecked());

        typeAndLogin(login, "captain", "sea123", false);
        assertEquals("", field(startApp(), R.id.txtlogin));
    }

    @Test
    public void loginStoresUserTokenAndDataThenOpensMap() throws Exception {
        // A stored user with the same ID and blocked unit U300 shows which stored values a new
        // login keeps.
        BeanUser previous = new BeanUser();
        previous.setUserID("captain");
        previous.setUnitsBlocked("U300");
        previous.setSaveCredentials(false);
        Configuration.setUser(startApp(), previous);

        // The user is typed as "CAPTAIN", but the stored ID is expected to be "captain". The
        // blocked units survive for the same user, and the save flag takes the new checkbox value.
        Activity login = typeAndLogin(startApp(), "CAPTAIN", "sea123", true);
        assertTrue(login.isFinishing());
        assertEquals(actMaps.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        BeanUser user = Configuration.getUser(login);
        assertEquals("captain", user.getUserID());
        assertEquals("107", user.getLastRID());
        assertEquals("U300", user.getUnitsBlocked());
        assertTrue(user.getSaveCredentials());
        assertEquals(32, Configuration.getToken(login).length());
        DatabaseHelper db = new DatabaseHelper(login);
        // Fleets plus one equals 3, which means two fleets are stored.
        assertEquals(3, db.getFleets("captain", false).size() + 1);
        assertEquals(3, db.getUnits("captain", false).size());
        assertEquals("107", db.getLastPositionsUnit("captain", "U100").getPositionID());
        assertEquals("WARNING", db.getLastPositionsUnit("captain", "U100").getTrackingAlertTitle());
        assertEquals("LowBattery", db.getLastPositionsUnit("captain", "U100").getTrackingAlertContent());

        // Signing in as a different user is expected to clear the blocked-units list.
        typeAndLogin(startApp(), "harbor", "dock456", false);
        assertEquals("", Configuration.getUser(login).getUnitsBlocked());
        assertEquals(1, new DatabaseHelper(login).getUnits("harbor", false).size());
    }

    /** Each failure shows its dialog and gives the form back. */
    private void assertRefused(String user, String password, String shown) throws Exception {
        // The dialog is captured before and after the attempt, so the check below proves a new
        // dialog was shown and not a leftover one.
        Activity login = startApp();
        Dialog before = shownDialog();
        typeAndLogin(login, user, password, false);
        Dialog dialog = shownDialog();
        assertTrue(dialog != before);
        assertEquals(shown, dialogText(dialog));
        tap(dialog, R.id.btnOk);
        // After OK, the form must be visible again, the back layout hidden, and the activity still
        // running.
        assertEquals(View.VISIBLE, login.findViewById(R.id.lyMain).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.lyBack).getVisibility());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void loginFailuresShowTheirDialogAndRestoreTheForm() throws Exception {
        assertRefused("captain", "", "Missing data: Please enter your user and password.");
        assertRefused("captain", "wrong", "Access denied: Wrong user or password.");
        assertRefused("newbie", "empty789", "No unit assigned: There is no unit assigned to this user.");
        // With the server stopped the request fails. With no active network, the network check
        // produces its own message instead.
        server.stop();
        assertRefused("captain", "sea123", "Request failed: The request to the server failed. Please try again later.");
        shadowOf((ConnectivityManager) startApp().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertRefused("captain", "sea123", "No network: There is no network connection. Please check it and try again.");
        // Replaces the stopped server with a new instance on the same PORT.
        server = new com.lanlaza.gosttracker.server.TrackingServer(com.lanlaza.gosttracker.server.TrackingServer.PORT);
    }
}
