/*
 * Lists TimeSlotItem dates, and each row fills a FlowLayout with one chip per slot. A chip's value
 * is its date and slot joined by a space. Tapping a chip stores its value and rebinds every row,
 * so only chips holding the stored value show the selected color. getSelectedSlot gives the stored
 * value to whoever reads the pick.
 */
package com.zoho.livechat.android.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.ColorRes;
import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.models.TimeSlotItem;
import com.zoho.livechat.android.ui.customviews.FlowLayout;
import com.zoho.livechat.android.utils.ViewUtils;

import java.util.ArrayList;

/**
 * One row per date with its slots as chips; a tapped slot is the one picked, as "date slot".
 */
public class TimeSlotAdapter extends RecyclerView.Adapter<TimeSlotAdapter.TimeSlotViewHolder> {

    private final ArrayList<TimeSlotItem> items;
    /**
     * Every chip value contains at least the joining space, so the starting "" matches no chip.
     */
    private String selectedSlot = "";

    public TimeSlotAdapter(ArrayList<TimeSlotItem> items) {
        this.items = items;
    }

    /** The picked "date slot", or "" while none is. */
    public String getSelectedSlot() {
        return selectedSlot;
    }

    @Override
    public TimeSlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TimeSlotViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.siq_item_timeslot, parent, false));
    }

    @Override
    public void onBindViewHolder(TimeSlotViewHolder holder, int position) {
        TimeSlotItem item = items.get(position);
        holder.dateView.setText(item.getDate());
        // Chips are rebuilt on each bind, and clearing first keeps a recycled row from also
        // showing the previous date's chips.
        holder.slotsView.removeAllViews();
        for (int i = 0; i < item.getSlots().size(); i++) {
            String slot = item.getSlots().get(i).getAsString();
            // For date "X" and slot "Y" the value is "X Y". Two identical slots under one date
            // share a value, so they highlight together.
            String value = item.getDate() + " " + slot;
            TextView chip = (TextView) LayoutInflater.from(holder.itemView.getContext()).inflate(LayoutIds.siq_item_timeslot_chip, holder.slotsView, false);
            chip.setText(slot);
            chip.setTypeface(ChatConfig.getRegularTypeface());
            // The background color is the multiple-selection selected color when the chip's value
            // equals the stored pick, and the card button color otherwise.
            chip.setBackground(ViewUtils.createRoundedDrawable(0, ViewUtils.resolveColor(chip.getContext(), value.equals(selectedSlot) ? ColorRes.siq_chat_card_multipleselection_selected_backgroundcolor : ColorRes.siq_chat_card_button_backgroundcolor), ChatConfig.dpToPx(16f), 0, 0));
            chip.setOnClickListener(v -> {
                // notifyDataSetChanged redraws every row, so the chip picked before, even one
                // under another date, loses its highlight.
                selectedSlot = value;
                notifyDataSetChanged();
            });
            holder.slotsView.addView(chip);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class TimeSlotViewHolder extends RecyclerView.ViewHolder {
        public final TextView dateView;
        public final FlowLayout slotsView;

        public TimeSlotViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(IdRes.siq_timeslot_date);
            slotsView = itemView.findViewById(IdRes.siq_timeslot_slots);
        }
    }
}
