/*
 * Runs the login screen. onCreate shows a blurred snapshot of the form, sets up the local database
 * and update check, hides the keyboard when a field loses focus, and fills in saved credentials.
 * validarLogin checks input and connectivity, then hands a UserBean to HttpLogin. That request's
 * okHttp and errorHttp callbacks swap the form back in, and on success move to actMaps. Crash
 * reporting registers on each resume and the update manager unregisters on each pause.
 */
package com.lanlaza.gosttracker.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanlaza.gosttracker.R;
import com.lanlaza.gosttracker.bean.BeanUser;
import com.lanlaza.gosttracker.bean.UserBean;
import com.lanlaza.gosttracker.dal.DatabaseHelper;
import com.lanlaza.gosttracker.http.HttpLogin;
import com.lanlaza.gosttracker.util.Configuration;
import com.lanlaza.gosttracker.util.Utilitario;
import com.lanlaza.gosttracker.util.Utils;
import com.lanlaza.gosttracker.widget.BlurEffect;
import com.lanlaza.gosttracker.widget.customDialog;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

public class act_login extends AppCompatActivity {
    EditText txtlogin,txtpass;
    Button btnlogin;
    ImageView imageView3;
    CheckBox chkSave;
    /**
     * lyMain holds the form; lyBack replaces it while a login request runs, and both HttpLogin
     * callbacks swap them back.
     */
    LinearLayout lyMain,lyBack,llback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);
        lyMain=(LinearLayout)findViewById(R.id.lyMain);
        lyBack= (LinearLayout)findViewById(R.id.lyBack);
        llback=(LinearLayout)findViewById(R.id.llback);
        imageView3=(ImageView)findViewById((R.id.imageView3));

        // Takes a snapshot of lyMain and puts a blurred copy of it in imageView3 as the backdrop.
        Bitmap snapshot=Utils.getBitmapFromView(lyMain);
        Bitmap blurred=BlurEffect.blur_bitmap(getApplicationContext(),snapshot,lyMain);

        imageView3.setImageBitmap(blurred);

        // Creating the helper initializes the local database
        new DatabaseHelper(this.getApplicationContext());

        // Registers the HockeyApp update check here, once per creation; onPause unregisters it.
        checkForUpdates();

       txtlogin=(EditText)findViewById(R.id.txtlogin);
        txtpass=(EditText)findViewById(R.id.txtpass);

        // Each field hides the soft keyboard when it loses focus, using hideKeyboard with that
        // field's window token.
        txtlogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        txtpass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });
        btnlogin=(Button)findViewById(R.id.btn_login);
        chkSave=(CheckBox)findViewById(R.id.chkSave);
        // Fields are filled only when a saved user exists and its save flag is true; otherwise
        // they stay empty and the checkbox keeps its layout state.
        BeanUser usr=Configuration.getUser(this.getApplicationContext());
        if(usr!=null){
            if(usr.getSaveCredentials()) {
                txtpass.setText(usr.getPassword());
                txtlogin.setText(usr.getUserID());
                chkSave.setChecked(usr.getSaveCredentials());
            }
        }

    }

    /**
     * Takes a View so it fits the click-handler signature, and starts the login flow after local
     * checks pass.
     */
    public void validarLogin(View v){

        // Only the empty string fails this check, so a login of a single space passes and goes on
        // to the connectivity check.
        if(!txtlogin.getText().toString().equalsIgnoreCase("") && !txtpass.getText().toString().equalsIgnoreCase("")) {

            if (Utilitario.fnValidarConectividad(this.getApplicationContext())) {

                // Hides the form for the whole request; each callback below must restore it, or
                // the screen stays on lyBack.
                lyBack.setVisibility(View.VISIBLE);
                lyMain.setVisibility(View.GONE);

                UserBean uBean=new UserBean();
                // The user ID is lowercased but the password is sent as typed, so "Admin" goes out
                // as "admin".
                uBean.userid=txtlogin.getText().toString().toLowerCase();
                uBean.password=txtpass.getText().toString();
                uBean.saveUser=chkSave.isChecked();
                new HttpLogin(act_login.this,uBean) {

                    @Override
                    public void okHttp() {
                        lyBack.setVisibility(View.GONE);
                        lyMain.setVisibility(View.VISIBLE);

                        // Opens the map screen with no default animation and a custom slide
                        // instead, then finishes so Back does not return to login.
                        Intent intent = new Intent(getApplicationContext() , actMaps.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_out,R.anim.slide_in);
                            finish();
                     }

                    @Override
                    public void errorHttp() {
                        lyBack.setVisibility(View.GONE);
                        lyMain.setVisibility(View.VISIBLE);
                    }
                };


            } else {
                // With no connectivity a dialog is shown and nothing is sent; its OK button only
                // logs.
                new customDialog(act_login.this,getString(R.string.networktitle), getString(R.string.networksumary)) {
                    @Override
                    public void okClick() {
                        Log.v("xx","Fail result");
                    }
                };

            }
        }
        else
        {
            // Shown when either field is empty; no connectivity check or request happens.
            new customDialog(act_login.this,getString(R.string.userpassemptytitle), getString(R.string.userpassempty)) {
                @Override
                public void okClick() {
                    Log.v("xx","Fail result");
                }
            };
        }

    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UpdateManager.unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers crash reporting on every resume, including the first one after onCreate.
        checkForCrashes();
    }

    private void checkForCrashes() {
        CrashManager.register(this, getString(R.string.HOCKEY_SDK_ID));
    }

    private void checkForUpdates() {
        UpdateManager.register(this, getString(R.string.HOCKEY_SDK_ID));
    }
}
