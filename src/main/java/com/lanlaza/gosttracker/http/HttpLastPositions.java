/*
 * Fetches the latest delivery messages for the stored session token and passes them to
 * Configuration together with a released unit ID, then reports the outcome through two abstract
 * callbacks. The constructor reads the token and at once queues one request whose body is that
 * token as JSON. A reply carrying a Fault is treated as an expired session and leads to the login
 * screen; any other reply is parsed as a single-message or a list-message bean, depending on the
 * runtime type of ReturnMessage. Subclasses supply okHttp, run after Configuration has handled the
 * positions, and errorHttp, run when the user confirms a network-error dialog.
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

/**
 * Creating an instance is what sends the request, because the constructor calls start; the
 * subclass callbacks fire later from the Volley listeners.
 */
public abstract class HttpLastPositions {

    DatabaseHelper db;
    private Activity ioContext;
    private String token;
    /**
     * Passed unchanged to whichever Configuration check method the reply's shape selects.
     */
    private String releasedUnitID;

    public HttpLastPositions(Activity poContext, String UnitReleased ){
        ioContext = poContext;
        // The token is read once, at construction, so a token stored after this point is not used
        // by this request.
        token = Configuration.getToken(ioContext.getApplicationContext());
        releasedUnitID = UnitReleased;
        start(token);
    }

    private void start(final String Token) {

        // The token is wrapped in a LoginResponseBean and serialized to JSON, and that string
        // becomes the request body passed as the last GsonRequest argument.
        LoginResponseBean b = new LoginResponseBean();
        b.token = Token;
        Gson gson = new Gson();
        String mgsonToSend = gson.toJson(b);

        String mUrl = Configuration.fnUrlDelivery(ioContext.getApplicationContext());
        GsonRequest<MessageDeliveryParentBean> gsonRequest = new GsonRequest<MessageDeliveryParentBean>(
                mUrl, MessageDeliveryParentBean.class, null,
                new Response.Listener<MessageDeliveryParentBean>() {
                    @Override
                    public void onResponse(MessageDeliveryParentBean response) {

                        Gson gson = new Gson();
                        Log.v("RR", gson.toJson(response));

                        // A Fault reply calls neither okHttp nor errorHttp: the dialog's OK opens
                        // act_login and finishes the current activity instead.
                        if (response.Fault != null) {
                            String message = ioContext.getString(R.string.failUAG);
                            if (response.Fault.Detail != null && !response.Fault.Detail.equalsIgnoreCase("")) {
                                message = response.Fault.FaultCode;
                            }
                            new customDialog(ioContext, ioContext.getString(R.string.sessionExpired), ioContext.getString(R.string.sessionExpiredContent)) {
                                @Override
                                public void okClick() {
                                    Log.v("xx","Fail result");
                                    Intent mIntento = new Intent(ioContext, act_login.class);
                                    mIntento.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    ioContext.startActivity(mIntento);
                                    // Called right after startActivity so the custom slide
                                    // animations apply to this transition.
                                    ioContext.overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
                                    ioContext.finish(); }
                            };
                        } else {
                            Boolean isList = false;
                            Boolean isOne = true;
                            // A JSON array in ReturnMessage arrives as a List and selects the list
                            // bean; anything else, including null, keeps isOne true and takes the
                            // single-message path.
                            Object obtfwd = response.MessageDelivery.ReturnMessage;
                            if (obtfwd instanceof List) {
                                Log.v("RR", "isList");
                                isOne = false;
                            }
                            // The already parsed reply is serialized back to JSON and parsed again
                            // into the typed bean, which lets the target class be chosen only
                            // after the shape of ReturnMessage is known.
                            String json =  gson.toJson(response);
                            if(isOne){
                                Log.v("xx","checkFwdCmdPositionsOne");
                                MessageDeliveryParentBean3 response2;
                                response2 = gson.fromJson(json, MessageDeliveryParentBean3.class);
                                Configuration.checkFwdCmdPositionsOne(ioContext.getApplicationContext(), response2, releasedUnitID);
                            }else{
                                Log.v("xx","checkFwdCmdPositions");
                                MessageDeliveryParentBean2 response2;
                                response2 = gson.fromJson(json, MessageDeliveryParentBean2.class);
                                Configuration.checkFwdCmdPositions(ioContext.getApplicationContext(), response2, releasedUnitID);
                            }
                            // Reached only if the reparse and the Configuration check return
                            // normally; an exception thrown there skips okHttp.
                            okHttp();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Both branches build the same failure dialog whose OK calls errorHttp;
                        // the catch covers an exception raised while building the first dialog or
                        // while logging.
                        try {
                            String messageFail=ioContext.getString(R.string.failUAG);
                            customDialog dialog=new customDialog(ioContext, ioContext.getString(R.string.requestfailtitle), messageFail) {
                                @Override
                                public void okClick() {
                                    errorHttp();
                                }
                            };
                            if (error != null && error.getMessage() != null) {
                                Log.e("MainActivity", error.getMessage());
                            }
                        }catch(Exception e){
                            String messageFail=ioContext.getString(R.string.failUAG);
                            customDialog dialog=new customDialog(ioContext, ioContext.getString(R.string.requestfailtitle), messageFail) {
                                @Override
                                public void okClick() {
                                    errorHttp();
                                }
                            };

                            Log.e("MainActivity", String.valueOf(e.getMessage()));
                        }
                    }
                },
                mgsonToSend);

        int socketTimeout = Configuration.TIEMPOTIMEOUT;
        // Zero retries means a single attempt that times out after Configuration.TIEMPOTIMEOUT
        // milliseconds, so the backoff multiplier never takes effect.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        gsonRequest.setRetryPolicy(policy);
        // The request goes onto the queue held by the VolleyHelper instance for this context, and
        // start returns before any reply arrives.
        VolleyHelper.getInstance(ioContext).addToRequestQueue(gsonRequest);
    }

    /**
     * Called once the delivery reply has been checked against the released unit.
     */
    public abstract void okHttp();

    /**
     * Called only from the OK button of the network-error dialog.
     */
    public abstract void errorHttp();
}
