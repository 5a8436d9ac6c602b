/*
 * Fetches the delivered position data with the saved token, stores it through Configuration and
 * then signals okHttp. Creating an instance posts the request at once. A successful reply also
 * starts an HttpLastIdentifier request whose callbacks are empty, so that request runs on its own:
 * it shows its own dialogs and saves the user. The reply's ReturnMessage may arrive as one object
 * or as a list. It is therefore serialized again and re-parsed into a single-position or a list
 * bean before saving. A Fault reply leads to the login screen, and a transport error leads to a
 * dialog and then errorHttp.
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
import com.lanlaza.gosttracker.bean.LoginResponseBean;
import com.lanlaza.gosttracker.bean.MessageDeliveryParentBean;
import com.lanlaza.gosttracker.bean.MessageDeliveryParentBean2;
import com.lanlaza.gosttracker.bean.MessageDeliveryParentBean3;
import com.lanlaza.gosttracker.dal.DatabaseHelper;
import com.lanlaza.gosttracker.util.Configuration;
import com.lanlaza.gosttracker.util.GsonRequest;
import com.lanlaza.gosttracker.util.VolleyHelper;
import com.lanlaza.gosttracker.widget.customDialog;

import java.util.List;

public abstract class HttpCurrentPositions {

    /**
     * Activity used for resources, dialogs and saving positions, and finished on a fault; its
     * application context gives the token and the URL.
     */
    private Activity ioContext;

    private String token;

    DatabaseHelper db;

    public HttpCurrentPositions(Activity poContext) {
        this.ioContext = poContext;
        token = Configuration.getToken(ioContext.getApplicationContext());
        // The request is queued during construction, and okHttp or errorHttp are called back later
        // from the listeners.
        start(token);
    }

    private void start(final String Token) {
        LoginResponseBean b = new LoginResponseBean();
        b.token = Token;
        Gson gson = new Gson();
        // The body holds only a token, wrapped in the same bean type that carries it elsewhere,
        // and Gson drops the key if the token is null.
        String jsonBody = gson.toJson(b);
        String urlDelivery = Configuration.fnUrlDelivery(ioContext.getApplicationContext());
        // Initialize a new GsonRequest that will send a request to the server
        GsonRequest gsonRequest = new GsonRequest<MessageDeliveryParentBean>(urlDelivery,
                MessageDeliveryParentBean.class, null,
                new Response.Listener<MessageDeliveryParentBean>() {
                    @Override
                    public void onResponse(MessageDeliveryParentBean bean) {
                        Gson gsons = new Gson();
                        Log.v("RR", gsons.toJson(bean));
                        // Any Fault is handled as an expired session: the dialog leads to login,
                        // and neither callback of this class is called.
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
                            // This second request is fired without waiting for its reply, and its
                            // empty callbacks mean its result never affects this class; it can
                            // still show its own dialogs and update the saved user.
                            new HttpLastIdentifier(ioContext) {
                                @Override
                                public void okHttp() {

                                }

                                @Override
                                public void errorHttp() {

                                }
                            };

                            // A single position arrives as an object, several as a list
                            boolean isSinglePosition = true;
                            // The branch depends on what Gson built for ReturnMessage: a List
                            // means the server sent an array, and anything else is treated as a
                            // single position.
                            if (bean.MessageDelivery.ReturnMessage instanceof List) {
                                Log.v("RR", "isList");
                                isSinglePosition = false;
                            }
                            // Serializing the parsed bean back to JSON lets the same data be
                            // parsed again into the bean type that matches its shape.
                            String newjson = gsons.toJson(bean);
                            if (isSinglePosition) {
                                MessageDeliveryParentBean3 beanChild = gsons.fromJson(newjson, MessageDeliveryParentBean3.class);
                                Configuration.savePosition(ioContext, beanChild);
                            } else {
                                MessageDeliveryParentBean2 beanChild = gsons.fromJson(newjson, MessageDeliveryParentBean2.class);
                                Configuration.savePositions(ioContext, beanChild);
                            }
                            // okHttp runs once the positions are saved, whether or not the
                            // HttpLastIdentifier request above has answered yet.
                            okHttp();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // errorHttp is deferred until the user taps OK in this dialog.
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
                    // Reached if building the first dialog throws; an identical dialog is shown,
                    // and errorHttp stays behind its OK button.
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
        // With no retries the request gets one attempt, and the configured timeout in milliseconds
        // applies to that attempt alone.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        gsonRequest.setRetryPolicy(policy);
        // Add the request to the RequestQueue.
        VolleyHelper.getInstance(ioContext).addToRequestQueue(gsonRequest);
    }

    public abstract void okHttp();

    public abstract void errorHttp();
}
