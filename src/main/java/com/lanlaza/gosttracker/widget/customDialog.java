/*
 * Building happens in the constructor, so a caller shows the message just by creating an anonymous
 * subclass with okClick. buildDialog is package-level so that customDialogYesNo shares the same
 * layout, title and message setup and wires its own buttons.
 */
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
 * A message with one OK button, shown as soon as it is built. OK calls okClick and closes it.
 */
public abstract class customDialog {
    Dialog dialog;
    private Activity activity;

    public customDialog(Activity activity, String title, String message) {
        this.activity = activity;
        showCustomDialog(title, message);
    }

    public abstract void okClick();

    /**
     * The dialog_custom layout with its title and message, not shown yet (customDialogYesNo uses
     * it too).
     */
    static Dialog buildDialog(Activity activity, String title, String message) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps do not close it; it ends through its button or closeCustomDialog.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_custom);
        // Transparent window, so only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) dialog.findViewById(R.id.txtTitleDialog)).setText(title);
        ((TextView) dialog.findViewById(R.id.txtMsgDialog)).setText(message);
        return dialog;
    }

    public void showCustomDialog(String title, String message) {
        dialog = buildDialog(activity, title, message);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // okClick runs while the dialog is still showing; it is dismissed after.
                okClick();
                closeCustomDialog();
            }
        });
        dialog.show();
    }

    public void closeCustomDialog() {
        dialog.dismiss();
    }
}
