/*
 * Handles the close icon on each chip drawn by the populateChips loop: it drops that chip's value
 * from the shared selection list, clears the preselected value when it matches or nothing is left,
 * and reports the change so the chips are drawn again.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.view.View;

import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import java.util.ArrayList;

public class DropdownItemClickListener implements View.OnClickListener {
    private final InputDropdownViewHolder dropdown;
    private final ArrayList items;
    private final int position;
    private final InputDropdownViewHolder.SelectionListener selectionListener;

    public DropdownItemClickListener(InputDropdownViewHolder dropdown, ArrayList items, int position, InputDropdownViewHolder.SelectionListener selectionListener) {
        this.dropdown = dropdown;
        this.items = items;
        this.position = position;
        this.selectionListener = selectionListener;
    }

    @Override
    public void onClick(View view) {
        dropdown.refreshAdapter();
        // The value is read from the same list, so the contains check finds it and the else branch
        // removes it; e.g. with [A, B] and position 1, B is removed.
        Message.RespondedMessage.Value selected = (Message.RespondedMessage.Value) items.get(position);
        if (!items.contains(selected)) {
            items.add(selected);
        } else {
            items.remove(selected);
        }
        if (items.isEmpty() || selected.equals(dropdown.selectedValue)) {
            dropdown.selectedValue = null;
        }
        selectionListener.onSelectionChanged(items, selectionListener);
    }
}
