/*
 * Handles the close icon on the preselected chip drawn by populateChips: a tap toggles that value
 * in the shared selection list and clears the holder's preselected value once the list is empty.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.view.View;

import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import java.util.ArrayList;

public class ChipRemoveClickListener implements View.OnClickListener {
    private final InputDropdownViewHolder dropdown;
    private final ArrayList items;
    private final Message.RespondedMessage.Value value;

    public ChipRemoveClickListener(InputDropdownViewHolder dropdown, ArrayList items, Message.RespondedMessage.Value value) {
        this.dropdown = dropdown;
        this.items = items;
        this.value = value;
    }

    @Override
    public void onClick(View view) {
        // Requests a rebind of the dialog rows so their checkboxes reflect the list after this
        // change.
        dropdown.refreshAdapter();
        if (!items.contains(value)) {
            items.add(value);
        } else {
            items.remove(value);
        }
        if (items.isEmpty()) {
            dropdown.selectedValue = null;
        }
    }
}
