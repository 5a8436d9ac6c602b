/*
 * Shows the logged-in user's units as boat markers on a Google map and drives three things from
 * it: a sliding details panel for one unit, playback of that unit's stored track, and remote
 * commands. onCreate loads fleets, units and last positions from DatabaseHelper, fills the unit
 * list and draws the markers through showMap. The info-window button opens the details panel;
 * getTracking then swaps the markers for the track drawn by updateMap, and nextPos and backPos
 * step through it. systemClick, geofenceClick and pollClick send HTTP commands after timed waits.
 * Each success adds the unit to the user's comma-separated blocked list and starts a countdown;
 * when the countdown ends, releaseBlockedFwdMessages frees the oldest entry and reselects that
 * unit. lstPositions and myMarkers are kept in the same order. isCommandAnimationRunning gates
 * touches, back presses and new commands while a command is running.
 */
package com.lanlaza.gosttracker.act;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.lanlaza.gosttracker.R;
import com.lanlaza.gosttracker.adapter.unitAdapter;
import com.lanlaza.gosttracker.bean.BeanFleet;
import com.lanlaza.gosttracker.bean.BeanPosition;
import com.lanlaza.gosttracker.bean.BeanUnit;
import com.lanlaza.gosttracker.bean.BeanUser;
import com.lanlaza.gosttracker.dal.DatabaseHelper;
import com.lanlaza.gosttracker.http.HttpCommand;
import com.lanlaza.gosttracker.http.HttpCommandGeofence;
import com.lanlaza.gosttracker.http.HttpCommandSystem;
import com.lanlaza.gosttracker.http.HttpCurrentPositions;
import com.lanlaza.gosttracker.http.HttpLastPositions;
import com.lanlaza.gosttracker.http.HttpTrackingPositions;
import com.lanlaza.gosttracker.util.Configuration;
import com.lanlaza.gosttracker.util.Utilitario;
import com.lanlaza.gosttracker.util.Utils;
import com.lanlaza.gosttracker.widget.BlurEffect;
import com.lanlaza.gosttracker.widget.MapWrapperLayout;
import com.lanlaza.gosttracker.widget.OnInfoWindowElemTouchListener;
import com.lanlaza.gosttracker.widget.ScrimInsetsFrameLayout;
import com.lanlaza.gosttracker.widget.customDialog;
import com.lanlaza.gosttracker.widget.customDialogList;
import com.lanlaza.gosttracker.widget.customDialogProgress;
import com.lanlaza.gosttracker.widget.customDialogYesNo;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class actMaps extends AppCompatActivity {
    /**
     * Shows either the all-fleets string or the fleet ID picked in allFleetsClick;
     * currentPositions and trackingPositions reset it to the all-fleets string.
     */
    Button btnAllfleets;
    ListView lstUnit;
    /**
     * Fleets for the user, passed to the fleet picker dialog; allFleetsClick labels selection 0 as
     * all fleets but still queries units by that entry's fleet ID.
     */
    List<BeanFleet> lstFleets;
    /**
     * Units backing the drawer list; every time it is replaced a new unitAdapter is built and set,
     * so the list never shows a stale copy.
     */
    List<BeanUnit> lstUnits;
    /**
     * Last positions currently drawn by showMap, in the same order as myMarkers, so an index found
     * in one is used directly on the other (onClickConfirmed, closeTracking).
     */
    List<BeanPosition> lstPositions;
    /**
     * Both map-type buttons are switched together by changeMap so their images always show the
     * same state.
     */
    ImageButton btnTypeMap, btnTypeMap2;
    ImageButton btnMenu;
    /**
     * Read from Configuration separately from userBean and only used to fill the user label in
     * onCreate.
     */
    BeanUser usuario;
    unitAdapter unitAdap = null;
    TextView txtuser;
    //Slider
    SlidingDrawer slidingDrawer;
    /**
     * Countdown that rewrites txttimer while the details panel is open; replaced on every details
     * open or block, cancelled by slideUpClose and exitApp inside try blocks because it stays null
     * until first created.
     */
    CountDownTimer countdownUpdater;
    private GoogleMap map;
    /**
     * Markers in insertion order. During tracking the first lstTracking.size() entries are the
     * track points and one extra blue highlight marker is kept last, at index lstTracking.size().
     */
    private List<Marker> myMarkers;
    /**
     * Geofence circles for armed units; updateMarkerIconColor pairs them with markers only by
     * exact equality of centre latitude and longitude.
     */
    private List<Circle> myCircles;

    /**
     * Touch coordinates captured on ACTION_DOWN and ACTION_UP of the sliding drawer to classify a
     * swipe.
     */
    private float downX, downY, upX, upY;
    /**
     * Minimum travel in pixels along the dominant axis for a swipe to count; a 150 px drag passes,
     * an 80 px drag is handed back unconsumed.
     */
    static final int MIN_DISTANCE = 100;
    /**
     * Index into lstPositions and myMarkers of the unit whose details were last opened;
     * closeTracking and closeTrackingOnBack zoom back to the marker at this index.
     */
    private Integer posUnit;
    RelativeLayout rmaps;
    ImageView imgDrawerBackground;
    ImageView imgBackground;
    ImageView imgBackground2;
    Button btnSystem, btnGeofence, btnPoll;
    /**
     * Containers for the three command buttons with their progress rings; onClickConfirmed shows
     * either the System or the Geofence container depending on unit type.
     */
    RelativeLayout fabProgressPoll;
    RelativeLayout fabProgressGeofence;
    RelativeLayout fabProgressSystem;
    CircularProgressBar pgSystem;
    CircularProgressBar pgGeofence;
    CircularProgressBar pgPoll;
    /**
     * Position whose details panel was opened; systemClick, geofenceClick, pollClick and
     * getTracking all read the unit ID from it, so they need a details open first.
     */
    BeanPosition pos;
    /**
     * Together with isTracking and navBar this decides what onBackPressed closes first: tracking,
     * then details, then the nav drawer.
     */
    Boolean detailsViewIsOpen = false;
    Boolean isTracking = false;
    Boolean navBar = false;
    private ScrimInsetsFrameLayout sifl;
    /**
     * True from the moment a command starts until its final HTTP success or error callback; while
     * true the drawer ignores swipes, back does nothing and other commands are refused.
     */
    Boolean isCommandAnimationRunning = false;
    /**
     * TrackingButtons
     **/
    LinearLayout ltracking;
    RelativeLayout llnav;
    ImageButton btnNexPos;
    ImageButton btnBackPos;
    TextView txtMonth, txtHour, txtNameFleet, txtNameUnit, txtLongitude, txtLatitude, txtSpeed, txtHeading, txtStatus, txtPoi, txttimer;
    /**
     * Tracking
     **/
    private TextView txtTUnit, txtTFecha, txtTSpeed, txtTHeading, txtAlerts, txtTPos;
    /**
     * Stored track of the detailed unit loaded by getTracking; entry i matches myMarkers entry i
     * after updateMap.
     */
    List<BeanPosition> lstTracking;
    Boolean satelliteMap = false;
    /**
     * Bounds collector rebuilt by both showMap and updateMap; getTracking reads the one updateMap
     * has just filled with the track points.
     */
    LatLngBounds.Builder builder;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private Button infoButton1;
    private TextView infoTitle;
    private TextView infoTitle2;
    private TextView infoSnippet;
    private TextView infoSnippet2;
    private TextView infoSnippetp2;
    private TextView infoSnippetd2;
    private TextView infoalert;

    /**
     * Info window with the details button, used by showMap; infoWindow2 has no button and is used
     * by updateMap for track markers.
     */
    private ViewGroup infoWindow;
    private ViewGroup infoWindow2;
    /**
     * Touch listener on the details button; showMap's adapter hands it the marker each time a
     * window is rendered, so onClickConfirmed knows which unit was tapped.
     */
    private OnInfoWindowElemTouchListener infoButtonListener;


    DatabaseHelper db;

    BeanUnit detailedUnit;

    /**
     * Remaining blocked time in milliseconds read from the unit when details open; zero means no
     * timer is shown.
     */
    long countdownRemainingTime = 0;

    MapWrapperLayout mapWrapperLayout;
    BeanUser userBean;
    /**
     * Zero-based index into lstTracking of the point highlighted by the blue marker; txtTPos shows
     * it plus one.
     */
    int currentTrackingIndex = 0;

    // COUNTDOWN TIMERS
    private List<CountDownTimer> timersUnits = new ArrayList<CountDownTimer>();

    /**
     * Only read by clearSelection, which does nothing while this is null.
     */
    private View lastSelectedView = null;

    /**
     * Full blurred map snapshot produced by openDrawer and handed to the fleet picker dialog; null
     * until an openDrawer snapshot has completed.
     */
    private Bitmap bitmap = null;

    /**
     * Resets the last selected row's background to transparent; a null row is skipped.
     */
    public void clearSelection() {
        if (lastSelectedView != null) {
            lastSelectedView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * Order matters here: the map must be fetched before mapWrapperLayout.init and before showMap,
     * the unit list must exist before positions are queried, and blocked-unit timers are restarted
     * before the first map draw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps2);

        //db object
        db = new DatabaseHelper(getApplicationContext());
        //usuario que logueo

        userBean = Configuration.getUser(getApplicationContext());
        //Mapa
        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
        btnTypeMap = (ImageButton) findViewById(R.id.btnTypeMap);
        btnTypeMap2 = (ImageButton) findViewById(R.id.btnTypeMap2);
        btnMenu = (ImageButton) findViewById(R.id.btnMenu);
        btnAllfleets = (Button) findViewById(R.id.btnAllfleets);
        llnav = (RelativeLayout) findViewById(R.id.llnav);
        lstUnit = (ListView) findViewById(R.id.lstUnits);
        // Both lists are loaded for the logged-in user; positions are then fetched for exactly
        // these units, one per unit.
        lstFleets = db.getFleets(userBean.getUserID(), true);
        lstUnits = db.getUnits(userBean.getUserID(), true);

        lstPositions = db.getLastPositions(userBean.getUserID(), lstUnits);

        unitAdap = new unitAdapter(getApplicationContext(), lstUnits);
        // Starts with no row highlighted; the list click handler later rebuilds the adapter with
        // the chosen row.
        unitAdap.setSelectedItem(-1);
        lstUnit.setAdapter(unitAdap);

        btnNexPos = (ImageButton) findViewById(R.id.btnNexPos);
        btnBackPos = (ImageButton) findViewById(R.id.btnBackPos);

        fabProgressPoll = (RelativeLayout) findViewById(R.id.fabProgressPoll);
        fabProgressGeofence = (RelativeLayout) findViewById(R.id.fabProgressGeofence);
        fabProgressSystem = (RelativeLayout) findViewById(R.id.fabProgressSystem);
        pgSystem = (CircularProgressBar) findViewById(R.id.pgSystem);
        pgGeofence = (CircularProgressBar) findViewById(R.id.pgGeofence);
        pgPoll = (CircularProgressBar) findViewById(R.id.pgPoll);
        btnSystem = (Button) findViewById(R.id.btnSystem);
        btnGeofence = (Button) findViewById(R.id.btnGeofence);
        btnPoll = (Button) findViewById(R.id.btnPoll);
        //Usuario
        txtuser = (TextView) findViewById(R.id.txtuser);
        //Slider
        rmaps = (RelativeLayout) findViewById(R.id.rmaps);
        imgDrawerBackground = (ImageView) findViewById(R.id.imageView4);
        imgBackground = (ImageView) findViewById(R.id.imgBackground);
        imgBackground2 = (ImageView) findViewById(R.id.imgBackground2);
        sifl = (ScrimInsetsFrameLayout) findViewById(R.id.scrimInsetsFrameLayout);


        txtMonth = (TextView) findViewById(R.id.txtMonth);
        txtHour = (TextView) findViewById(R.id.txtHour);
        txtNameUnit = (TextView) findViewById(R.id.txtNameUnit);
        txtNameFleet = (TextView) findViewById(R.id.txtNameFleet);
        txtLongitude = (TextView) findViewById(R.id.txtLongitude);
        txtLatitude = (TextView) findViewById(R.id.txtLatitude);
        txtSpeed = (TextView) findViewById(R.id.txtSpeed);
        txtHeading = (TextView) findViewById(R.id.txtHeading);
        txtStatus = (TextView) findViewById(R.id.txtStatus);
        txtPoi = (TextView) findViewById(R.id.txtPoi);
        txttimer = (TextView) findViewById(R.id.txttimer);

        /**
         * Tracking
         *
         */
        txtTUnit = (TextView) findViewById(R.id.txtTUnit);
        txtTFecha = (TextView) findViewById(R.id.txtTFecha);
        txtTSpeed = (TextView) findViewById(R.id.txtTSpeed);
        txtTHeading = (TextView) findViewById(R.id.txtTHeading);
        txtAlerts = (TextView) findViewById(R.id.txtAlerts);
        txtTPos = (TextView) findViewById(R.id.txtTPos);
        ltracking = (LinearLayout) findViewById(R.id.ltracking);


        mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map_relative_layout);
        // Gives the wrapper the map and an offset converted from dp to pixels for this screen's
        // density.
        mapWrapperLayout.init(map, Utils.getPixelsFromDp(this, 39 + 20));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        slidingDrawer = (SlidingDrawer) findViewById(R.id.drawer);
        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            public void onDrawerOpened() {
                Log.v("xxx", "onDrawerOpened execute anim");
            }
        });
        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            public void onDrawerClosed() {
            }
        });
        // The details panel stays hidden until onClickConfirmed shows it; slideUpClose hides it
        // again.
        slidingDrawer.setVisibility(View.GONE);
        // Swipe detection on the details panel, active only while no command is running. Example:
        // down at y=100, up at y=260 with little sideways motion gives deltaY=-160, vertical wins
        // and 160 > 100, so it counts as a downward swipe and closes the panel. Other long swipes
        // are consumed but only logged; short ones return false so the drawer handles the touch
        // itself.
        slidingDrawer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isCommandAnimationRunning) {
                    int action = MotionEventCompat.getActionMasked(event);

                    // Returning true on ACTION_DOWN is what makes Android deliver the matching
                    // ACTION_UP to this listener.
                    switch (action) {
                        case (MotionEvent.ACTION_DOWN):
                            downX = event.getX();
                            downY = event.getY();
                            return true;
                        case (MotionEvent.ACTION_UP):
                            upX = event.getX();
                            upY = event.getY();

                            float deltaX = downX - upX;
                            float deltaY = downY - upY;


                            // swipe horizontal?
                            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                                // Horizontal swipes past the threshold are consumed without any
                                // action other than logging.
                                if (Math.abs(deltaX) > MIN_DISTANCE) {
                                    // left or right
                                    if (deltaX > 0) {
                                        Log.v("xx", "onRightSwipe()");
                                        return true;
                                    }
                                    if (deltaX < 0) {
                                        Log.v("xx", "onLeftSwipe()");
                                        return true;
                                    }

                                } else {
                                    Log.i("xx", "Horizontal Swipe was only " + Math.abs(deltaX) + " long, need at least " + MIN_DISTANCE);

                                    return false;
                                }
                                return true;
                            }
                            // swipe vertical?
                            else {
                                // Only a downward vertical swipe acts, closing the panel via
                                // slideUpClose; an upward one is consumed and logged.
                                if (Math.abs(deltaY) > MIN_DISTANCE) {
                                    // top or down
                                    if (deltaY < 0) {
                                        Log.v("xx", "onDownSwipe()");
                                        slideUpClose(null);
                                        return true;
                                    }
                                    if (deltaY > 0) {
                                        Log.v("xx", "onUpSwipe()");
                                        return true;
                                    }
                                } else {
                                    Log.i("", "Vertical Swipe was only " + Math.abs(deltaY) + " long, need at least " + MIN_DISTANCE);
                                    return false; // We don't consume the event
                                }
                                return true;
                            }

                    }
                }
                // Any other action, or any touch while a command is running, is left to the
                // drawer.
                return false;
            }
        });

        drawerLayout.requestDisallowInterceptTouchEvent(false);
        // A transparent scrim keeps the map visible behind the nav drawer, whose own background is
        // the blurred snapshot set by openDrawer.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        // navBar mirrors the nav drawer's open state for onBackPressed; on close, the map-type and
        // menu buttons that openDrawer faded out are made visible and opaque again.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.openDrawer, R.string.closeDrawer) {
            public void onDrawerOpened(View drawerView) {
                Log.v("xx", "opened");
                navBar = true;

                super.onDrawerOpened(drawerView);
            }

            public void onDrawerClosed(View drawerView) {
                navBar = false;
                btnTypeMap.setVisibility(View.VISIBLE);
                btnMenu.setVisibility(View.VISIBLE);
                btnTypeMap.setAlpha(1);
                btnMenu.setAlpha(1);
                super.onDrawerClosed(drawerView);
            }
        };
        // Locked closed, so a user edge swipe cannot open the nav drawer; it opens only through
        // openDrawer's programmatic call.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setDrawerListener(drawerToggle);

        usuario = Configuration.getUser(getApplicationContext());
        txtuser.setText("User: " + usuario.getUserID());


        // Row 0 shows every unit; any other row n shows only the unit of lstPositions entry n-1.
        // Positions are reloaded for the full unit list first, so n-1 indexes the full list rather
        // than an earlier filter. Example: tapping row 2 fetches the unit of the second position
        // and redraws the map with that unit alone.
        lstUnit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Log.v("xxx", "click unit");
                backMenu(null);
                Log.v("xx", "entro setlisitem position:" + String.valueOf(position));

                lstPositions = db.getLastPositions(userBean.getUserID(), lstUnits);
                //Drawer filter by unit
                if (position != 0) {
                    List<BeanUnit> lstUnitTMP = new ArrayList<BeanUnit>();
                    BeanUnit u = db.fetchUnitByID(userBean.getUserID(), lstPositions.get(position - 1).getUnitID());
                    lstUnitTMP.add(u);
                    lstPositions = db.getLastPositions(userBean.getUserID(), lstUnitTMP);

                }

                showMap(lstPositions);

                // The adapter is recreated with the tapped row selected so that the highlight
                // follows the click.
                unitAdap = new unitAdapter(getApplicationContext(), lstUnits);
                unitAdap.setSelectedItem(position);

                lstUnit.setAdapter(unitAdap);

            }
        });


        // Hides the map toolbar that otherwise appears when a marker is tapped.
        map.getUiSettings().setMapToolbarEnabled(false);
        // Setting up the infowindow with current's marker info
        infoWindow = (ViewGroup) getLayoutInflater().inflate(R.layout.infowindow_custom, null);
        infoWindow2 = (ViewGroup) getLayoutInflater().inflate(R.layout.infowindow_custom2, null);

        infoTitle = (TextView) infoWindow.findViewById(R.id.title);
        infoSnippet = (TextView) infoWindow.findViewById(R.id.snippet);
        infoSnippetp2 = (TextView) infoWindow.findViewById(R.id.snippet2);

        infoTitle2 = (TextView) infoWindow2.findViewById(R.id.title);
        infoSnippet2 = (TextView) infoWindow2.findViewById(R.id.snippet);
        infoSnippetd2 = (TextView) infoWindow2.findViewById(R.id.snippet2);

        infoButton1 = (Button) infoWindow.findViewById(R.id.infoButton1);
        infoalert = (TextView) infoWindow.findViewById(R.id.alert);

        infoButtonListener = new OnInfoWindowElemTouchListener(infoButton1,
                this.getResources().getDrawable(R.drawable.details_button),
                this.getResources().getDrawable(R.drawable.details_button)) {

            // Opens the details view of the unit whose info window button was clicked
            protected void onClickConfirmed(View v, Marker marker) {
                // Finds the tapped marker by comparing titles across myMarkers; if several match,
                // the last one wins, and if none match index 0 is used. The index is valid in
                // lstPositions because showMap adds one marker per position in list order.
                int i = 0;
                int indexToFind = 0;
                for (Marker m : myMarkers) {
                    if (m.getTitle().equals(marker.getTitle())) {
                        indexToFind = i;
                    }
                    i++;
                }

                pos = lstPositions.get(indexToFind);
                // The unit is looked up with the position's own user ID and unit ID so the panel
                // shows its fleet, status and type.
                BeanUnit unit = db.fetchUnitByID(lstPositions.get(indexToFind).getUserID(), lstPositions.get(indexToFind).getUnitID());
                detailedUnit = unit;
                posUnit = indexToFind;

                txtNameUnit.setText(pos.getUnitName());
                txtNameFleet.setText(unit.getFleetID());
                txtLongitude.setText(Utils.longitudeString(pos.getLongitude()));
                txtLatitude.setText(Utils.latitudeString(pos.getLatitude()));
                txtSpeed.setText(pos.getSpeed() + "kts");

                txtHeading.setText(pos.getHeading() + "º");
                txtStatus.setText(pos.getStatus());
                txtPoi.setText(pos.getPoi());
                txtMonth.setText(Utils.getMonthName(pos.getTime()) + "\n " + Utils.getDay(pos.getTime()));
                txtHour.setText(Utils.getHoursAndMinutes(pos.getTime()));
                btnPoll.setText(getString(R.string.pollsystem));
                detailsViewIsOpen = true;
                //--------------------------------------------------------
                if (unit.getSystemStatus().equals(1)) {
                    btnGeofence.setText(getString(R.string.disarmgeofence));
                    btnGeofence.setBackgroundResource(R.drawable.geofence_button_blocked);
                } else {
                    btnGeofence.setText(getString(R.string.armgeofence));
                    btnGeofence.setBackgroundResource(R.drawable.geofence_button);
                }

                //========== Timer ================================
                countdownRemainingTime = 0;
                // A unit counts as blocked while its stored remaining time is above zero. The
                // visible countdown starts from that remaining time and ticks every
                // Configuration.TIEMPOSEG milliseconds, hiding the label when it reaches zero.
                if (checkIfUnitIsBlocked(unit)) {
                    txttimer.setVisibility(View.VISIBLE);
                    countdownRemainingTime = unit.getBlockedEndTime();
                    txttimer.setText(Utils.convertSecondsToMmSs(countdownRemainingTime));
                    countdownUpdater = new CountDownTimer(countdownRemainingTime, Configuration.TIEMPOSEG) {
                        public void onTick(long millisUntilFinished) {
                            txttimer.setText(Utils.convertSecondsToMmSs(millisUntilFinished));
                        }

                        public void onFinish() {
                            Log.v("yy", "onFinish CountDownTimer Time");
                            txttimer.setVisibility(View.INVISIBLE);
                        }
                    }.start();
                } else {
                    txttimer.setVisibility(View.INVISIBLE);
                }
                //=================================================
                if (unit.getSystemStatus().equals(1)) {
                    btnSystem.setText(getString(R.string.disarmsystem));
                    btnSystem.setBackgroundResource(R.drawable.system_button_blocked);
                } else {
                    btnSystem.setText(getString(R.string.armsystem));
                    btnSystem.setBackgroundResource(R.drawable.system_button);
                }
                //--------------------------------------------------------
                if (checkIfUnitIsBlocked(unit) && !db.checkIfPollUnitLocationSent(unit.getUnitID(), userBean.getUserID())) {
                    Log.v("btn","unit.getSystemStatus():"+unit.getSystemStatus());
                    if (unit.getSystemStatus().equals(1)) {
                        btnGeofence.setText("Disarming Initiated");
                        btnSystem.setText("Disarming Initiated");
                    }else{
                        btnGeofence.setText("Armming Initiated");
                        btnSystem.setText("Arming Initiated");
                    }
                }

                //--------------------------------------------------------

                try {
                    // Types starting with "SEC" in any case get the System button; others get the
                    // Geofence button. A type shorter than three characters or null makes
                    // substring throw, and the catch falls back to the Geofence button.
                    if (((unit.getUnitType()).substring(0, 3).toUpperCase()).equals("SEC")) {
                        Log.v("xx", " #### ----  ((detailedUnit.unitType.substringWithRange(0, end: 3))) : IS SEC  ----- !!!!");
                        fabProgressSystem.setVisibility(View.VISIBLE);
                        fabProgressGeofence.setVisibility(View.GONE);
                    } else {
                        fabProgressSystem.setVisibility(View.GONE);
                        fabProgressGeofence.setVisibility(View.VISIBLE);
                        Log.v("xx", " #### ----  ((detailedUnit.unitType.substringWithRange(0, end: 3))) : NO SEC  ----- !!!!");
                    }
                } catch (Exception e) {
                    fabProgressSystem.setVisibility(View.GONE);
                    fabProgressGeofence.setVisibility(View.VISIBLE);
                    Log.v("xx", " #### ----  ((Execption detailedUnit.unitType.substringWithRange(0, end: 3))) : NO SEC  ----- !!!!");
                }
                //--------------------------------------------------------
                if (checkIfUnitIsBlocked(unit) && !db.checkIfPollUnitLocationSent(unit.getUnitID(), userBean.getUserID())) {
                    btnPoll.setText("Polling Location");
                }

                //=====================================
                backMenu(null);
                slidingDrawer.setVisibility(View.VISIBLE);
                map.snapshot(new GoogleMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap snapshot) {
                        try {
                            Bitmap bmpblur;
                            bmpblur = BlurEffect.blur_bitmap_nav(getApplicationContext(), snapshot, sifl);
                            Log.v("xxxx", "--------entro details------------");
                            // Progress rings are cleared and zeroed before opening so a ring from
                            // a previous unit does not carry over.
                            pgPoll.clearAnimation();
                            pgSystem.clearAnimation();
                            pgGeofence.clearAnimation();
                            pgPoll.setProgress(0);
                            pgSystem.setProgress(0);
                            pgGeofence.setProgress(0);

                            imgBackground2.setImageBitmap(bmpblur);
                            slidingDrawer.animateOpen();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });


            }
        };
        infoButton1.setOnTouchListener(infoButtonListener);

        // ------------------ BLOCKED UNITS -------------------

        scheduleBlockedUnitsRelease();

        //mostrar mapa submbenu
        showMap(lstPositions);
    }

    /**
     * Syncs the drawer toggle after the activity has restored its state, as ActionBarDrawerToggle
     * requires.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * ChangeStyles: ImgButtons
     **/
    public void changeMap(View v) {
        // Toggles between hybrid and normal map types; satelliteMap holds the current choice and
        // both type buttons get the matching image.
        if (satelliteMap == false) {
            satelliteMap = true;
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            btnTypeMap.setImageResource(R.drawable.maptype_button_enabled);
            btnTypeMap2.setImageResource(R.drawable.maptype_button_enabled);
        } else {
            satelliteMap = false;
            btnTypeMap.setImageResource(R.drawable.maptype_button_disabled);
            btnTypeMap2.setImageResource(R.drawable.maptype_button_disabled);
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

    }

    /**
     * Draws a track: each position gets a flat marker titled with its coordinates and its POI as
     * snippet, coloured by place in the list, and consecutive points are joined by a geodesic
     * line. Example with three points: index 0 green, index 1 yellow, index 2 red. With one point
     * only the green branch runs and no line is drawn. Markers are added to myMarkers in list
     * order, which nextPos and backPos rely on.
     */
    private void updateMap(List<BeanPosition> lstPositions) {
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker arg0) {
                return null;
            }

            @Override
            public View getInfoContents(final Marker marker) {
                // Setting up the infowindow for current's marker
                infoTitle2.setText(marker.getTitle());

                // A snippet with a comma is split in two. For "Port,Dock" the first line shows
                // "Port" and the second "Dock"; parts after the second comma are not shown.
                String separated = marker.getSnippet();
                String[] split = separated.split(",");

                if (split.length > 1) {
                    infoSnippet2.setText(split[0]);
                    infoSnippetd2.setText(split[1]);
                } else {
                    infoSnippet2.setText(marker.getSnippet());
                    infoSnippetd2.setText("");
                }
                mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow2);
                return infoWindow2;
            }
        });
        // The lists are reset before map.clear so they never hold markers or circles that clear
        // has already removed.
        myMarkers = new ArrayList<Marker>();
        myCircles = new ArrayList<Circle>();
        map.clear();

        // Polyline options
        PolylineOptions pathLine = new PolylineOptions();
        pathLine.color(getResources().getColor(R.color.polilyne)).geodesic(true).width(2);
        int counter = 0;
        builder = new LatLngBounds.Builder();
        for (BeanPosition item : lstPositions) {

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.title("Lat: " + item.getLatitude() + " Long: " + item.getLongitude());

            // An empty POI is replaced by a fixed text so the info window always has a snippet.
            if (item.getPoi().equals("")) {
                markerOptions.snippet("POI not received");
            } else {
                markerOptions.snippet(item.getPoi());
            }
            if (counter == 0) {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.custom_marker_green));
            } else if (counter > 0 && counter < lstPositions.size() - 1) {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.custom_marker_yellow));
            } else if (counter == lstPositions.size() - 1) {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.custom_marker_red));
            }
            counter++;
            markerOptions.position(new LatLng(Double.valueOf(item.getLatitude()), Double.valueOf(item.getLongitude())));
            markerOptions.flat(true);
            // Every point is added to builder so getTracking can fit the camera around the whole
            // track.
            builder.include(markerOptions.getPosition());

            myMarkers.add(map.addMarker(markerOptions));
            pathLine.add(markerOptions.getPosition());
        }
        // A line needs at least two points, so single-point tracks show only the marker.
        if (lstPositions.size() > 1) {
            map.addPolyline(pathLine);
        }
    }

    /**
     * Draws the current view: one flat boat marker per position, red with a geofence circle when
     * the unit's system status is 1, green otherwise. Marker titles are "name,alert" and snippets
     * are the POI. The info window adapter splits those back apart and binds infoButtonListener to
     * the marker. The camera is positioned once the map reports it is loaded.
     */
    private void showMap(List<BeanPosition> lstPositions) {
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker arg0) {
                return null;
            }

            @Override
            public View getInfoContents(final Marker marker) {
                // The title is split on the comma placed by the marker loop below. For
                // "Boat1,Warning: low" the title shows "Boat1" and the alert line shows "Warning:
                // low" in the warning colour. Text containing "ALERT:" in any case gets the alert
                // colour, and anything else gets the no-alerts colour.
                String[] contentInfo = marker.getSnippet().split(",");
                String[] titleInfo = marker.getTitle().split(",");

                if (titleInfo.length > 1) {
                    infoTitle.setText(titleInfo[0]);
                    infoalert.setText(titleInfo[1]);

                    if (titleInfo[1].toUpperCase().contains("WARNING")) {
                        infoalert.setTextColor(getResources().getColor(R.color.WarningTextColor));
                    } else {
                        if (titleInfo[1].toUpperCase().contains("ALERT:") ) {
                            infoalert.setTextColor(getResources().getColor(R.color.AlertTextColor));
                        }else{
                            infoalert.setTextColor(getResources().getColor(R.color.NoAlertsTextColor));
                        }
                    }
                } else {
                    infoTitle.setText(marker.getTitle());
                    infoalert.setText("");
                }

                // Setting up the infowindow for current's marker
                if (contentInfo.length > 1) {
                    infoSnippet.setText(contentInfo[0]);
                    infoSnippetp2.setText(contentInfo[1]);
                    // The listener must know the marker of the window being drawn, because
                    // onClickConfirmed uses it to locate the position.
                    infoButtonListener.setMarker(marker);
                } else {
                    infoSnippet.setText(marker.getSnippet());
                    infoSnippetp2.setText("");
                    infoButtonListener.setMarker(marker);
                }

                mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
                return infoWindow;

            }
        });
        myMarkers = new ArrayList<Marker>();
        myCircles = new ArrayList<Circle>();
        map.clear();
        builder = new LatLngBounds.Builder();
        for (BeanPosition item : lstPositions) {
            // Each position is matched to its unit for status and geofence radius, so the unit
            // must exist in the database.
            BeanUnit unit = db.fetchUnitByID(userBean.getUserID(), item.getUnitID());

            MarkerOptions markerOptions = new MarkerOptions();

            if (unit.getSystemStatus().equals(1)) {
                // The radius defaults to 500 metres when the unit has none or an empty one.
                Double radius = 500.0;
                if (unit.getGeofenceRadius() != null && !unit.getGeofenceRadius().equals("")) {
                    // The radius string is parsed as metres, so "250" draws a 250 m circle; a
                    // value that is not a number would throw here.
                    radius = Double.parseDouble(unit.getGeofenceRadius());
                }

                CircleOptions cOptions = new CircleOptions();
                cOptions.center(new LatLng(Double.valueOf(item.getLatitude()), Double.valueOf(item.getLongitude())));
                cOptions.radius(radius)
                        .strokeColor(R.color.circlestroke)
                        .strokeWidth(0)
                        .fillColor(0x15FF0000);

                myCircles.add(map.addCircle(cOptions));
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_boat_red));

            } else {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_boat_green));

            }
            markerOptions.position(new LatLng(Double.valueOf(item.getLatitude()), Double.valueOf(item.getLongitude())));
            // An empty alert title becomes "No Alerts" and the title is "name,No Alerts";
            // otherwise it is "name,Title: Content". updateMarkerIconColor later finds markers by
            // the "name," prefix.
            String trackingStatusLabelTitle = "No Alerts";
            if (!item.getTrackingAlertTitle().equals("") ){
                trackingStatusLabelTitle = item.getTrackingAlertTitle();
            }

            if (trackingStatusLabelTitle.equals("No Alerts")) {
                markerOptions.title(item.getUnitName() + "," + trackingStatusLabelTitle);
            }else {
                markerOptions.title(item.getUnitName() + "," + trackingStatusLabelTitle + ": " + item.getTrackingAlertContent());
            }

            if (item.getPoi().equals("")) {
                markerOptions.snippet("POI not received");
            } else {
                markerOptions.snippet(item.getPoi());

            }

            markerOptions.flat(true);
            builder.include(markerOptions.getPosition());

            myMarkers.add(map.addMarker(markerOptions));
        }
        // One position is centred at zoom 3; two or more are fitted into bounds with 200 px
        // padding; no positions leaves the camera where it is. Both moves wait for the map-loaded
        // callback, which replaces any earlier one.
        if (lstPositions.size() == 1) {
            final LatLng ll = new LatLng(Double.valueOf(lstPositions.get(0).getLatitude()), Double.valueOf(lstPositions.get(0).getLongitude()));
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 3));
                }
            });

        } else if (lstPositions.size() > 1) {
            // Built only when at least two points were included, so the bounds are never empty.
            LatLngBounds bounds = builder.build();
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
                }
            });
        }
    }


    /***
     * MenuListener
     */

    public void openDrawer(View v) {


        // The drawer opens only once the map snapshot is ready. The full blurred snapshot becomes
        // the drawer background and is kept in bitmap for the fleet dialog. A cropped blurred copy
        // fills imgDrawerBackground.
        map.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                // The cropped copy feeds the drawer's own image, while the full blurred snapshot
                // becomes both the page background and the bitmap kept for the fleet dialog.
                try {
                    Bitmap b = Utils.cropBitmap(snapshot, getApplicationContext());
                    bitmap = BlurEffect.blur_bitmap_nav(getApplicationContext(), snapshot, sifl);
                    imgDrawerBackground.setImageBitmap(BlurEffect.blur_bitmap_nav(getApplicationContext(), b, sifl));
                    imgBackground.setImageBitmap(bitmap);
                    drawerLayout.openDrawer(Gravity.LEFT);

                    // Both buttons fade to transparent over 300 ms and are then removed from
                    // layout; onDrawerClosed and backMenu bring them back.
                    btnTypeMap.animate().alpha(0)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    btnTypeMap.setVisibility(View.GONE);
                                }
                            });


                    btnMenu.animate().alpha(0)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    btnMenu.setVisibility(View.GONE);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

    }

    /**
     * Closes the nav drawer and shows the blurred background behind the fleet picker. Picking an
     * entry reloads units for that fleet, resets the list selection, reloads positions and redraws
     * the map; entry 0 relabels the button as all fleets, others show the fleet ID. Closing the
     * dialog only hides the background.
     */
    public void allFleetsClick(View v) {
        backMenu(null);

        imgBackground.setVisibility(View.VISIBLE);
        new customDialogList(this, lstFleets, bitmap) {
            public void okClick(int itemSelected) {
                backMenu(null);
                lstUnits = db.getUnitsbyFleet(userBean.getUserID(), lstFleets.get(itemSelected).getFleetID());
                unitAdap = new unitAdapter(getApplicationContext(), lstUnits);
                lstUnit.setAdapter(unitAdap);
                unitAdap.setSelectedItem(-1);
                imgBackground.setVisibility(View.GONE);
                lstPositions = db.getLastPositions(userBean.getUserID(), lstUnits);

                if (itemSelected == 0) {
                    btnAllfleets.setText(getString(R.string.allfleets));
                } else {
                    btnAllfleets.setText(lstFleets.get(itemSelected).getFleetID());
                }
                showMap(lstPositions);

            }

            public void closeClick() {
                imgBackground.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Closes the nav drawer and fades the map-type and menu buttons back to full opacity over 300
     * ms, making them visible as the fade starts.
     */
    public void backMenu(View v) {
        Log.v("xx", "backMenu");
        drawerLayout.closeDrawer(Gravity.LEFT);
        btnTypeMap.animate().alpha(1)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationEnd(animation);
                        btnTypeMap.setVisibility(View.VISIBLE);
                    }
                });


        btnMenu.animate().alpha(1)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationEnd(animation);
                        btnMenu.setVisibility(View.VISIBLE);
                    }
                });


    }

    /**
     * Asks for confirmation, then cancels every unit countdown and the details countdown, each
     * inside its own try so one failure does not stop the rest. It then opens the login screen
     * without the default animation and finishes this activity.
     */
    public void exitApp(View v) {
        Log.v("xx", "backMenu");
        new customDialogYesNo(this, getString(R.string.sigounttitle), getString(R.string.sigountcontent)) {
            public void yesClick() {
                for (CountDownTimer t : timersUnits) {
                    try {
                        t.cancel();
                    } catch (Exception e) {
                    }
                }

                try {
                    countdownUpdater.cancel();
                } catch (Exception e) {
                }
                Intent intent = new Intent(getApplicationContext(), act_login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
                finish();


            }

            public void noClick() {

            }
        };

    }

    /**
     * Does nothing while a command is running. Otherwise back closes, in order of priority, the
     * tracking panel, the details panel or the nav drawer, and only when none is open asks to
     * exit.
     */
    @Override
    public void onBackPressed() {
        if (!isCommandAnimationRunning) {
            if (isTracking) {
                Log.v("xx", "closetracking");
                closeTrackingOnBack();
            } else if (detailsViewIsOpen) {
                Log.v("xx", "closedetails");
                slideUpClose(null);
            } else if (navBar) {
                backMenu(null);
            } else {
                if (!isTracking && !detailsViewIsOpen) {
                    Log.v("xx", "exitapp");
                    exitApp(null);
                }
            }
        }
    }


    /**
     * CurrentPositions Click
     */
    public void currentPositions(View v) {
        // After confirmation and a connectivity check, shows a progress dialog that runs
        // HttpCurrentPositions. On success, tapping OK on the result dialog reloads fleets, units
        // and positions from the database, resets the list and fleet label and redraws the map. On
        // error only the background is hidden. Without a network, only a notice is shown.
        Log.v("xx", "currentPositions");
        new customDialogYesNo(this, getString(R.string.alertrecenttitle), getString(R.string.alertrecentcontent)) {
            public void yesClick() {
                if (Utilitario.fnValidarConectividad(getApplicationContext())) {
                    backMenu(null);
                    imgBackground.setVisibility(View.VISIBLE);
                    new customDialogProgress(actMaps.this, getString(R.string.gettingrecent)) {
                        public void eventProgress() {
                            new HttpCurrentPositions(actMaps.this) {
                                public void okHttp() {
                                    closeCustomDialog();
                                    new customDialog(actMaps.this, getString(R.string.alertrecenttitleresult), getString(R.string.alertrecentcontentresult1)) {
                                        public void okClick() {
                                            Log.v("xx", "Fail result");
                                            currentTrackingIndex = 0;
                                            lstFleets = db.getFleets(userBean.getUserID(), true);
                                            lstUnits = db.getUnits(userBean.getUserID(), true);
                                            lstPositions = db.getLastPositions(userBean.getUserID(), lstUnits);
                                            unitAdap = new unitAdapter(getApplicationContext(), lstUnits);
                                            lstUnit.setAdapter(unitAdap);
                                            btnAllfleets.setText(getString(R.string.allfleets));
                                            showMap(lstPositions);
                                            imgBackground.setVisibility(View.GONE);

                                            this.closeCustomDialog();
                                        }
                                    };
                                }

                                public void errorHttp() {
                                    closeCustomDialog();
                                    new customDialog(actMaps.this, getString(R.string.alertrecenttitleresult), getString(R.string.alertrecentcontentresult2)) {
                                        public void okClick() {
                                            Log.v("xx", "Fail result");
                                            imgBackground.setVisibility(View.GONE);
                                            this.closeCustomDialog();
                                        }
                                    };
                                }
                            };
                        }
                    };
                } else {
                    new customDialog(actMaps.this, getString(R.string.networktitle), getString(R.string.networksumary)) {
                        public void okClick() {
                            Log.v("xx", "Fail result");
                        }
                    };
                }
            }

            public void noClick() {

            }
        };

    }

    /**
     * TrackingPositions Click
     */
    public void trackingPositions(View v) {
        // Same confirmation, connectivity and progress flow as currentPositions, but with
        // HttpTrackingPositions. On success the lists and adapter are reloaded at once, the
        // returned units text is appended to the result message, and the map is redrawn only when
        // that dialog is confirmed.
        Log.v("xx", "trackingPositions");
        new customDialogYesNo(this, getString(R.string.alerttrackingtitle), getString(R.string.alerttrackingcontent)) {
            public void yesClick() {
                if (Utilitario.fnValidarConectividad(getApplicationContext())) {
                    backMenu(null);
                    imgBackground.setVisibility(View.VISIBLE);
                    new customDialogProgress(actMaps.this, getString(R.string.gettingtracking)) {
                        public void eventProgress() {
                            new HttpTrackingPositions(actMaps.this) {
                                public void okHttp(String units) {
                                    closeCustomDialog();

                                    currentTrackingIndex = 0;
                                    lstFleets = db.getFleets(userBean.getUserID(), true);
                                    lstUnits = db.getUnits(userBean.getUserID(), true);
                                    lstPositions = db.getLastPositions(userBean.getUserID(), lstUnits);
                                    unitAdap = new unitAdapter(getApplicationContext(), lstUnits);
                                    unitAdap.setSelectedItem(-1);
                                    lstUnit.setAdapter(unitAdap);
                                    btnAllfleets.setText(getString(R.string.allfleets));


                                    new customDialog(actMaps.this, getString(R.string.alerttrackingtitlehistory), getString(R.string.alerttrackingcontenthistory1) + units) {
                                        public void okClick() {
                                            Log.v("xx", "Fail result");

                                            showMap(lstPositions);
                                            imgBackground.setVisibility(View.GONE);

                                            this.closeCustomDialog();


                                        }
                                    };

                                }

                                public void errorHttp() {
                                    closeCustomDialog();
                                    new customDialog(actMaps.this, getString(R.string.alerttrackingtitlehistory), getString(R.string.alerttrackingcontenthistory2)) {
                                        public void okClick() {
                                            Log.v("xx", "Fail result");
                                            imgBackground.setVisibility(View.GONE);
                                            this.closeCustomDialog();
                                        }
                                    };
                                }
                            };
                        }
                    };
                } else {
                    new customDialog(actMaps.this, getString(R.string.networktitle), getString(R.string.networksumary)) {
                        public void okClick() {
                            Log.v("xx", "Fail result");
                        }
                    };
                }
            }

            public void noClick() {

            }
        };

    }

    /**
     * SliderListener
     */
    public void getTracking(View v) {
        // Closes the details panel and fades in the tracking panel over 700 ms; the track work
        // runs when the fade starts. pos must be set, so a details panel must have been opened
        // first. The stored track for that unit must have at least one entry because entry 0 is
        // read directly. The map is replaced by updateMap, and a blue marker is appended over the
        // first point, which nextPos and backPos later look for at index lstTracking.size().
        Log.v("xx", "trackingPositions");
        if (!isCommandAnimationRunning) {
            slidingDrawer.animateClose();
            detailsViewIsOpen = false;
            isTracking = true;
            ltracking.animate().alpha(1)
                    .setDuration(700)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationEnd(animation);
                            slidingDrawer.setVisibility(View.GONE);
                            ltracking.setVisibility(View.VISIBLE);
                            btnTypeMap.setVisibility(View.GONE);
                            btnMenu.setVisibility(View.GONE);


                            lstTracking = db.fetchUnitTrackingPositions(pos.getUnitID(), pos.getUnitName(), userBean.getUserID());
                            currentTrackingIndex = 0;
                            txtTUnit.setText(lstTracking.get(0).getUnitName());
                            txtTFecha.setText(lstTracking.get(0).getTime());
                            txtTSpeed.setText(lstTracking.get(0).getSpeed() + "kts");
                            txtTHeading.setText(lstTracking.get(0).getHeading() + "°");
                            // Alert label rules, repeated in nextPos and backPos: an empty title
                            // shows "No Alerts" in the no-alerts colour. Otherwise "Title:
                            // Content" is shown, coloured as a warning for "Warning" and as an
                            // alert for "Alert" in any case; any other title keeps the no-alerts
                            // colour set just before.
                            String trackingStatusLabelTitle = lstTracking.get(currentTrackingIndex).getTrackingAlertTitle();
                            String trackingStatusLabelContent = lstTracking.get(currentTrackingIndex).getTrackingAlertContent();
                            txtAlerts.setText(trackingStatusLabelTitle);
                            txtAlerts.setTextColor(getResources().getColor(R.color.NoAlertsTextColor));

                            if (lstTracking.get(currentTrackingIndex).getTrackingAlertTitle().equals("")) {
                                trackingStatusLabelTitle = "No Alerts";
                            }

                            if (trackingStatusLabelTitle.toUpperCase().equalsIgnoreCase("NO ALERTS")) {
                                txtAlerts.setText(trackingStatusLabelTitle);
                            }else{
                                txtAlerts.setText(trackingStatusLabelTitle + ": " + trackingStatusLabelContent);
                            }

                            if (!trackingStatusLabelTitle.equalsIgnoreCase("No Alerts")) {
                                if (trackingStatusLabelTitle.toUpperCase().equalsIgnoreCase("WARNING")) {
                                    txtAlerts.setTextColor(getResources().getColor(R.color.WarningTextColor));
                                } else {
                                    if (trackingStatusLabelTitle.toUpperCase().equalsIgnoreCase("ALERT")) {
                                        txtAlerts.setTextColor(getResources().getColor(R.color.AlertTextColor));
                                    }
                                }

                            }
                            txtTPos.setText(String.valueOf(1));

                            // With a single stored point the step arrows are hidden and a dialog
                            // says there is no further history; with more points both arrows show.
                            if (lstTracking.size() == 1) {
                                btnNexPos.setVisibility(View.INVISIBLE);
                                btnBackPos.setVisibility(View.INVISIBLE);
                                new customDialog(actMaps.this, getString(R.string.alerttrackingtitleHis), getString(R.string.alerttrackingcontentHis)) {
                                    public void okClick() {
                                        Log.v("xx", "Fail result");

                                    }
                                };
                            } else {
                                btnNexPos.setVisibility(View.VISIBLE);
                                btnBackPos.setVisibility(View.VISIBLE);
                            }
                            updateMap(lstTracking);
                            // The blue marker copies the title, snippet and position of the
                            // current point and is appended last, so the point markers keep their
                            // indexes.
                            Marker m = myMarkers.get(currentTrackingIndex);
                            MarkerOptions blueMarkerOptions = new MarkerOptions();
                            blueMarkerOptions.title(m.getTitle());
                            blueMarkerOptions.snippet(m.getSnippet());
                            blueMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.custom_marker_blue));
                            blueMarkerOptions.position(m.getPosition());
                            myMarkers.add(map.addMarker(blueMarkerOptions));
                            // Uses zoom 12 when the track has one position. Otherwise it fits the
                            // bounds that updateMap just rebuilt from the tracking points, with
                            // 200 px padding.
                            if (lstTracking.size() == 1) {
                                final LatLng ll = new LatLng(Double.valueOf(lstTracking.get(0).getLatitude()), Double.valueOf(lstTracking.get(0).getLongitude()));
                                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                    @Override
                                    public void onMapLoaded() {
                                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 12));
                                    }
                                });

                            } else if (lstTracking.size() > 1) {
                                LatLngBounds bounds = builder.build();
                                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                    @Override
                                    public void onMapLoaded() {
                                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
                                    }
                                });

                            }


                        }
                    });

        }

    }

    /**
     * Hides the tracking panel and restores the map buttons. With a view, as from the close
     * button, it also redraws the current positions and zooms to 15 on the last detailed unit.
     * With null, as from fwdCommandSelectUpdatedUnit, it skips the redraw because that caller
     * redraws through the list click.
     */
    public void closeTracking(View v) {
        Log.v("xx", "trackingPositions");
        ltracking.setVisibility(View.GONE);
        btnTypeMap.setVisibility(View.VISIBLE);
        btnMenu.setVisibility(View.VISIBLE);
        isTracking = false;

        if (v != null) {
            showMap(lstPositions);
            if (posUnit != -1) {
                final Marker m = myMarkers.get(posUnit);
                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(m.getPosition(), 15));
                    }
                });
            }
        }
    }

    //Para cancelar al presionar atrás
    public void closeTrackingOnBack() {
        // Back-press version of closeTracking that always redraws the last positions and zooms to
        // the detailed unit's marker at level 15.
        Log.v("xx", "trackingPositions");
        ltracking.setVisibility(View.GONE);
        btnTypeMap.setVisibility(View.VISIBLE);
        btnMenu.setVisibility(View.VISIBLE);
        isTracking = false;
        showMap(lstPositions);
        if (posUnit != -1) {
            final Marker m = myMarkers.get(posUnit);
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(m.getPosition(), 15));
                }
            });
        }
    }

    /**
     * Closes the details panel and hides it 500 ms later so the close animation can finish first,
     * then clears the details and tracking flags and stops the visible countdown. While a command
     * is running it only keeps the panel visible.
     */
    public void slideUpClose(View v) {
        if (!isCommandAnimationRunning) {
            Log.v("xx", "slideUpClose");
            slidingDrawer.animateClose();
            Handler mHandler = new Handler();
            Runnable mRunnable = new Runnable() {
                @Override
                public void run() {

                    slidingDrawer.setVisibility(View.GONE);// This method will be executed once the timer is over
                }
            };
            mHandler.postDelayed(mRunnable, 500);

            detailsViewIsOpen = false;
            isTracking = false;
            try {
                countdownUpdater.cancel();
            } catch (Exception e) {
            }
            txttimer.setVisibility(View.INVISIBLE);
        } else {
            slidingDrawer.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Tracking controls
     **/
    public void nextPos(View v) {
        Log.v("xx", "nexPos");


        // The blue marker sits at index lstTracking.size() because updateMap added one marker per
        // point before it; it is removed from both the map and the list before a new one is added.
        Marker mBlue = myMarkers.get(lstTracking.size());
        mBlue.remove();
        myMarkers.remove(lstTracking.size());

        // Steps forward with wrap-around: with four points, index 3 goes back to 0.
        if (currentTrackingIndex == lstTracking.size() - 1) {
            currentTrackingIndex = 0;
        } else {
            currentTrackingIndex++;
        }
        final Marker m = myMarkers.get(currentTrackingIndex);


        MarkerOptions blueMarkerOptions = new MarkerOptions();
        blueMarkerOptions.title(m.getTitle());
        blueMarkerOptions.snippet(m.getSnippet());
        blueMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.custom_marker_blue));
        blueMarkerOptions.position(m.getPosition());
        // The new blue marker is appended last again, restoring the layout nextPos and backPos
        // expect.
        myMarkers.add(map.addMarker(blueMarkerOptions));

        txtTUnit.setText(lstTracking.get(currentTrackingIndex).getUnitName());
        txtTFecha.setText(lstTracking.get(currentTrackingIndex).getTime());
        txtTSpeed.setText(lstTracking.get(currentTrackingIndex).getSpeed() + "kts");
        txtTHeading.setText(lstTracking.get(currentTrackingIndex).getHeading() + "°");
        txtTPos.setText(String.valueOf(currentTrackingIndex + 1));

        String trackingStatusLabelTitle = lstTracking.get(currentTrackingIndex).getTrackingAlertTitle();
        String trackingStatusLabelContent = lstTracking.get(currentTrackingIndex).getTrackingAlertContent();
        txtAlerts.setText(trackingStatusLabelTitle);
        txtAlerts.setTextColor(getResources().getColor(R.color.NoAlertsTextColor));

        if (lstTracking.get(currentTrackingIndex).getTrackingAlertTitle().equals("")) {
            trackingStatusLabelTitle = "No Alerts";
        }

        if (trackingStatusLabelTitle.toUpperCase().equalsIgnoreCase("NO ALERTS")) {
            txtAlerts.setText(trackingStatusLabelTitle);
        }else{
            txtAlerts.setText(trackingStatusLabelTitle + ": " + trackingStatusLabelContent);
        }

        if (!trackingStatusLabelTitle.equalsIgnoreCase("No Alerts")) {
            if (trackingStatusLabelTitle.toUpperCase().equalsIgnoreCase("WARNING")) {
                txtAlerts.setTextColor(getResources().getColor(R.color.WarningTextColor));
            } else {
                if (trackingStatusLabelTitle.toUpperCase().equalsIgnoreCase("ALERT")) {
                    txtAlerts.setTextColor(getResources().getColor(R.color.AlertTextColor));
                }
            }

        }

        // The camera zooms to 15 on the new point once the map-loaded callback fires, replacing
        // any earlier callback.
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(m.getPosition(), 15));
            }
        });


    }

    public void backPos(View v) {
        Log.v("xx", "backPos");

        // Same removal of the trailing blue marker as in nextPos, relying on the same marker
        // layout.
        Marker mBlue = myMarkers.get(lstTracking.size());
        mBlue.remove();
        myMarkers.remove(lstTracking.size());

        // Steps backward with wrap-around: from index 0 with four points it moves to index 3.
        if (currentTrackingIndex == 0) {
            currentTrackingIndex = lstTracking.size() - 1;
        } else {
            currentTrackingIndex--;
        }
        final Marker m = myMarkers.get(currentTrackingIndex);


        MarkerOptions blueMarkerOptions = new MarkerOptions();
        blueMarkerOptions.title(m.getTitle());
        blueMarkerOptions.snippet(m.getSnippet());
        blueMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.custom_marker_blue));
        blueMarkerOptions.position(m.getPosition());
        myMarkers.add(map.addMarker(blueMarkerOptions));
        txtTUnit.setText(lstTracking.get(currentTrackingIndex).getUnitName());
        txtTFecha.setText(lstTracking.get(currentTrackingIndex).getTime());
        txtTSpeed.setText(lstTracking.get(currentTrackingIndex).getSpeed() + "kts");
        txtTHeading.setText(lstTracking.get(currentTrackingIndex).getHeading() + "°");
        txtTPos.setText(String.valueOf(currentTrackingIndex + 1));

        String trackingStatusLabelTitle = lstTracking.get(currentTrackingIndex).getTrackingAlertTitle();
        String trackingStatusLabelContent = lstTracking.get(currentTrackingIndex).getTrackingAlertContent();
        txtAlerts.setText(trackingStatusLabelTitle);
        txtAlerts.setTextColor(getResources().getColor(R.color.NoAlertsTextColor));

        if (lstTracking.get(currentTrackingIndex).getTrackingAlertTitle().equals("")) {
            trackingStatusLabelTitle = "No Alerts";
        }
        if (trackingStatusLabelTitle.toUpperCase().equalsIgnoreCase("NO ALERTS")) {
            txtAlerts.setText(trackingStatusLabelTitle);
        }else {
            txtAlerts.setText(trackingStatusLabelTitle + ": " + trackingStatusLabelContent);
        }

        if (!trackingStatusLabelTitle.equalsIgnoreCase("No Alerts")) {
            if (trackingStatusLabelTitle.toUpperCase().equalsIgnoreCase("WARNING")) {
                txtAlerts.setTextColor(getResources().getColor(R.color.WarningTextColor));
            } else {
                if (trackingStatusLabelTitle.toUpperCase().equalsIgnoreCase("ALERT")) {
                    txtAlerts.setTextColor(getResources().getColor(R.color.AlertTextColor));
                }
            }

        }


        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(m.getPosition(), 15));
            }
        });

    }


    /**
     * Runs only when no command is in flight and the unit's output status is 0 or 1. A unit
     * already in the user's blocked list only gets the blocked notice. Otherwise, with a network,
     * it animates the ring for 30 s and sends output "0". After that succeeds it waits 30 s and
     * sends output "1". When the second call succeeds it shows a result dialog, clears the running
     * flag and blocks the unit. Either error clears the flag and zeroes all rings.
     */
    public void systemClick(View v) {
        if (!isCommandAnimationRunning) {

            BeanUnit unit = db.fetchUnitByID(userBean.getUserID(), pos.getUnitID());
            detailedUnit = unit;

            if (unit.getOutputStatus().equals(0) || unit.getOutputStatus().equals(1)) {
                // The blocked list is the user's comma-separated string; the unit ID must match an
                // entry exactly.
                if (Arrays.asList(userBean.getUnitsBlocked().split(",")).contains(pos.getUnitID())) {
                    Log.v("xx", "FWD MESSAGES CURRENTLY BLOCKED!");
                    alertBlockedFwdMessages(unit.getUnitID());
                } else {
                    if (Utilitario.fnValidarConectividad(getApplicationContext())) {
                        isCommandAnimationRunning = true;
                        pgSystem.setProgress(0);
                        pgSystem.setProgressWithAnimation(100, 30000);
                        // The first command always sends "0"; the delayed second one always sends
                        // "1", whatever the current system status.
                        String stringValue = "0";

                        Log.v("btn","unit.getSystemStatus():"+unit.getSystemStatus());
                        if (unit.getSystemStatus().equals(1)) {
                            btnSystem.setText("Disarming Initiated");
                        }else{
                            btnSystem.setText("Arming Initiated");
                        }

                        btnSystem.setTextColor(getResources().getColor(android.R.color.white));

                        //--------------------------- FIRST COMMAND ------------------------------
                        new HttpCommandSystem(actMaps.this, stringValue, pos.getUnitID()) {
                            public void okHttp(final String msg) {
                                // The 30 s wait matches the 30 s ring animation started above.
                                int delay = 30000;

                                Handler mHandler = new Handler();
                                Runnable mRunnable = new Runnable() {
                                    @Override
                                    public void run() {// This method will be executed once the timer is over
                                        String stringValueOut = "1";

                                        //--------------------------- SECOND COMMAND ------------------------------
                                        new HttpCommandSystem(actMaps.this, stringValueOut, pos.getUnitID()) {
                                            public void okHttp(final String msg) {

                                                Log.v("xx", "SET OUTPUT FUNCTION MESSAGE - (stringValue): (" + msg + ")");
                                                pgSystem.clearAnimation();
                                                pgSystem.setProgress(0);


                                                new customDialog(actMaps.this, getString(R.string.cSysTitle), getString(R.string.cSysContent)) {
                                                    public void okClick() {
                                                    }
                                                };

                                                isCommandAnimationRunning = false;
                                                // Blocking starts only after the second command
                                                // succeeds, so a failure leaves the unit free to
                                                // retry.
                                                blockFwdMessages(unit.getUnitID());


                                            }

                                            public void errorHttp() {
                                                isCommandAnimationRunning = false;
                                                pgSystem.setProgress(0);
                                                pgGeofence.setProgress(0);
                                                pgPoll.setProgress(0);
                                            }
                                        };
                                    }
                                };

                                mHandler.postDelayed(mRunnable, delay);


                            }

                            public void errorHttp() {
                                isCommandAnimationRunning = false;
                                pgSystem.setProgress(0);
                                pgGeofence.setProgress(0);
                                pgPoll.setProgress(0);
                            }
                        };
                    } else {
                        new customDialog(actMaps.this, getString(R.string.networktitle), getString(R.string.networksumary)) {
                            public void okClick() {
                                Log.v("xx", "Fail result");
                            }
                        };
                    }

                }
            }


        }
    }

    /**
     * Same gating as systemClick, but sends a single geofence command. After it succeeds the 30 s
     * wait runs before the result dialog, the flag reset and the block, so the ring finishes its
     * 30 s sweep first.
     */
    public void geofenceClick(View v) {
        if (!isCommandAnimationRunning) {
            BeanUnit unit = db.fetchUnitByID(userBean.getUserID(), pos.getUnitID());
            detailedUnit = unit;
            if (unit.getOutputStatus().equals(0) || unit.getOutputStatus().equals(1)) {
                if (Arrays.asList(userBean.getUnitsBlocked().split(",")).contains(pos.getUnitID())) {
                    Log.v("xx", "FWD MESSAGES CURRENTLY BLOCKED!");
                    alertBlockedFwdMessages(unit.getUnitID());
                } else {
                    if (Utilitario.fnValidarConectividad(getApplicationContext())) {
                        isCommandAnimationRunning = true;

                        pgGeofence.setProgress(0);
                        pgGeofence.setProgressWithAnimation(100, 30000);
                        String stringValue = "0";

                        Log.v("btn","unit.getSystemStatus():"+unit.getSystemStatus());
                        if (unit.getSystemStatus().equals(1)) {
                            btnGeofence.setText("Disarming Initiated");
                        }else{
                            btnGeofence.setText("Arming Initiated");
                        }

                        btnGeofence.setTextColor(getResources().getColor(android.R.color.white));


                        // Status 0 sends "1"; status 1, or any other value, sends "0".
                        if (unit.getSystemStatus().equals(0)) {
                            stringValue = "1";
                        }
                        new HttpCommandGeofence(actMaps.this, stringValue, pos.getUnitID()) {
                            public void okHttp(final String msg) {

                                int delay = 30000;

                                Handler mHandler = new Handler();
                                Runnable mRunnable = new Runnable() {
                                    @Override
                                    public void run() {// This method will be executed once the timer is over

                                        Log.v("xx", "SET GEOFENCE FUNCTION MESSAGE - (stringValue): (" + msg + ")");
                                        pgGeofence.clearAnimation();
                                        pgGeofence.setProgress(0);


                                        new customDialog(actMaps.this, getString(R.string.cGeoTitle), getString(R.string.cGeoContent)) {
                                            public void okClick() {
                                            }
                                        };

                                        isCommandAnimationRunning = false;
                                        blockFwdMessages(unit.getUnitID());
                                    }
                                };

                                mHandler.postDelayed(mRunnable, delay);
                            }

                            // Clears the running flag and zeroes all three rings so every button
                            // can be used again.
                            public void errorHttp() {
                                isCommandAnimationRunning = false;
                                pgSystem.setProgress(0);
                                pgGeofence.setProgress(0);
                                pgPoll.setProgress(0);
                            }
                        };
                    } else {
                        new customDialog(actMaps.this, getString(R.string.networktitle), getString(R.string.networksumary)) {
                            public void okClick() {
                                Log.v("xx", "Fail result");
                            }
                        };
                    }
                }
            }
        }
    }

    /**
     * Unlike the other two commands it skips the output status check. It waits the full 30 s first
     * and only then sends HttpCommand with "0". On success it records in the database that a poll
     * was sent for the unit; the details panel and releaseBlockedFwdMessages read that flag.
     */
    public void pollClick(View v) {

        if (!isCommandAnimationRunning) {
            BeanUnit unit = db.fetchUnitByID(userBean.getUserID(), pos.getUnitID());
            detailedUnit = unit;
            if (Arrays.asList(userBean.getUnitsBlocked().split(",")).contains(pos.getUnitID())) {
                alertBlockedFwdMessages(unit.getUnitID());
                Log.v("xx", "FWD MESSAGES CURRENTLY BLOCKED!");
            } else {
                if (Utilitario.fnValidarConectividad(getApplicationContext())) {
                    isCommandAnimationRunning = true;
                    pgPoll.setProgress(0);
                    pgPoll.setProgressWithAnimation(100, 30000);
                    btnPoll.setText("Polling Location");


                    int delay = 30000;
                    Handler mHandler = new Handler();
                    Runnable mRunnable = new Runnable() {
                        @Override
                        public void run() {// This method will be executed once the timer is over

                            pgPoll.clearAnimation();
                            pgPoll.setProgress(0);
                            // send command HTTP 0
                            new HttpCommand(actMaps.this, "0", pos.getUnitID()) {
                                public void okHttp(final String msg) {


                                    Log.v("xx", "SET GEOFENCE FUNCTION MESSAGE - (stringValue): (" + msg + ")");
                                    // The "1" flag makes releaseBlockedFwdMessages show the poll
                                    // message and reset the flag to "0" when the block ends.
                                    db.updatePollUnitLocationSent(unit.getUnitID(), "1", userBean.getUserID());
                                    new customDialog(actMaps.this, getString(R.string.cPollTitle), getString(R.string.cPollContent)) {
                                        public void okClick() {

                                        }
                                    };

                                    isCommandAnimationRunning = false;
                                    blockFwdMessages(unit.getUnitID());
                                }

                                public void errorHttp() {
                                    isCommandAnimationRunning = false;
                                    pgSystem.setProgress(0);
                                    pgGeofence.setProgress(0);
                                    pgPoll.setProgress(0);
                                }
                            };

                        }
                    };


                    mHandler.postDelayed(mRunnable, delay);


                } else {
                    new customDialog(actMaps.this, getString(R.string.networktitle), getString(R.string.networksumary)) {
                        public void okClick() {
                            Log.v("xx", "Fail result");
                        }
                    };
                }
            }
        }

    }

    //----------------------------------------- BLOCKED UNITS ----------------------------------

    private void blockFwdMessages(String blockedUnitID) {
        // Appends the unit to the user's blocked list and saves the user. Splitting an empty
        // string yields one empty element, which is why it is skipped: "" becomes "U1", and "U1"
        // plus U2 becomes "U1,U2". The unit's stored remaining time starts at
        // Configuration.TIEMPOTIMECOUNTDOWN and is rewritten on every tick.
        List<String> unitsBlockedArray = new ArrayList<String>();
        String[] unitsBlockedArrayTMP = userBean.getUnitsBlocked().split(",");
        if (!(unitsBlockedArrayTMP[0].equals("")))
            Collections.addAll(unitsBlockedArray, unitsBlockedArrayTMP);

        unitsBlockedArray.add(blockedUnitID); // add to list of blocked units

        Log.v("zz", " === BLOCKED! unitsBlockedArray");

        String[] strarray = new String[unitsBlockedArray.size()];
        unitsBlockedArray.toArray(strarray);

        String unitsBlocked = Utils.strJoin(strarray, ",");
        userBean.setUnitsBlocked(unitsBlocked);
        Configuration.setUser(getApplicationContext(), userBean);

        // ----- COUNT DOWN TIMER HERE -----

        // Every clock's tick, update Blocked Time
        db.updateBlockedEndTime(blockedUnitID, Configuration.TIEMPOTIMECOUNTDOWN);
        // When this timer ends it zeroes the unit's time and calls releaseBlockedFwdMessages,
        // which frees the first unit in the list rather than necessarily this one.
        CountDownTimer t1 = new CountDownTimer(Configuration.TIEMPOTIMECOUNTDOWN, Configuration.TIEMPOSEG) {
            public void onTick(long millisUntilFinished) {
                db.updateBlockedEndTime(blockedUnitID, millisUntilFinished);
            }

            public void onFinish() {
                Log.v("yy", "onFinish CountDownTimer");
                db.updateBlockedEndTime(blockedUnitID, 0);
                releaseBlockedFwdMessages();
            }
        }.start();

        // Kept so exitApp can cancel every unit countdown.
        timersUnits.add(t1);

        // With the details panel open, a visible countdown of the same full duration starts on
        // txttimer and replaces countdownUpdater.
        if (detailsViewIsOpen) {

            txttimer.setVisibility(View.VISIBLE);

            countdownUpdater = new CountDownTimer(Configuration.TIEMPOTIMECOUNTDOWN, Configuration.TIEMPOSEG) {
                public void onTick(long millisUntilFinished) {
                    txttimer.setText(Utils.convertSecondsToMmSs(millisUntilFinished));
                }

                public void onFinish() {
                    Log.v("yy", "onFinish CountDownTimer Timer");
                    txttimer.setVisibility(View.INVISIBLE);
                }
            }.start();
        }

    }

    /**
     * Shows the fixed commands-blocked dialog; its OK only logs.
     */
    private void alertBlockedFwdMessages(final String unitID) {
        new customDialog(actMaps.this, getString(R.string.commandTitle), getString(R.string.commandContent)) {
            public void okClick() {
                Log.v("xx", "Fail result");

            }
        };
    }

    /**
     * A unit counts as blocked exactly when its stored remaining time is above zero; 0 or a
     * negative value means free.
     */
    private Boolean checkIfUnitIsBlocked(BeanUnit unitObj) {

        Log.v("xx", new Gson().toJson(unitObj));
        long timeInterval = unitObj.getBlockedEndTime();

        Log.v("xx", "checkIfUnitIsBlocked: timeInterval -> (" + String.valueOf(timeInterval));
        return (timeInterval > 0) ? true : false;
    }

    /**
     * Releases the oldest blocked unit: for "U1,U2" it frees U1 and saves "U2". With a network it
     * then refreshes that unit's last position through HttpLastPositions. The dialog text depends
     * on whether a poll was sent. Confirming reselects the unit through
     * fwdCommandSelectUpdatedUnit, using its index in the full unit list, which is the same list
     * that method loads.
     */
    private void releaseBlockedFwdMessages() {
        Log.v("xx", "releaseBlockedFwdMessages");

        List<String> unitsBlockedArray = new ArrayList<String>();
        String[] unitsBlockedArrayTMP = userBean.getUnitsBlocked().split(",");
        Collections.addAll(unitsBlockedArray, unitsBlockedArrayTMP); // make a copy of db unitsBlocked in string array
        if (unitsBlockedArray.size() > 0) {
            final String releasedUnitID = unitsBlockedArray.get(0); // take first Unit ID (FIFO)
            unitsBlockedArray.remove(0); // remove blocked unit

            // update released unitName
            BeanUnit unitBean = db.fetchUnitByID(userBean.getUserID(), releasedUnitID);
            final String releasedUnitName = unitBean.getName();


            String[] strarray = new String[unitsBlockedArray.size()];
            unitsBlockedArray.toArray(strarray);

            // update user's units blocked in db (sharedPref)
            String unitsBlocked = Utils.strJoin(strarray, ",");
            userBean.setUnitsBlocked(unitsBlocked);
            Configuration.setUser(getApplicationContext(), userBean);

            Log.v("xx", " === RELEASED! UnitsBlocked: (" + unitsBlockedArray.toString() + ")");

            // Update unit last position
            if (Utilitario.fnValidarConectividad(getApplicationContext())) {
                new HttpLastPositions(actMaps.this, releasedUnitID) {
                    public void okHttp() {
                        String msg;
                        if (db.checkIfPollUnitLocationSent(releasedUnitID, userBean.getUserID())) {
                            msg = "Messages can now be sent again. Poll Unit Location function has updated the Current Position of the Unit. Press OK to see it.";
                        } else {
                            msg = "Messages can now be sent again.The Geofence or System buttons will reflect the current Status of the Unit's functions. Press OK to see the Unit.";
                        }


                        new customDialog(actMaps.this, releasedUnitName, msg) {

                            public void okClick() {
                                Log.v("xx", "Fail result");

                                // In the poll case the flag is reset to "0" before reselecting, so
                                // the poll message is not shown again for this unit.
                                if (db.checkIfPollUnitLocationSent(releasedUnitID, userBean.getUserID())) {
                                    List<BeanUnit> menuItemsIDsLocal = db.getUnits(userBean.getUserID(), true);
                                    int index = 0;
                                    for (BeanUnit item : menuItemsIDsLocal) {
                                        if (item.getUnitID().equals(releasedUnitID)) {
                                            Log.v("zz", "  --- UNIT ID TO SHOW: (" + item.getUnitID() + ")");
                                            Log.v("zz", "  --- UNIT NAME TO SHOW: (" + item.getName() + ")");
                                            db.updatePollUnitLocationSent(releasedUnitID, "0", userBean.getUserID());

                                            fwdCommandSelectUpdatedUnit(index);
                                        }
                                        index++;
                                    }
                                } else {
                                    BeanUnit unit = db.fetchUnitByID(userBean.getUserID(), releasedUnitID);
                                    Log.v("xx", "###\u00a0detailedUnitID - " + (detailedUnit != null ? detailedUnit.getUnitID() : null));
                                    Log.v("xx", "###\u00a0releasedUnitID - " + releasedUnitID);

                                    // if a detailed unit view is open, position map camera to current unit and update unit info.
                                    if (detailsViewIsOpen) {
                                        Log.v("xx", "###\u00a0detailsViewIsOpen? - " + detailsViewIsOpen.toString());
                                        // Loop through the units, clicking on the correct one (to update map and overall stats too)
                                        List<BeanUnit> menuItemsIDsLocal = db.getUnits(userBean.getUserID(), true);
                                        int index = 0;
                                        for (BeanUnit item : menuItemsIDsLocal) {
                                            if (item.getUnitID().equals(releasedUnitID)) {
                                                Log.v("zz", "  --- UNIT ID TO SHOW: (" + item.getUnitID() + ")");
                                                Log.v("zz", "  --- UNIT NAME TO SHOW: (" + item.getName() + ")");

                                                fwdCommandSelectUpdatedUnit(index);
                                            }
                                            index++;
                                        }
                                    } else {
                                        // DETAILED UNIT VIEW IS CLOSED


                                        List<BeanUnit> menuItemsIDsLocal = db.getUnits(userBean.getUserID(), true);
                                        int index = 0;
                                        for (BeanUnit item : menuItemsIDsLocal) {
                                            if (item.getUnitID().equals(releasedUnitID)) {
                                                Log.v("zz", "  --- UNIT ID TO SHOW: (" + item.getUnitID() + ")");
                                                Log.v("zz", "  --- UNIT NAME TO SHOW: (" + item.getName() + ")");

                                                fwdCommandSelectUpdatedUnit(index);
                                            }
                                            index++;
                                        }

                                    }
                                    // When not tracking, update the marker icon
                                    if (!isTracking) {
                                        updateMarkerIconColor(unit);
                                    }
                                }


                            }
                        };

                    }


                    public void errorHttp() {
                    }
                };
            } else {
                new customDialog(actMaps.this, getString(R.string.networktitle), getString(R.string.networksumary)) {
                    public void okClick() {
                        Log.v("xx", "Fail result");
                    }
                };
            }


        } else {
            Log.v("cc", "NO MORE UNITS TO BE RELEASED !!!");
        }
    }


    //----------------------------------------- MAP MARKERS ----------------------------------

    private void updateMarkerIconColor(final BeanUnit unit) {
        // Rebuilds one unit's marker from its latest stored position, using a local DatabaseHelper
        // that shadows the field. Markers are matched by the "name," prefix, so "Boat1" matches
        // "Boat1,No Alerts" but not "Boat10,No Alerts". The title is rewritten with the same
        // "name,alert" rule as showMap.
        Log.v("zz", "::::::: updateMarkerIconColor !!!");

        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        BeanPosition position = db.getLastPositionsUnit(userBean.getUserID(), unit.getUnitID()); // get last position

        for (Marker marker : myMarkers) {
            Log.v("marker", marker.getTitle());
            Log.v("unit", unit.getName());
            Log.v("position", position.getTrackingAlertTitle());
            // Markers are found by the unit name before the comma that starts the title.
            if (marker.getTitle().startsWith(unit.getName() + ",")) { // search for marker title by its unit name
                Log.v("xx", ":::::::   marker -> (" + marker.getTitle() + ")");


                String trackingStatusLabelTitle = "No Alerts";
                if (!position.getTrackingAlertTitle().equals("")) {
                    trackingStatusLabelTitle = position.getTrackingAlertTitle();
                }

                if (trackingStatusLabelTitle.equals("No Alerts")) {
                    marker.setTitle(unit.getName() + "," + trackingStatusLabelTitle);
                }else {
                    marker.setTitle(unit.getName() + "," + position.getTrackingAlertTitle() + ": " + position.getTrackingAlertContent());
                }

                Log.v("unit",String.valueOf(unit.getSystemStatus()));
                // Status 0 means off: the boat turns green and its circle is removed. Status 1
                // means on: the boat turns red and a circle is added if it has none.
                if (unit.getSystemStatus().intValue() == 0) { //unit switched off
                    Log.v("color", "green");

                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_boat_green)); //change marker color to green

                    // Remove geofence circle from map - HERE
                    int circleIndexToBeRemoved = -1;
                    // get index to be removed
                    int index = 0;
                    for (Circle circle : myCircles) {
                        if ((circle.getCenter().latitude == marker.getPosition().latitude) && (circle.getCenter().longitude == marker.getPosition().longitude)) {
                            circleIndexToBeRemoved = index;
                        }
                        index++;
                    }
                    // remove circle from list and from map
                    if (circleIndexToBeRemoved != -1) {
                        myCircles.get(circleIndexToBeRemoved).remove();
                        myCircles.remove(circleIndexToBeRemoved);
                    }

                } else if (unit.getSystemStatus().intValue() == 1) {// unit switched on
                    Log.v("color", "red");

                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_boat_red)); //change marker color to red

                    // Add new geofence circle to map - HERE

                    String radius = unit.getGeofenceRadius();
                    // The radius string defaults to "500" and is parsed as metres, mirroring the
                    // default in showMap.
                    String radiusValue = "500";
                    if (radius != null && !radius.equals(""))
                        radiusValue = radius;

                    CircleOptions cOptions = new CircleOptions();
                    cOptions.center(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude));
                    cOptions.radius(Double.parseDouble(radiusValue))
                            .strokeColor(R.color.circlestroke)
                            .strokeWidth(0)
                            .fillColor(0x15FF0000);

                    // A circle already drawn at the marker's position is kept, not stacked.
                    boolean hasCircle = false;
                    for (Circle circle : myCircles) {
                        hasCircle |= (circle.getCenter().latitude == marker.getPosition().latitude) && (circle.getCenter().longitude == marker.getPosition().longitude);
                    }
                    if (!hasCircle) myCircles.add(map.addCircle(cOptions));

                }
            }
        }
    }

    /**
     * Reloads fleets, units and positions, resets the list and fleet label, and closes the details
     * and tracking views. It then simulates a tap on the given row so the list click handler
     * filters and redraws the map. performItemClick invokes that OnItemClickListener directly.
     */
    private void fwdCommandSelectUpdatedUnit(int position) {
        Log.v("xx", "¡¡¡ fwdCommandSelectUpdatedUnit !!!!");

        //!!REFRESH MAP DATA!!
        lstFleets = db.getFleets(userBean.getUserID(), true);
        lstUnits = db.getUnits(userBean.getUserID(), true);
        lstPositions = db.getLastPositions(userBean.getUserID(), lstUnits);
        unitAdap = new unitAdapter(getApplicationContext(), lstUnits);
        lstUnit.setAdapter(unitAdap);
        btnAllfleets.setText(getString(R.string.allfleets));

        if (detailsViewIsOpen)
            slideUpClose(null);
        if (isTracking) closeTracking(null);

        // select the unit and simulate a click on it
        unitAdap.setSelectedItem(position);
        lstUnit.performItemClick(lstUnit, position, lstUnit.getItemIdAtPosition(position));

    }

    /**
     * Visible rows are taken from the list's children; off-screen rows are built through the
     * adapter. Example: first visible 5 with 4 children covers positions 5 to 8, so position 6
     * returns child 1.
     */
    public View getViewByPosition(int position, ListView listView) {

        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (position < firstListItemPosition || position > lastListItemPosition) {
            return listView.getAdapter().getView(position, listView.getChildAt(position), listView);
        } else {
            final int childIndex = position - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Bounces a marker into place over 1500 ms by moving its vertical anchor; anchors are
     * fractions of the icon size.
     */
    private void dropPinEffect(final Marker marker) {
        // Handler allows us to repeat a code block after a specified delay
        final android.os.Handler handler = new android.os.Handler();

        final long start = SystemClock.uptimeMillis();
        final long duration = 1500;

        // Use the bounce interpolator
        final Interpolator interpolator =
                new BounceInterpolator();

        // Animate marker with a bounce updating its position every 15ms
        handler.post(new Runnable() {
            @Override
            public void run() {
                // t runs from 1 down to 0: at 0 ms the anchor y is 1 + 14 = 15, which draws the
                // icon well above its point, and at 1500 ms it is 1.0, the bottom of the icon on
                // the point. The runnable reposts every 15 ms until t reaches 0.
                long elapsed = SystemClock.uptimeMillis() - start;
                // Calculate t for the animation using elapsed time and duration
                float t = Math.max(
                        1 - interpolator.getInterpolation((float) elapsed
                                / duration), 0);
                // Set the anchor
                marker.setAnchor(0.5f, 1.0f + 14 * t);

                if (t > 0.0) {
                    // Post this event again 15ms from now.
                    handler.postDelayed(this, 15);
                }
            }
        });
    }

    private void scheduleBlockedUnitsRelease() {
        // Run from onCreate to restart countdowns for units still blocked from an earlier session.
        // Each ID in the user's stored list whose unit still has remaining time above zero gets a
        // timer that continues from that remaining time, rewrites it every tick and calls
        // releaseBlockedFwdMessages when it ends.
        Log.v("xx", "unitBlocked() -> (" + userBean.getUnitsBlocked() + ") !!!");
        String[] unitsBlockedArray = userBean.getUnitsBlocked().split(",");
        Log.v("xx", "unitsBlockedArray -> (" + String.valueOf(unitsBlockedArray.length) + ") !!!");

        List<String> unitsBlockedArray2 = new ArrayList<String>();
        for (String unitBlockedID : unitsBlockedArray) {
            Log.v("xx", "scheduleBlockedUnitsRelease() -> (" + unitBlockedID + ") !!!");

            BeanUnit unitObj = db.fetchUnitByID(userBean.getUserID(), unitBlockedID);
            if (checkIfUnitIsBlocked(unitObj)) {
                unitsBlockedArray2.add(unitBlockedID);

                // The timer starts from the stored remaining time rather than the full duration,
                // so a unit blocked with 40 s left resumes at 40 s.
                CountDownTimer t1 = new CountDownTimer(unitObj.getBlockedEndTime(), Configuration.TIEMPOSEG) {
                    public void onTick(long millisUntilFinished) {
                        db.updateBlockedEndTime(unitBlockedID, millisUntilFinished);
                    }

                    public void onFinish() {
                        Log.v("yy", "onFinish CountDownTimer");
                        db.updateBlockedEndTime(unitBlockedID, 0);
                        releaseBlockedFwdMessages();
                    }
                }.start();

                // Added to timersUnits so exitApp can cancel it.
                timersUnits.add(t1);
                if (unitsBlockedArray.length == 0) {
                    db.updateAllPollUnitLocationSent("0", userBean.getUserID());
                }
            }
        }


    }

}
