/*
 * Posts a JSON body with the saved token, an arm value and a unit ID to the poll-unit-location
 * URL, and passes the reply's status string to a subclass. Creating an instance sends the request,
 * because the constructor ends by calling start, so a subclass only supplies okHttp and errorHttp,
 * usually as an anonymous class. A reply carrying a Fault sends the user to the login screen. A
 * transport error shows a dialog and calls errorHttp once it is dismissed. Any other reply goes to
 * okHttp.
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
import com.lanlaza.gosttracker.bean.CommandBean;
import com.lanlaza.gosttracker.bean.CommandsParentBean;
import com.lanlaza.gosttracker.util.Configuration;
import com.lanlaza.gosttracker.util.GsonRequest;
import com.lanlaza.gosttracker.util.VolleyHelper;
import com.lanlaza.gosttracker.widget.customDialog;

public abstract class HttpCommand {

    /**
     * The Activity is used for string resources, the dialogs and starting the login screen, and it
     * is finished on a fault; its application context supplies the token and the URL.
     */
    private Activity ioContext;

    private String token;
    private String unitID;
    private String arm;


    public HttpCommand(Activity poContext, String poArm, String poUnitID) {
        this.ioContext = poContext;
        this.arm = poArm;
        this.unitID = poUnitID;
        // start runs last, so arm and unitID are already set when the body is built; the request
        // is only queued, and okHttp or errorHttp fire later through the listeners below.
        token = Configuration.getToken(ioContext.getApplicationContext());
        start(token);
    }

    private void start(final String Token) {
        CommandBean b = new CommandBean();
        b.token = Token;
        b.arm = arm;
        b.unitID = unitID;
        Gson gson = new Gson();
        // Gson leaves null fields out by default, so a null token or unit ID produces a body
        // without that key rather than a null value.
        String jsonBody = gson.toJson(b);
        String urlPollUnitLocation = Configuration.fnUrlPollUnitLocation(ioContext.getApplicationContext());
        // Initialize a new GsonRequest that will send a request to the server
        GsonRequest gsonRequest = new GsonRequest<CommandsParentBean>(urlPollUnitLocation,
                CommandsParentBean.class, null,
                new Response.Listener<CommandsParentBean>() {
                    @Override
                    public void onResponse(CommandsParentBean bean) {
                        Gson gsons = new Gson();
                        Log.v("RR", gsons.toJson(bean));
                        // Any non-null Fault is handled as an expired session, whatever its code
                        // or detail, and neither okHttp nor errorHttp is called on this path.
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
                            // Only the string nested at StatusReport.ForwardMessage.Status is
                            // passed on, and the rest of the reply is dropped.
                            okHttp(bean.StatusReport.ForwardMessage.Status.$);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // errorHttp does not run straight away; it waits until the user taps OK in the
                // dialog.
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
                    // If building the first dialog throws, the same dialog is built again here,
                    // and its OK button again leads to errorHttp.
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
        // A retry count of 0 means a single attempt that is bounded by the configured timeout in
        // milliseconds, so the backoff multiplier never takes effect.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        gsonRequest.setRetryPolicy(policy);
        // Add the request to the RequestQueue.
        VolleyHelper.getInstance(ioContext).addToRequestQueue(gsonRequest);
    }

    public abstract void okHttp(String Status);

    public abstract void errorHttp();
}
