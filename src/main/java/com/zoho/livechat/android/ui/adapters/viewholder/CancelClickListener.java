/*
 * Cancel button handler for the dropdown dialog: it empties the view holder's shared selection
 * list and closes the dialog, so nothing is sent and the next opening starts empty.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class CancelClickListener implements View.OnClickListener {
    private final InputDropdownViewHolder dropdown;
    private final AlertDialog dialog;

    public CancelClickListener(InputDropdownViewHolder dropdown, AlertDialog dialog) {
        this.dropdown = dropdown;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dropdown.selectedItems.clear();
        dialog.dismiss();
    }
}
