/*
 * Reuses customDialog.buildDialog for the title and message, then relabels the layout's OK button
 * as Yes and makes btnNo visible, giving two handlers in place of okClick.
 */
package com.lanlaza.gosttracker.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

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
        dialog = customDialog.buildDialog(activity, title, message);
        Button btnYes = (Button) dialog.findViewById(R.id.btnOk);
        btnYes.setText(R.string.yes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses first, so yesClick and noClick run with the dialog already
                // closed.
                dialog.dismiss();
                yesClick();
            }
        });
        Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
        // customDialog never touches btnNo, so it is shown here explicitly.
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
