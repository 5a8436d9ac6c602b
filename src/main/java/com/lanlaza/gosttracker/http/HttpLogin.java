/*
 * Logs a user in through a chain of three requests, where each one is queued only from the
 * previous step's success listener: the credentials go to the login URL, then the returned token
 * to the last-identifier URL, then the token to the delivery URL. The shared userLogin bean is
 * built up across the steps: the entered credentials, the login time, the token and any blocked
 * units kept from the same previously stored user, then the last RID and NID. The user and token
 * are saved to Configuration only once a non-empty RID arrives. The last step stores the positions
 * and calls okHttp. A fault, an empty RID or a network error ends the chain at a dialog whose OK
 * calls errorHttp.
 */
package com.lanlaza.gosttracker.http;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lanlaza.gosttracker.R;
import com.lanlaza.gosttracker.bean.BeanUser;
import com.lanlaza.gosttracker.bean.LastIdentifierParentBean;
import com.lanlaza.gosttracker.bean.LoginResponseBean;
import com.lanlaza.gosttracker.bean.MessageDeliveryParentBean;
import com.lanlaza.gosttracker.bean.MessageDeliveryParentBean2;
import com.lanlaza.gosttracker.bean.MessageDeliveryParentBean3;
import com.lanlaza.gosttracker.bean.TokenBean;
import com.lanlaza.gosttracker.bean.UserBean;
import com.lanlaza.gosttracker.util.Configuration;
import com.lanlaza.gosttracker.util.GsonRequest;
import com.lanlaza.gosttracker.util.VolleyHelper;
import com.lanlaza.gosttracker.widget.customDialog;

import java.util.Calendar;
import java.util.List;

/**
 * The constructor starts the chain, so creating an instance is the call that performs the login.
 */
public abstract class HttpLogin {


    private Activity ioContext;
    /**
     * Supplies userid, password and saveUser to userLogin, and is also serialized whole as the
     * login request body.
     */
    private UserBean ioBeanUsuario;
    /**
     * Mutable state shared by the three response listeners; it is complete only after the
     * last-identifier step.
     */
    BeanUser userLogin;
    RelativeLayout flayout;
    String url;

