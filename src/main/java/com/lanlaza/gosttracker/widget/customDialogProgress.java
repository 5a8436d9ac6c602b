/*
 * Shows a modal, untitled progress dialog with a message as soon as it is built, then runs a
 * subclass's eventProgress while the dialog is up; closeCustomDialog takes it down.
 */
package com.lanlaza.gosttracker.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanlaza.gosttracker.R;

public abstract class customDialogProgress {
    Dialog dialog;
    private Activity activity;

    /**
     * eventProgress runs inside this constructor, before any subclass constructor body, so an
     * override must not rely on subclass fields set there.
     */
    public customDialogProgress(Activity activity, String Menssage) {
        this.activity = activity;
        showCustomDialog(Menssage);
    }

    public abstract void eventProgress();

    public void showCustomDialog(final String Menssage) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayoutc = inflater.inflate(R.layout.dialog_progress, null, false);
        // Only the back key or closeCustomDialog can dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialoglayoutc);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Looked up after setContentView, so the dialog_progress layout must contain txtMsgDialog.
        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMsgDialog);
        txtMessage.setText(Menssage);
        // Shown first, so the dialog is up while eventProgress works and a dismiss from it holds.
        dialog.show();
        eventProgress();
    }

    public void closeCustomDialog() {
        // Acts on the dialog from the latest showCustomDialog call, since each call replaces the
        // field.
        dialog.dismiss();
    }
}
