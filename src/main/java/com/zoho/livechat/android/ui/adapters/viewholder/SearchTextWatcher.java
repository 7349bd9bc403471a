/*
 * Filters the dropdown dialog's rows as the user types: a non-blank query swaps the adapter's
 * items for the options whose label contains it, showing the empty-state text when none match, and
 * a blank query restores the full option list.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;

public class SearchTextWatcher implements TextWatcher {
    private final InputDropdownViewHolder dropdown;
    private final TextView emptyView;

    public SearchTextWatcher(InputDropdownViewHolder dropdown, TextView emptyView) {
        this.dropdown = dropdown;
        this.emptyView = emptyView;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Whitespace-only input counts as blank, so typing only spaces shows every option instead
        // of filtering.
        if (charSequence.toString().trim().length() > 0) {
            JsonArray filtered = dropdown.filterOptions(charSequence, dropdown.options);
            if (filtered.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            dropdown.adapter.setItems(dropdown.filterOptions(charSequence, dropdown.options));
        } else {
            emptyView.setVisibility(View.GONE);
            dropdown.adapter.setItems(dropdown.options);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {}
}