    public HttpLogin(Activity poContext, UserBean poBeanUsuario ){
        ioBeanUsuario = poBeanUsuario;
        ioContext = poContext;
        // The login URL is resolved before start runs, because start reads this field.
        url = Configuration.fnUrlLogin(ioContext);
        userLogin = new BeanUser();
        start();
    }
    private void start(){
        Gson gson = new Gson();
        // Every serialized field of the UserBean, password included, goes into the body of the
        // login request.
        String mgsonToSend =  gson.toJson(ioBeanUsuario);

        GsonRequest<TokenBean> gsonRequestLogin = new GsonRequest<TokenBean>(
                url, TokenBean.class, null,
                new Response.Listener<TokenBean>() {
                    @Override
                    public void onResponse(TokenBean response) {

                        Gson gson = new Gson();
                        String info = gson.toJson(response);
                        Log.v("RR", info);

                        // The dialog shows the failUAG string unless Fault.Detail is non-empty, in
                        // which case it shows that detail; the chain stops here.
                        if (response.Fault != null) {
                            String message = ioContext.getString(R.string.failUAG);
                            if (response.Fault.Detail != null && !response.Fault.Detail.equalsIgnoreCase("")) {
                                message = response.Fault.Detail;
                            }
                            customDialog dialog=new customDialog(ioContext, ioContext.getString(R.string.accesdeniedtitle), message) {
                                @Override
                                public void okClick() {
                                    errorHttp();
                                }
                            };
                        } else {

                            // Identity and password come from the entered credentials, not from
                            // the reply; from the reply only the token is taken.
                            userLogin.setUserID(ioBeanUsuario.userid);
                            userLogin.setPassword(ioBeanUsuario.password);
                            Calendar calendar= Calendar.getInstance();
                            userLogin.setLastLogin(calendar.getTime());
                            userLogin.setToken(response.LoginResponse.Token);
                            userLogin.setSaveCredentials(ioBeanUsuario.saveUser);
                            // The blocked-units list is reset and then restored only when the
                            // stored user has the same ID. For example, if the stored user is "a"
                            // with "u1" blocked, logging in as "a" keeps "u1", while logging in as
                            // "b" gets "".
                            userLogin.setUnitsBlocked("");
                            //Obtener usuario anterior.
                            BeanUser userTMP=Configuration.getUser(ioContext);
                            if(userTMP!=null){
                                // An exception here, such as a stored user with a null ID, is
                                // swallowed and leaves the blocked units empty.
                                try {
                                    if(userTMP.getUserID().equals(userLogin.getUserID())){
                                        userLogin.setUnitsBlocked(userTMP.getUnitsBlocked());
                                    }
                                }catch(Exception e){
                                }
                            }
                            // The token is passed straight to the next step; it is not stored in
                            // Configuration yet.
                            lastIdentifier(response.LoginResponse.Token);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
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
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        gsonRequestLogin.setRetryPolicy(policy);
        VolleyHelper.getInstance(ioContext).addToRequestQueue(gsonRequestLogin);
    }

    /**
     * This second step has the same request shape as the login step, but its body holds only the
     * token.
     */
    private void lastIdentifier( final String Token) {
        LoginResponseBean b = new LoginResponseBean();
        b.token = Token;
        Gson gson = new Gson();
        String mgsonToSend =  gson.toJson(b);


        String mUrl = Configuration.fnUrlLastIdentifier(ioContext.getApplicationContext());
        GsonRequest<LastIdentifierParentBean> gsonRequest = new GsonRequest<LastIdentifierParentBean>(
                mUrl, LastIdentifierParentBean.class, null,
                new Response.Listener<LastIdentifierParentBean>() {
                    @Override
                    public void onResponse(LastIdentifierParentBean response) {

                        Gson gson = new Gson();
                        String info = gson.toJson(response);
                        Log.v("RR", info);

                        // When Fault.Detail is non-empty, the dialog text becomes FaultCode in
                        // place of the default failUAG string.
                        if (response.Fault != null) {
                            String message = ioContext.getString(R.string.failUAG);
                            if (response.Fault.Detail != null && !response.Fault.Detail.equalsIgnoreCase("")) {
                                message=response.Fault.FaultCode;
                            }
                            customDialog dialog=new customDialog(ioContext, ioContext.getString(R.string.accesdeniedtitle), message) {
                                @Override
                                public void okClick() {
                                    errorHttp();
                                }
                            };
                        } else {
                            // Reads nested fields directly, so a reply without ReturnMessage or
                            // ForwardMessage throws inside this listener, and no dialog or
                            // callback follows.
                            userLogin.setLastRID(response.LastIdentifier.ReturnMessage.rid);
                            userLogin.setLastNID(response.LastIdentifier.ForwardMessage.nid);

                            // An empty RID means no unit is assigned. The chain stops before
                            // anything is saved, so the previous user and token remain in
                            // Configuration.
                            if(userLogin.getLastRID().equalsIgnoreCase("")){
                                customDialog dialog=new customDialog(ioContext, ioContext.getString(R.string.noUnitAssignedtitle), ioContext.getString(R.string.noUnitAssignedsumary)) {
                                    @Override
                                    public void okClick() {
                                        errorHttp();
                                    }
                                };
                            }else{
                                //guardar usuario y token.
                                Configuration.setUser(ioContext.getApplicationContext(),userLogin);
                                // The user and token are stored before the positions request, so a
                                // failure in that later step still leaves them saved.
                                Configuration.setToken(ioContext.getApplicationContext(), Token);
                                //peticion a MessageDelivery
                                lastPositions(Token);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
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
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        gsonRequest.setRetryPolicy(policy);
        VolleyHelper.getInstance(ioContext).addToRequestQueue(gsonRequest);
    }

    /**
     * Third step: the token-only request to the delivery URL, whose reply becomes stored
     * positions.
     */
    private void lastPositions(final String Token) {
        LoginResponseBean b = new LoginResponseBean();
        b.token = Token;

        Gson gson = new Gson();
        String mgsonToSend =  gson.toJson(b);


        String mUrl = Configuration.fnUrlDelivery(ioContext.getApplicationContext());
        GsonRequest<MessageDeliveryParentBean> gsonRequest = new GsonRequest<MessageDeliveryParentBean>(
                mUrl, MessageDeliveryParentBean.class, null,
                new Response.Listener<MessageDeliveryParentBean>() {
                    @Override
                    public void onResponse(MessageDeliveryParentBean response) {

                        Gson gson = new Gson();
                        Log.v("RR", gson.toJson(response));

                        // Unlike the earlier steps, the message here is replaced by FaultString
                        // when Detail is non-empty.
                        if (response.Fault != null) {
                            String message = ioContext.getString(R.string.failUAG);
                            if (response.Fault.Detail != null && !response.Fault.Detail.equalsIgnoreCase("")) {
                                message=response.Fault.FaultString;
                            }
                            customDialog dialog=new customDialog(ioContext, ioContext.getString(R.string.requestfailtitle), message) {
                                @Override
                                public void okClick() {
                                    errorHttp();
                                }
                            };
                        } else {
                            Boolean isOne=true;
                            // A List value selects the list bean and savePositions; any other
                            // value, including null, selects the single bean and savePosition.
                            Object obtfwd = response.MessageDelivery.ReturnMessage;

                            if(obtfwd instanceof List){
                                Log.v("RR","isList");
                                isOne=false;
                            }
                            // The reply is serialized back to JSON so it can be reparsed into the
                            // bean matching the detected shape.
                            String json =  gson.toJson(response);
                            if(isOne){
                                MessageDeliveryParentBean3 response2;
                                response2 = gson.fromJson(json, MessageDeliveryParentBean3.class);
                                Configuration.savePosition(ioContext, response2);
                            }else{
                                MessageDeliveryParentBean2 response2;
                                response2 = gson.fromJson(json, MessageDeliveryParentBean2.class);
                                Configuration.savePositions(ioContext, response2);
                            }
                            // The only place where the chain ends in success; it is reached after
                            // the positions have been saved.
                            okHttp();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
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
        // One attempt with no retries, timing out after Configuration.TIEMPOTIMEOUT milliseconds.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        gsonRequest.setRetryPolicy(policy);
        VolleyHelper.getInstance(ioContext).addToRequestQueue(gsonRequest);

    }



    /**
     * Called once the user, token and positions have all been stored.
     */
    public abstract void okHttp();

    /**
     * Called from the OK button of every failure dialog in the chain, whichever step failed.
     */
    public abstract void errorHttp();
}
