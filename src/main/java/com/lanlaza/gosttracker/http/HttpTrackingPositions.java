/*
 * Asks the delivery service for the latest tracking positions of the stored session and reports
 * the outcome through two subclass callbacks. The constructor reads the token and last stored RID
 * from Configuration and at once calls start, which posts them as JSON through Volley with a
 * single attempt. A reply with a Fault opens a session-expired dialog that leads to the login
 * screen. Otherwise the stored positions are updated and okHttp receives the names of units with
 * new positions, or errorHttp runs when there are none. Network failures show an error dialog
 * whose OK button calls errorHttp.
 */
package com.lanlaza.gosttracker.http;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lanlaza.gosttracker.R;
import com.lanlaza.gosttracker.act.act_login;
import com.lanlaza.gosttracker.bean.BeanUser;
import com.lanlaza.gosttracker.bean.LoginResponseBean;
import com.lanlaza.gosttracker.bean.MessageDeliveryParentBean;
import com.lanlaza.gosttracker.bean.MessageDeliveryParentBean2;
import com.lanlaza.gosttracker.bean.MessageDeliveryParentBean3;
import com.lanlaza.gosttracker.bean.MessageDeliveryParentBeanObj;
import com.lanlaza.gosttracker.dal.DatabaseHelper;
import com.lanlaza.gosttracker.util.Configuration;
import com.lanlaza.gosttracker.util.GsonRequest;
import com.lanlaza.gosttracker.util.VolleyHelper;
import com.lanlaza.gosttracker.widget.customDialog;

import java.util.List;

/**
 * The request is sent from the constructor, so subclasses must be ready for okHttp or errorHttp to
 * run at any time after they are constructed.
 */
public abstract class HttpTrackingPositions {

    private Activity ioContext;
    private String token;
    private String rid;
    /**
     * Assigned only inside the HttpLastIdentifier callback, so it stays null until that callback
     * has run.
     */
    DatabaseHelper db;

    /**
     * Receives the unit names joined with ", " and with a trailing separator; units A and B arrive
     * as "A, B, ".
     */
    public abstract void okHttp(String ids);

    /**
     * Called for an empty delivery list, when no unit has new positions, or after the user accepts
     * the network-error dialog.
     */
    public abstract void errorHttp();

    /**
     * Configuration.getUser must return a user here, because its getLastStoredRID is read before
     * the request is built.
     */
    public HttpTrackingPositions(Activity poContext) {
        ioContext = poContext;
        token = Configuration.getToken(ioContext.getApplicationContext());
        rid = Configuration.getUser(ioContext.getApplicationContext()).getLastStoredRID();
        start(token, rid);
    }

