/*
 * Lists the fleets' IDs in the given order, so the position handed to okClick is also that fleet's
 * index in the list. The given bitmap fills the background of a full-screen translucent dialog; a
 * null bitmap leaves the layout's own image view as it is.
 */
package com.lanlaza.gosttracker.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanlaza.gosttracker.R;
import com.lanlaza.gosttracker.bean.BeanFleet;

import java.util.ArrayList;
import java.util.List;

/**
 * The fleet IDs as a list over the given background, shown as soon as it is built. A choice calls
 * okClick with its index and closes the dialog; Close calls closeClick.
 */
public abstract class customDialogList {
    Dialog dialog;
    private Activity activity;

    public customDialogList(Activity activity, List<BeanFleet> fleets, Bitmap background) {
        this.activity = activity;
        showCustomDialog(fleets, background);
    }

    public abstract void okClick(int itemSelected);

    public abstract void closeClick();

    public void showCustomDialog(List<BeanFleet> fleets, Bitmap background) {
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // Not cancelable: back does not close it; a choice or Close does.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_list);
        if (background != null) {
            ((ImageView) dialog.findViewById(R.id.imgDialogBackground)).setImageBitmap(background);
        }
        List<String> fleetIDs = new ArrayList<String>();
        for (BeanFleet fleet : fleets) {
            fleetIDs.add(fleet.getFleetID());
        }
        ListView lstDialog = (ListView) dialog.findViewById(R.id.lstDialog);
        // No text view ID is given, so ArrayAdapter needs item_list's root to be a TextView, as
        // unitAdapter also casts it.
        lstDialog.setAdapter(new ArrayAdapter<String>(activity, R.layout.item_list, fleetIDs));
        lstDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before okClick runs, so the list is already closed when okClick runs,
                // the reverse order from customDialog's OK.
                dialog.dismiss();
                okClick(position);
            }
        });
        dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dismisses the same way and calls closeClick without an index.
                dialog.dismiss();
                closeClick();
            }
        });
        dialog.show();
    }
}
