package com.lanlaza.gosttracker.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanlaza.gosttracker.R;

/**
 * A question with Yes and No, shown as soon as it is built. Each button calls its handler and
 * closes the dialog.
 */
public abstract class customDialogYesNo {
    Dialog dialog;
    private Activity activity;

    public customDialogYesNo(Activity activity, String title, String message) {
        this.activity = activity;
        showCustomDialog(title, message);
    }

    public abstract void yesClick();

    public abstract void noClick();

    public void showCustomDialog(String title, String message) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_custom);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) dialog.findViewById(R.id.txtTitleDialog)).setText(title);
        ((TextView) dialog.findViewById(R.id.txtMsgDialog)).setText(message);
        Button btnYes = (Button) dialog.findViewById(R.id.btnOk);
        btnYes.setText(R.string.yes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                yesClick();
            }
        });
        Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
        btnNo.setVisibility(View.VISIBLE);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                noClick();
            }
        });
        dialog.show();
    }
}