    /**
     * Token and RID travel in a LoginResponseBean, which Gson serializes into the request body.
     */
    private void start(String Token, String rid) {
        LoginResponseBean b = new LoginResponseBean();
        b.token = Token;
        b.rid = rid;
        Gson gson = new Gson();
        String jsonBody = gson.toJson(b);
        Log.v("cc", jsonBody);
        String urlDelivery = Configuration.fnUrlDelivery(ioContext.getApplicationContext());
        // The reply is parsed into MessageDeliveryParentBeanObj, whose MessageDelivery is untyped
        // so the code below can tell a list from a single object.
        GsonRequest gsonRequest = new GsonRequest<MessageDeliveryParentBeanObj>(urlDelivery, MessageDeliveryParentBeanObj.class, null, new Response.Listener<MessageDeliveryParentBeanObj>() {
            @Override
            public void onResponse(MessageDeliveryParentBeanObj bean) {
                Gson gson = new Gson();
                String jsonResult = gson.toJson(bean);
                Log.v("RR", jsonResult);

                // Any Fault is handled as an expired session, whatever its code or detail.
                if (bean.Fault != null) {
                    String message = ioContext.getString(R.string.failUAG);
                    String detail = bean.Fault.Detail;
                    if (detail != null && !detail.equalsIgnoreCase("")) {
                        String faultCode = bean.Fault.FaultCode;
                    }

                    customDialog messageDialog = new customDialog(ioContext, ioContext.getString(R.string.sessionExpired), ioContext.getString(R.string.sessionExpiredContent)) {
                        @Override
                        public void okClick() {
                            Log.v("xx", "Fail result");
                            // Finishing the current activity after opening login keeps Back from
                            // returning to the expired screen.
                            Intent intent = new Intent(ioContext, act_login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            ioContext.startActivity(intent);
                            ioContext.overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
                            ioContext.finish();
                        }
                    };
                } else {
                    // When its okHttp fires, the RID last stored in the database for this user is
                    // copied into the saved user, so the next request starts from the newest RID.
                    new HttpLastIdentifier(ioContext) {
                        @Override
                        public void okHttp() {
                            db = new DatabaseHelper(ioContext.getApplicationContext());
                            BeanUser user = Configuration.getUser(ioContext.getApplicationContext());
                            Log.v("ridOld", user.getLastStoredRID());
                            String currentRID = db.fetchLastStoredRIDFromDB(user.getUserID());
                            user.setLastStoredRID(currentRID);
                            Log.v("ridNew", currentRID);
                            Configuration.setUser(ioContext.getApplicationContext(), user);
                        }

                        @Override
                        public void errorHttp() {
                        }
                    };


                    // Only an empty list reaches errorHttp; an object is treated as position data.
                    Object object = bean.MessageDelivery;
                    if (object instanceof List) {
                        List list = (List) object;
                        if (list.size() < 1) {
                            errorHttp();
                        }
                    } else {
                        Log.v("xx", "data btracking");
                        // The bean is serialized again and parsed as MessageDeliveryParentBean to
                        // inspect ReturnMessage: a list means several positions, anything else
                        // means exactly one.
                        String jsonResultP = gson.toJson(bean);
                        MessageDeliveryParentBean beanParent = gson.fromJson(jsonResultP, MessageDeliveryParentBean.class);
                        Boolean hasOnlyOnePosition = true;
                        if (beanParent.MessageDelivery.ReturnMessage instanceof List) {
                            hasOnlyOnePosition = false;
                        }
                        jsonResult = gson.toJson(bean);
                        // The units are computed from the same JSON before either save call stores
                        // the positions.
                        List<String> unitsWithNewPositions = Configuration.unitsWithNewPositions(ioContext, jsonResult, hasOnlyOnePosition);
                        if (hasOnlyOnePosition) {
                            // The single-position and multi-position shapes need different bean
                            // classes, hence the two parse paths.
                            MessageDeliveryParentBean3 beanChild = gson.fromJson(jsonResult, MessageDeliveryParentBean3.class);
                            Configuration.savePosition(ioContext, beanChild);
                        } else {
                            MessageDeliveryParentBean2 beanChild = gson.fromJson(jsonResult, MessageDeliveryParentBean2.class);
                            Configuration.savePositions(ioContext, beanChild);
                        }

                        if (unitsWithNewPositions.size() > 0) {
                            String units = "";
                            for (String unitName : unitsWithNewPositions) {
                                units = units + unitName + ", ";
                            }
                            okHttp(units);
                        } else {
                            errorHttp();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // If building the dialog throws, the catch block shows the same dialog, so
                // errorHttp can still be reached through OK.
                try {
                    String message = ioContext.getString(R.string.failUAG);
                    customDialog messageDialog = new customDialog(ioContext, ioContext.getString(R.string.requestfailtitle), message) {
                        @Override
                        public void okClick() {
                            errorHttp();
                        }
                    };

                    if (volleyError != null && volleyError.getMessage() != null)
                        Log.e("MainActivity", volleyError.getMessage());
                } catch (Exception ex) {
                    String message = ioContext.getString(R.string.failUAG);
                    customDialog messageDialog = new customDialog(ioContext, ioContext.getString(R.string.requestfailtitle), message) {
                        @Override
                        public void okClick() {
                            errorHttp();
                        }
                    };
                    Log.e("MainActivity", String.valueOf(ex.getMessage()));
                }
            }
        }, jsonBody);

        int socketTimeout = Configuration.TIEMPOTIMEOUT;
        int attempCount = 0;
        // Zero retries means one attempt that waits up to Configuration.TIEMPOTIMEOUT before
        // failing.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, attempCount, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        gsonRequest.setRetryPolicy(policy);
        VolleyHelper.getInstance(ioContext).addToRequestQueue(gsonRequest);
    }
}
