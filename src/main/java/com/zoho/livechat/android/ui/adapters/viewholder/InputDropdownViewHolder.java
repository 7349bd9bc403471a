/*
 * Chat row for an input dropdown card: bindMessage shows the card image, the timestamp and, on the
 * last message of a chat whose status is 2, 5 or 6, a field that opens a selection dialog. The
 * dialog lists the card's options through DropdownAdapter, narrows them via SearchTextWatcher, and
 * draws the chosen values as removable chips in populateChips. Rows, chip listeners, cancel and
 * submit handlers all read and change the public selectedItems list and selectedValue on this
 * holder, so these fields carry the dialog's state. showDropdownDialog must run before any row or
 * chip is tapped, because it creates the adapter that refreshAdapter uses.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.image.ImageLoader;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.common.ui.dialogs.DialogUtils;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessageRenderer;
import com.zoho.livechat.android.ui.customviews.FlowLayout;
import com.zoho.livechat.android.ui.listener.CardActionListener;
import com.zoho.livechat.android.ui.listener.CardSubmitListener;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ViewUtils;
import com.zoho.livechat.android.utils.ThemeUtils;

import java.util.ArrayList;

public class InputDropdownViewHolder extends BaseChatViewHolder {
    public TextView dropdownText, timeTextView;
    public LinearLayout dropdownParent;
    public RelativeLayout dropdownButtonParent;
    public ImageView dropdownButton, cardImage;
    public CardSubmitListener messageListener;

    public CardActionListener cardListener;
    public InputDropdownViewHolder.DropdownAdapter adapter;
    /**
     * Options from the bound card; bindMessage sets this to null when the card has none, and the
     * search watcher filters from this array.
     */
    public JsonArray options = new JsonArray();
    /**
     * Shared selection for the open dialog, read and changed by the rows, chip listeners and the
     * submit and cancel handlers; emptied on each dialog opening, on cancel and after a successful
     * submit.
     */
    public ArrayList<Message.RespondedMessage.Value> selectedItems = new ArrayList<>();

    public String selectLabel;
    /**
     * True lets rows toggle independently up to maximumSelection; false makes each tap replace the
     * whole selection.
     */
    public boolean multiple;

    /**
     * 0 means no upper limit; the row handlers enforce it only when it is non-zero.
     */
    public int maximumSelection = 0;
    /**
     * Checked only on submit, and only when the selection is non-empty.
     */
    public int minimumSelection = 0;
    /**
     * The option the card marks as selected, seeded into the dialog as its first chip; set to null
     * when the user deselects it or taps any row in single-select mode.
     */
    public Message.RespondedMessage.Value selectedValue = null;

    public InputDropdownViewHolder(View view, ConstraintLayout parentLayout, CardSubmitListener messageListener, CardActionListener cardListener) {
        super(view);
        adapter = null;
        // Holds only until a card is bound, since bindMessage assigns it from the card.
        multiple = true;
        this.setMessageParent(parentLayout);
        this.cardListener = cardListener;
        this.messageListener = messageListener;

        cardImage = view.findViewById(R.id.siq_chat_card_image);

        dropdownText = view.findViewById(R.id.siq_chat_card_dropdown_edittext);

        dropdownText.setBackground(ViewUtils.createRoundedDrawable(Color.TRANSPARENT, ViewUtils.resolveColor(dropdownText.getContext(), R.color.siq_chat_card_button_backgroundcolor), ChatConfig.dpToPx(4f), 0, Color.TRANSPARENT));
        dropdownText.setTypeface(ChatConfig.getRegularTypeface());

        dropdownParent = view.findViewById(R.id.siq_chat_card_dropdown_parent);
        dropdownButtonParent = view.findViewById(R.id.siq_chat_card_dropdown_button_parent);


        dropdownButton = view.findViewById(R.id.siq_chat_card_dropdown_button);
        dropdownButton.setColorFilter(ViewUtils.resolveColor(dropdownButton.getContext(), R.color.siq_dropdown_downarrow_iconcolor), PorterDuff.Mode.SRC_ATOP);

        timeTextView = view.findViewById(R.id.siq_dropdown_timetextview);
        timeTextView.setTypeface(ChatConfig.getRegularTypeface());
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);
        boolean hideTime = false;
        MessageRenderer.setMessageText(this.getMessageTextView(), message.getContent(), message, true);
        // The image is hidden when the meta, its display card or the card's image is missing; the
        // timestamp is then hidden too unless the dropdown below is shown.
        if (message.getMeta() == null || ((message.getMeta() != null && message.getMeta().getDisplayCard() == null) || (message.getMeta() != null && message.getMeta().getDisplayCard()!= null && message.getMeta().getDisplayCard().getImage() == null))) {
            cardImage.setVisibility(View.GONE);
            hideTime = true;
        } else {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(cardImage, message.getMeta().getDisplayCard().getImage(), 10);
        }
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardListener.onImageClick(message);
            }
        });

        // The dropdown is offered only on the last message that carries an input card, and only
        // while the chat's status is 2, 5 or 6; otherwise the field is hidden.
        if(message.isLastMessage() && message.getMeta() != null && message.getMeta().getInputCard() != null && (chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5))){
            // A shown dropdown always keeps the timestamp visible, even without a card image.
            hideTime = false;
            dropdownParent.setVisibility(View.VISIBLE);
            dropdownText.setText(message.getMeta().getInputCard().getPlaceholder());
            options =  message.getMeta().getInputCard().getOptions() != null ? message.getMeta().getInputCard().getOptions().getAsJsonArray() : null;
            // Cleared first, so a card with no option flagged selected preselects nothing.
            selectedValue = null;
            if(options != null){
                for (int i = 0; i < options.size(); i++) {
                    JsonElement option = options.get(i);
                    if(option.isJsonObject()) {
                        JsonObject optionObject = option.getAsJsonObject();
                        // Each flagged option overwrites the previous one, so when several options
                        // are marked selected the last one wins.
                        if(optionObject.has("selected") && Boolean.TRUE.equals(optionObject.get("selected").getAsBoolean())){
                            selectedValue = toRespondedValue(optionObject);
                        }
                    }
                }
            }
            // A missing multiple flag means single-select.
            multiple = (message.getMeta().getInputCard().isMultiple() != null && Boolean.TRUE.equals(message.getMeta().getInputCard().isMultiple()));
            maximumSelection = message.getMeta().getInputCard().getMaximumSelection();
            minimumSelection = message.getMeta().getInputCard().getMinimumSelection();
            selectLabel = message.getMeta().getInputCard().getSelectLabel();

            // Captured at bind time, so the dialog is seeded with this value even if selectedValue
            // is cleared later.
            final Message.RespondedMessage.Value value = selectedValue;
            View.OnClickListener clickListener = view -> {
                showDropdownDialog(value, view);
            };
            // Both the field and its arrow open the same dialog.
            dropdownParent.setOnClickListener(clickListener);
            dropdownButtonParent.setOnClickListener(clickListener);
        }else{
            dropdownParent.setVisibility(View.GONE);
        }

        updateTimeView(message, hideTime, timeTextView);

    }

    /**
     * Returns a new array of the option objects whose label contains the query anywhere, ignoring
     * case; Pattern.quote makes characters such as '.' or '(' match literally. E.g. query "an"
     * keeps "Banana" and "ANT" but not "Apple". Non-object entries and options without a label are
     * dropped, and the input array is left unchanged.
     */
    public JsonArray filterOptions(CharSequence query, JsonArray options) {
        JsonArray filteredOptions = new JsonArray();
        for (int i = 0; i < options.size(); i++) {
            JsonElement option = options.get(i);
            if (option.isJsonObject()) {
                JsonObject optionObject = option.getAsJsonObject();
                if (optionObject.get("label") != null && optionObject.get("label").getAsString() != null) {
                    java.util.regex.Matcher matcher = java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(query.toString()), java.util.regex.Pattern.CASE_INSENSITIVE).matcher(optionObject.get("label").getAsString());
                    if (matcher.find()) {
                        filteredOptions.add(optionObject);
                    }
                }
            }
        }
        return filteredOptions;
    }

    /**
     * Builds the response value from the option's "value" and "label" strings; both keys must be
     * present.
     */
    public final Message.RespondedMessage.Value toRespondedValue(JsonObject optionObject){
        return new Message.RespondedMessage.Value(optionObject.get("value").getAsString(), optionObject.get("label").getAsString());
    }

    /**
     * Redraws the dialog's chip row from the given selection and sets the submit text to the
     * accent colour when something is chosen, tertiary otherwise. With no chips the flow layout is
     * hidden and the separator shown; any chip makes the separator invisible, though it still
     * takes its space. Chips drawn in the loop get DropdownItemClickListener by index, while the
     * preselected chip added in the first branch gets ChipRemoveClickListener by value.
     */
    public final void populateChips(FlowLayout dropdownFlowLayout, View separatorView, TextView dialogSubmit, ArrayList<Message.RespondedMessage.Value> selectedItems, InputDropdownViewHolder.SelectionListener selectionListener) {
        Message.RespondedMessage.Value selectValue = selectedValue;
        dropdownFlowLayout.removeAllViews();
        separatorView.setVisibility(View.VISIBLE);
        dropdownFlowLayout.setVisibility(View.GONE);
        dialogSubmit.setTextColor(ViewUtils.resolveColor(dialogSubmit.getContext(), android.R.attr.textColorTertiary));
        // Taken only when selectedValue has a non-empty label and is missing from the selection;
        // it is appended, so the re-entry below goes to the loop instead of repeating this branch.
        if(selectValue !=null && selectValue.getLabel() != null && selectValue.getLabel().length() > 0 && !selectedItems.contains(selectValue)){
            selectedItems.add(selectValue);
            dialogSubmit.setTextColor(ViewUtils.resolveColor(dialogSubmit.getContext(), R.attr.colorAccent));
            View child = LayoutInflater.from(itemView.getContext()).inflate(R.layout.siq_dropdown_item_chipview, null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout dropdownChipViewLayout = child.findViewById(R.id.siq_dropdown_chipview_layout);
            dropdownChipViewLayout.setLayoutParams(layoutParams);
            dropdownChipViewLayout.setBackground(ViewUtils.createRoundedDrawable(
                    Color.TRANSPARENT, ViewUtils.resolveColor(dropdownChipViewLayout.getContext(), R.color.siq_dialog_background_color),
                    ChatConfig.dpToPx(20f),
                    ChatConfig.dpToPx(1.5f),
                    ViewUtils.resolveColor(dropdownChipViewLayout.getContext(), R.color.siq_dropdown_chipview_strokecolor)));
            ImageView dropdownChipViewIcon = child.findViewById(R.id.siq_dropdown_chipview_icon);
            dropdownChipViewIcon.setColorFilter(ViewUtils.resolveColor(dropdownChipViewIcon.getContext(), R.color.siq_cancel_iconcolor));
            TextView dropdownChipViewText = child.findViewById(R.id.siq_dropdown_chipview_text);
            dropdownChipViewText.setTextColor(ViewUtils.resolveColor(dropdownChipViewText.getContext(), android.R.attr.textColorPrimary));
            dropdownChipViewText.setTypeface(ChatConfig.getRegularTypeface());
            dropdownChipViewText.setText(selectValue.getLabel());

            separatorView.setVisibility(View.INVISIBLE);
            dropdownFlowLayout.setVisibility(View.VISIBLE);
            dropdownFlowLayout.addView(child);
            dropdownChipViewIcon.setOnClickListener(new ChipRemoveClickListener(this, selectedItems, selectValue));
            // The call back into this method has drawn every chip, the preselected one with them.
            selectionListener.onSelectionChanged(selectedItems, selectionListener);
            return;
        }
        // One chip per selected value, each removed through its index in the list.
        for (int i = 0; i < selectedItems.size(); i++) {
            dialogSubmit.setTextColor(ViewUtils.resolveColor(dialogSubmit.getContext(), R.attr.colorAccent));
            View child = LayoutInflater.from(itemView.getContext()).inflate(R.layout.siq_dropdown_item_chipview, null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout dropdownChipViewLayout = child.findViewById(R.id.siq_dropdown_chipview_layout);
            dropdownChipViewLayout.setLayoutParams(layoutParams);

            dropdownChipViewLayout.setBackground(ViewUtils.createRoundedDrawable(
                    Color.TRANSPARENT, ViewUtils.resolveColor(dropdownChipViewLayout.getContext(), R.color.siq_dialog_background_color),
                    ChatConfig.dpToPx(20f),
                    ChatConfig.dpToPx(1.5f),
                    ViewUtils.resolveColor(dropdownChipViewLayout.getContext(), R.color.siq_dropdown_chipview_strokecolor)));
            ImageView dropdownChipViewIcon = child.findViewById(R.id.siq_dropdown_chipview_icon);
            dropdownChipViewIcon.setColorFilter(ViewUtils.resolveColor(dropdownChipViewIcon.getContext(), R.color.siq_cancel_iconcolor));
            TextView dropdownChipViewText = child.findViewById(R.id.siq_dropdown_chipview_text);
            dropdownChipViewText.setTextColor(ViewUtils.resolveColor(dropdownChipViewText.getContext(), android.R.attr.textColorPrimary));
            dropdownChipViewText.setTypeface(ChatConfig.getRegularTypeface());
            dropdownChipViewText.setText(selectedItems.get(i).getLabel());

            separatorView.setVisibility(View.INVISIBLE);
            dropdownFlowLayout.setVisibility(View.VISIBLE);
            dropdownFlowLayout.addView(child);
            // The index is fixed when the chip is drawn; every removal reports back and redraws
            // all chips, so the indexes match the list again.
            dropdownChipViewIcon.setOnClickListener(new DropdownItemClickListener(this, selectedItems, i, selectionListener));
        }
    }

    /**
     * Called with the current selection after it changes; the listener passes itself along so the
     * receiver can hand it on to the chips it creates.
     */
    public interface SelectionListener {
        void onSelectionChanged(ArrayList<Message.RespondedMessage.Value> selectedItems, InputDropdownViewHolder.SelectionListener selectionListener);
    }

    /**
     * Builds and shows the selection dialog for the bound card. It starts from an empty selection,
     * seeded only with the given preselected value, and wires the adapter, search watcher, submit
     * and cancel handlers to this holder's shared fields. The view's context must be an
     * AppCompatActivity, since its layout inflater is reached through a cast.
     */
    public final void showDropdownDialog(Message.RespondedMessage.Value selectedItem, View itemView) {

        // Drops picks from any earlier opening that was neither submitted nor cancelled.
        selectedItems.clear();
        AlertDialog.Builder builder = DialogUtils.createBuilder(itemView.getContext());
        View dialogView = ((AppCompatActivity) itemView.getContext()).getLayoutInflater().inflate(R.layout.siq_dialog_dropdown, null);
        builder.setView(dialogView);

        View separatorView = dialogView.findViewById(R.id.siq_dialog_dropdown_separatorview);
        FlowLayout dropdownFlowLayout = dialogView.findViewById(R.id.siq_dropdown_flowlayout);

        TextView dialogSubmit = dialogView.findViewById(R.id.siq_dialog_dropdown_submit);
        // An empty or missing label keeps the layout's default submit text.
        if (selectLabel != null && selectLabel.length() > 0) {
            dialogSubmit.setText(selectLabel);
        }
        dialogSubmit.setTypeface(ChatConfig.getMediumTypeface());
        // Starts tertiary; populateChips switches it to the accent colour once a value is chosen.
        dialogSubmit.setTextColor(ViewUtils.resolveColor(dialogSubmit.getContext(), android.R.attr.textColorTertiary));
        TextView dialogCancel = dialogView.findViewById(R.id.siq_dialog_dropdown_cancel);
        dialogCancel.setTypeface(ChatConfig.getMediumTypeface());
        dialogCancel.setTextColor(ViewUtils.resolveColor(dialogCancel.getContext(), android.R.attr.textColorTertiary));
        dialogCancel.setPadding(getHorizontalPadding(), getVerticalPadding(), getHorizontalPadding(), getVerticalPadding());
        dialogSubmit.setPadding(getHorizontalPadding(), getVerticalPadding(), getHorizontalPadding(), getVerticalPadding());
        LiveChatUtil.applySelectableItemBackground(dialogCancel);
        LiveChatUtil.applySelectableItemBackground(dialogSubmit);

        EditText searchEditText = dialogView.findViewById(R.id.siq_dialog_dropdown_searchview);
        searchEditText.setTypeface(ChatConfig.getRegularTypeface());

        RelativeLayout dialogSubmitParent = dialogView.findViewById(R.id.siq_dialog_dropdown_submit_parent);
        dialogSubmitParent.getBackground().setColorFilter(ViewUtils.resolveColor(dialogSubmitParent.getContext(), R.color.siq_dialog_background_color), PorterDuff.Mode.SRC_ATOP);

        TextView emptyTextView = dialogView.findViewById(R.id.siq_dropdown_emptyview_text);
        // Shown only by the search watcher, when a query matches nothing.
        emptyTextView.setVisibility(View.GONE);


        RecyclerView dropdownList = dialogView.findViewById(R.id.siq_dialog_dropdown_recyclerview);

        final AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.siq_dialog_background);
        }
        // Same guard as in populateChips, so the preselected value is added once and only with a
        // non-empty label.
        if (selectedItem != null && selectedItem.getLabel() != null && selectedItem.getLabel().length() > 0 && !selectedItems.contains(selectedItem)) {
            selectedItems.add(selectedItem);
        }
        // The adapter starts on the full option list; its selection callback redraws the chips
        // using this dialog's views.
        adapter = new DropdownAdapter(options, (selection, listener) -> populateChips(dropdownFlowLayout, separatorView, dialogSubmit, selection, listener));
        dropdownList.setAdapter(adapter);


        dropdownList.setHasFixedSize(true);
        dropdownList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        searchEditText.addTextChangedListener(new SearchTextWatcher(this, emptyTextView));

        dialogSubmit.setOnClickListener(new SubmitClickListener(this, dialog));
        dialogCancel.setOnClickListener(new CancelClickListener(this, dialog));

        // The window is sized after show(), to the display width and height less 50dp each; e.g.
        // on a 1080-pixel-wide display where 50dp is 150 pixels, the dialog is 930 pixels wide.
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ChatConfig.getDisplayWidth() - ChatConfig.dpToPx(50), ChatConfig.getDisplayHeight() - ChatConfig.dpToPx(50));
        }
    }

    /**
     * Requires showDropdownDialog to have run, since the adapter is created there.
     */
    public final void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }


    /**
     * Lists options as checkbox rows; items is either the full option array or a filtered copy
     * from the search watcher, while selection state lives in the enclosing holder, so filtering
     * keeps earlier picks.
     */
    public class DropdownAdapter extends RecyclerView.Adapter {
        public JsonArray items;
        public InputDropdownViewHolder.SelectionListener selectionListener;

        public DropdownAdapter(JsonArray items, InputDropdownViewHolder.SelectionListener selectionListener) {
            this.items = items;
            this.selectionListener = selectionListener;
        }

        /**
         * Replaces the rows, e.g. with search results, and redraws them; checked state is worked
         * out again from selectedItems on each bind.
         */
        public void setItems(JsonArray items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null array, as when the card has no options, gives an empty list.
            return this.items == null ? 0 : this.items.size();
        }

        /**
         * Shows one option's label, checks its box when its value is in selectedItems, and
         * installs the same toggle logic on both the row and the checkbox.
         */
        public void bindItem(DropdownAdapter.DropdownItemViewHolder holder, int position) {

            JsonElement option = this.items.get(position);

            if (option.isJsonObject()) {
                JsonObject jsonObj = option.getAsJsonObject();
                String label = null;
                if (!jsonObj.get("label").isJsonNull()) {
                    label = jsonObj.get("label").getAsString();
                }
                final Message.RespondedMessage.Value value = toRespondedValue(jsonObj);

                holder.labelView.setText(label);
                if (!selectedItems.contains(value)) {
                    holder.checkBox.setChecked(false);
                } else {
                    holder.checkBox.setChecked(true);
                    // A checked row reports the selection while binding, so the chips appear when
                    // the dialog first lists a preselected option.
                    selectionListener.onSelectionChanged(selectedItems, selectionListener);
                }

                final String labelLocal = label;
                holder.itemParent.setOnClickListener(view -> {
                    if (multiple) {
                        if (!selectedItems.contains(value)) {
                            // At the limit an unselected row cannot be added; e.g. with
                            // maximumSelection 3 and three values chosen, tapping a fourth shows
                            // the limit toast and changes nothing.
                            if (maximumSelection != 0 && selectedItems.size() == maximumSelection) {
                                Toast.makeText(holder.itemParent.getContext(), R.string.livechat_widgets_select_limit_exceed, Toast.LENGTH_SHORT).show();
                            } else {
                                holder.checkBox.setChecked(true);
                                selectedItems.add(value);
                            }
                        } else {
                            holder.checkBox.setChecked(false);
                            selectedItems.remove(value);
                            // Deselecting the preselected option, matched by label ignoring case,
                            // also clears selectedValue so populateChips stops adding it back.
                            if (selectedValue != null && selectedValue.getLabel() != null && selectedValue.getLabel().equalsIgnoreCase(labelLocal)) {
                                selectedValue = null;
                            }
                        }
                    } else {
                        // Single-select: a tap replaces the selection with this value, or empties
                        // it when the value was already chosen.
                        selectedValue = null;
                        if (!selectedItems.contains(value)) {
                            selectedItems.clear();
                            selectedItems.add(value);
                            holder.checkBox.setChecked(true);
                        } else {
                            selectedItems.clear();
                            holder.checkBox.setChecked(false);
                        }
                        // Rebinds every row so the box that was checked before is unchecked.
                        adapter.notifyDataSetChanged();
                    }
                    // Redraws the chips and submit colour after every tap, including a refused
                    // one.
                    selectionListener.onSelectionChanged(selectedItems, selectionListener);
                });
                // Mirrors the row handler for taps made directly on the checkbox.
                holder.checkBox.setOnClickListener(view -> {
                    if (multiple) {
                        if (!selectedItems.contains(value)) {
                            if (maximumSelection != 0 && selectedItems.size() == maximumSelection) {
                                Toast.makeText(holder.itemParent.getContext(), R.string.livechat_widgets_select_limit_exceed, Toast.LENGTH_SHORT).show();
                                // The checkbox toggles itself before this listener runs, so a
                                // refused add has to set it back to unchecked.
                                holder.checkBox.setChecked(false);
                            } else {
                                holder.checkBox.setChecked(true);
                                selectedItems.add(value);
                            }
                        } else {
                            holder.checkBox.setChecked(false);
                            selectedItems.remove(value);
                            if (selectedValue != null && selectedValue.getLabel() != null && selectedValue.getLabel().equalsIgnoreCase(labelLocal)) {
                                selectedValue = null;
                            }
                        }
                    } else {
                        selectedValue = null;
                        if (!selectedItems.contains(value)) {
                            selectedItems.clear();
                            selectedItems.add(value);
                            holder.checkBox.setChecked(true);
                        } else {
                            selectedItems.clear();
                            holder.checkBox.setChecked(false);
                            if (selectedValue != null && selectedValue.getLabel() != null && selectedValue.getLabel().equalsIgnoreCase(labelLocal)) {
                                selectedValue = null;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    selectionListener.onSelectionChanged(selectedItems, selectionListener);
                });
            }
        }

        @Override
        public DropdownItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.siq_item_dropdown, parent, false);
            return new DropdownItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((DropdownItemViewHolder) holder, position);
        }

        public class DropdownItemViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout itemParent;
            public AppCompatCheckBox checkBox;
            public TextView labelView;

            public DropdownItemViewHolder(View itemView) {
                super(itemView);
                itemParent = itemView.findViewById(R.id.siq_dropdown_item_parent);
                checkBox = itemView.findViewById(R.id.siq_dropdown_checkbox);
                labelView = itemView.findViewById(R.id.siq_dropdown_label_name);
                labelView.setTypeface(ChatConfig.getRegularTypeface());
                labelView.setTextColor(ViewUtils.resolveColor(labelView.getContext(), R.color.siq_forms_phone_code_list_text_color));

            }
        }
    }


}
