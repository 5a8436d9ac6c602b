/*
 * Asks the server with the saved token for the latest return and forward identifiers, stores them
 * on the saved user, and reports success or failure to a subclass. Creating an instance posts the
 * request. HttpCurrentPositions also creates one with empty callbacks after it receives positions.
 * A Fault reply leads to the login screen. An empty return identifier is shown as a dialog about
 * no assigned unit and ends in errorHttp without saving the user. Otherwise the updated user is
 * saved before okHttp runs. Transport errors show a failure dialog whose OK button calls
 * errorHttp.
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
import com.lanlaza.gosttracker.bean.LastIdentifierParentBean;
import com.lanlaza.gosttracker.bean.LoginResponseBean;
import com.lanlaza.gosttracker.util.Configuration;
import com.lanlaza.gosttracker.util.GsonRequest;
import com.lanlaza.gosttracker.util.VolleyHelper;
import com.lanlaza.gosttracker.widget.customDialog;

public abstract class HttpLastIdentifier {

    /**
     * Activity used for string resources and dialogs, started from and finished on a fault; its
     * application context reads and writes the saved user and token.
     */
    private Activity ioContext;

    private String token;

    public HttpLastIdentifier(Activity poContext) {
        this.ioContext = poContext;
        token = Configuration.getToken(ioContext.getApplicationContext());
        // Sending happens in the constructor after the token is read; the outcome arrives later
        // through the listeners.
        start(token);
    }

    private void start(final String Token) {
        Log.v("cc", "HttpLastIdentifier");
        LoginResponseBean b = new LoginResponseBean();
        b.token = Token;
        Gson gson = new Gson();
        // The body carries only the token, and Gson omits the key when the token is null.
        String jsonBody = gson.toJson(b);
        String urlLastIdentifier = Configuration.fnUrlLastIdentifier(ioContext.getApplicationContext());
        // Initialize a new GsonRequest that will send a request to the server
        GsonRequest gsonRequest = new GsonRequest<LastIdentifierParentBean>(urlLastIdentifier,
                LastIdentifierParentBean.class, null,
                new Response.Listener<LastIdentifierParentBean>() {
                    @Override
                    public void onResponse(LastIdentifierParentBean bean) {
                        Gson gsons = new Gson();
                        Log.v("RR", gsons.toJson(bean));
                        // A Fault of any kind leads only to the login screen, with no call to
                        // okHttp or errorHttp.
                        if (bean.Fault != null) {
                            String responseText = ioContext.getString(R.string.failUAG);
                            if (bean.Fault.Detail != null && !bean.Fault.Detail.equalsIgnoreCase("")) {
                                String detail = bean.Fault.FaultCode;
                            }
                            new customDialog(ioContext, ioContext.getString(R.string.sessionExpired), ioContext.getString(R.string.sessionExpiredContent)) {
                                @Override
                                public void okClick() {
                                    Log.v("xx", "Fail result");
                                    Intent intent = new Intent(ioContext, act_login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    ioContext.startActivity(intent);
                                    ioContext.overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
                                    ioContext.finish();
                                }
                            };
                        } else {
                            // The saved user is changed in memory here and written back only on
                            // the success branch, so a reply without a unit leaves the stored copy
                            // as it was.
                            BeanUser userLogin = Configuration.getUser(ioContext.getApplicationContext());
                            userLogin.setLastRID(bean.LastIdentifier.ReturnMessage.rid);
                            userLogin.setLastNID(bean.LastIdentifier.ForwardMessage.nid);

                            // An empty rid means no unit is assigned, so this branch shows a
                            // dialog and leads to errorHttp when OK is tapped.
                            if (userLogin.getLastRID().equalsIgnoreCase("")) {
                                new customDialog(ioContext, ioContext.getString(R.string.noUnitAssignedtitle), ioContext.getString(R.string.noUnitAssignedsumary)) {
                                    @Override
                                    public void okClick() {
                                        errorHttp();
                                    }
                                };
                            } else {
                                // The user is saved before okHttp, so the callback can already
                                // read the new identifiers from Configuration.
                                Configuration.setUser(ioContext.getApplicationContext(), userLogin);
                                okHttp();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The dialog makes errorHttp wait for the user's OK.
                try {
                    String responseText = ioContext.getString(R.string.failUAG);
                    new customDialog(ioContext, ioContext.getString(R.string.requestfailtitle), responseText) {
                        @Override
                        public void okClick() {
                            errorHttp();
                        }
                    };
                    if (volleyError != null) Log.e("MainActivity", String.valueOf(volleyError.getMessage()));
                } catch (Exception e) {
                    // Runs only if showing the first dialog throws; the same dialog is built, so
                    // errorHttp still follows OK.
                    String responseText = ioContext.getString(R.string.failUAG);
                    new customDialog(ioContext, ioContext.getString(R.string.requestfailtitle), responseText) {
                        @Override
                        public void okClick() {
                            errorHttp();
                        }
                    };
                    Log.e("MainActivity", String.valueOf(e.getMessage()));
                }
            }
        }, jsonBody);
        int socketTimeout = Configuration.TIEMPOTIMEOUT;//60 seconds
        // The retry count of 0 means a single attempt, bounded by the configured timeout in
        // milliseconds.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        gsonRequest.setRetryPolicy(policy);
        // Add the request to the RequestQueue.
        VolleyHelper.getInstance(ioContext).addToRequestQueue(gsonRequest);
    }

    public abstract void okHttp();

    public abstract void errorHttp();
}
