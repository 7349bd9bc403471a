/*
 * Submit button handler for the dropdown dialog: it checks the shared selection against the card's
 * minimum, then hands the chosen values to the card submit listener and closes the dialog.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.modules.common.JsonSerializer;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;

public class SubmitClickListener implements View.OnClickListener {
    private final InputDropdownViewHolder dropdown;
    private final AlertDialog dialog;

    public SubmitClickListener(InputDropdownViewHolder dropdown, AlertDialog dialog) {
        this.dropdown = dropdown;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dropdown.selectedItems.size() > 0) {
            int selectedItemsLength = dropdown.selectedItems.size();
            // E.g. a minimum of 2 with one value chosen shows the toast and keeps the dialog open;
            // a minimum of 0 never blocks a non-empty selection.
            if (selectedItemsLength < dropdown.minimumSelection) {
                Toast.makeText(dropdown.itemView.getContext(), dropdown.itemView.getContext().getString(R.string.minimum_selections_are_required, dropdown.minimumSelection), Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                // Sends the labels joined by comma and space as display text, e.g. "Red, Blue",
                // together with the whole list serialized by the shared Gson.
                dropdown.messageListener.onCardSubmit(TextUtils.join(", ", Message.RespondedMessage.Value.getLabels(dropdown.selectedItems)), Message.MessageType.WidgetInputDropdown, JsonSerializer.getGson().toJson(dropdown.selectedItems), null);
                dropdown.selectedItems.clear();
            }
        } else {
            dropdown.showMinimumSelectionError(dropdown.minimumSelection);
        }
    }
}
