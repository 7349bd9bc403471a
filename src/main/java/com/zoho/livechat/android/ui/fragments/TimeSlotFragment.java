/*
 * Shows a dialog where the user picks a time slot from the input card in a message's meta, and
 * then submits the choice through a MessageActionListener. onCreateView inflates the layout, binds
 * the views and makes the toolbar the activity's support action bar. onActivityCreated runs
 * afterwards and fills those views: it parses the "data" argument into Message.Meta, sets the
 * title and builds the slot list. When the card asks for it, it also shows a timezone row that
 * opens TimeZonePickerFragment. The picker's callback replaces the shared timezone map. Later, the
 * Done menu item reads the date, the slot and that map to build the submitted JSON and the display
 * text.
 */
package com.zoho.livechat.android.ui.fragments;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.ColorRes;
import com.zoho.livechat.android.DrawableIds;
import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.MenuIds;
import com.zoho.livechat.android.StringRes;
import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.models.TimeSlotItem;
import com.zoho.livechat.android.modules.common.JsonSerializer;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.ui.adapters.TimeSlotAdapter;
import com.zoho.livechat.android.ui.listener.MessageActionListener;
import com.zoho.livechat.android.ui.listener.TimeZoneListener;
import com.zoho.livechat.android.utils.CustomTypefaceSpan;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.TimeZoneUtils;
import com.zoho.salesiqembed.ktx.ContextExtensions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TimeSlotFragment extends DialogFragment {
    /**
     * Stays null until onActivityCreated finds an input card, which is why the submit check tests
     * it before reading the selection.
     */
    public TimeSlotAdapter adapter;
    public Toolbar toolbar;
    public RelativeLayout timezoneParent;
    public TextView timezoneTitle, timezoneText;
    public RecyclerView timeSlotList;
    public MessageActionListener listener;
    /**
     * For WidgetTimeslots, date is today's date in dd/MM/yyyy form and is never overwritten. For
     * other types, it takes the first token of the adapter selection at submit time.
     */
    public String slot, date;
    public Message.Meta.InputCard inputCard;
    /**
     * Read through the keys "gmt", "name" and "tz_name". It starts as the device's current
     * timezone and is replaced whenever the picker reports a choice.
     */
    public Map<String, String> timezone;

    public TimeSlotFragment() {

    }

    /**
     * onOptionsItemSelected calls this listener directly on submit, so it has to be set before the
     * Done item can be chosen.
     */
    public void setListener(MessageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no arguments, or when "data" has no input card, nothing here runs: the title, the
        // list and the timezone row stay as inflated.
        if (getArguments() != null) {
            Message.Meta meta = JsonSerializer.getGson().fromJson(getArguments().getString("data"), Message.Meta.class);
            if (meta != null && meta.getInputCard() != null) {
                this.inputCard = meta.getInputCard();
                String title = inputCard.getLabel();
                if (title == null) {
                    toolbar.setTitle(StringRes.livechat_widgets_timeslot_button);
                } else {
                    toolbar.setTitle(title);
                }
                // setTitle has already run, so the toolbar's title TextView is among its children
                // when this loop applies the regular typeface.
                int childCount = toolbar.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View view = toolbar.getChildAt(i);
                    if (view instanceof TextView) {
                        ((TextView) view).setTypeface(ChatConfig.getRegularTypeface());
                    }
                }

                ArrayList<TimeSlotItem> timeList = new ArrayList<>();
                // A WidgetTimeslots card carries one JSON array for a single day, labelled with
                // today's date. Any other type carries an object keyed by date, for example
                // {"d1":[...],"d2":[...]}, which yields two TimeSlotItems in the object's entry
                // order.
                if (inputCard.getType() == Message.MessageType.WidgetTimeslots) {
                    date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
                    if (inputCard.getTimeSlots() != null && inputCard.getTimeSlots().isJsonArray()) {
                        timeList.add(new TimeSlotItem(date, inputCard.getTimeSlots().getAsJsonArray()));
                    }
                } else {
                    if (inputCard.getTimeSlots() != null && inputCard.getTimeSlots().isJsonObject()) {
                        Set<Map.Entry<String, com.google.gson.JsonElement>> timeSlots = inputCard.getTimeSlots().getAsJsonObject().entrySet();
                        for (Map.Entry<String, com.google.gson.JsonElement> dateSlots : timeSlots) {
                            // Gson's getAsJsonArray throws IllegalStateException when a date's
                            // value is not an array.
                            timeList.add(new TimeSlotItem(dateSlots.getKey(), dateSlots.getValue().getAsJsonArray()));
                        }
                    }
                }
                adapter = new TimeSlotAdapter(timeList);
                timeSlotList.setLayoutManager(new LinearLayoutManager(getContext()));
                timeSlotList.setAdapter(adapter);
                // isTimeZone can be a null Boolean; Boolean.TRUE.equals treats null the same as
                // false.
                if (Boolean.TRUE.equals(inputCard.isTimeZone())) {
                    timezoneParent.setVisibility(View.VISIBLE);
                    timezoneTitle.setText(StringRes.livechat_widgets_calendar_timezone);
                    timezone = TimeZoneUtils.getCurrentTimezone();
                    // The label joins the gmt and name values with a space, so a gmt of X and a
                    // name of Y show as "X Y".
                    String timezoneName = LiveChatUtil.getString(timezone.get("gmt")) + " " + LiveChatUtil.getString(timezone.get("name"));
                    timezoneText.setText(timezoneName);
                    timezoneParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The picker is added into android.R.id.content as a back-stack entry
                            // rather than shown as its own dialog, so a back press removes it
                            // again.
                            FragmentManager manager = getActivity().getSupportFragmentManager();
                            TimeZonePickerFragment dialogFragment = new TimeZonePickerFragment();
                            dialogFragment.setListener(new TimeZoneListener() {
                                @Override
                                public void onTimezoneSelected(Map<String, String> timezoneInfo) {
                                    // Updating the field, not only the label, is what lets a later
                                    // submit send the picked timezone's gmt and tz_name.
                                    timezone = timezoneInfo;
                                    String timezoneName = LiveChatUtil.getString(timezoneInfo.get("gmt")) + " " + LiveChatUtil.getString(timezoneInfo.get("name"));
                                    timezoneText.setText(timezoneName);
                                }
                            });
                            manager.beginTransaction().add(android.R.id.content, dialogFragment).addToBackStack(null).commit();
                        }
                    });
                } else {
                    timezoneParent.setVisibility(View.GONE);
                }
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the dialog's own title bar, because the toolbar shows the title.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogLayout = inflater.inflate(LayoutIds.siq_dialog_fragment_timeslot, container, false);
        toolbar = dialogLayout.findViewById(IdRes.siq_dialog_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setHomeAsUpIndicator(ContextExtensions.getDrawable(getContext(), DrawableIds.salesiq_ic_close, ContextExtensions.resolveColor(getContext(), ColorRes.siq_toolbar_iconcolor)));
        }
        timezoneParent = dialogLayout.findViewById(IdRes.siq_timeslot_tz_parent);
        timezoneTitle = dialogLayout.findViewById(IdRes.siq_tz_title);
        timezoneTitle.setTypeface(ChatConfig.getMediumTypeface());
        timezoneText = dialogLayout.findViewById(IdRes.siq_tz);
        timezoneText.setTypeface(ChatConfig.getRegularTypeface());
        timeSlotList = dialogLayout.findViewById(IdRes.siq_timeslot_list);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected would not be called for
        // this fragment.
        setHasOptionsMenu(true);
        return dialogLayout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the host's items so only the calendar menu is shown.
        menu.clear();
        getActivity().getMenuInflater().inflate(MenuIds.siq_menu_calendar, menu);
        Typeface regularTypeFace = ChatConfig.getRegularTypeface();
        CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(regularTypeFace);
        if (getContext() != null) {
            SpannableString spannableString = new SpannableString(getContext().getString(StringRes.livechat_widgets_done));
            spannableString.setSpan(typefaceSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Retitles the first item of the inflated menu with the localized Done text, spanned
            // in the regular typeface.
            menu.getItem(0).setTitle(spannableString);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Submit goes ahead when date and slot are already set, or when the adapter has a
        // non-empty selection. Otherwise the item falls through to the home check and then to
        // super.
        if (item.getItemId() == IdRes.siq_submit && ((date != null && slot != null) || (adapter != null && adapter.getSelectedSlot().length() > 0))) {
            Hashtable<String, String> params = new Hashtable<String, String>();
            if (Boolean.TRUE.equals(inputCard.isTimeZone())) {
                params.put("tz", LiveChatUtil.getString(timezone.get("gmt")));
            }
            String text;
            // For example, a selection "d1 10:30am" on a non-WidgetTimeslots card gives date "d1"
            // and slot "10:30am". A WidgetTimeslots card keeps today's date and takes only the
            // slot.
            if (adapter != null && adapter.getSelectedSlot().length() > 0) {
                // The adapter's selection holds the date and the slot separated by a space
                String[] dateAndSlot = adapter.getSelectedSlot().split(" ");
                if (inputCard.getType() != Message.MessageType.WidgetTimeslots) {
                    date = dateAndSlot[0];
                }
                slot = dateAndSlot[1];
            }
            // WidgetTimeslots sends only the slot, while other types send "date slot". The display
            // text uppercases the slot, so "10:30am" becomes "10:30AM", and a ", tz_name" suffix
            // is added when the timezone row is enabled.
            if (inputCard.getType() == Message.MessageType.WidgetTimeslots) {
                params.put("slot", slot);
                text = slot.toUpperCase();
            } else {
                params.put("slot", date + " " + slot);
                text = date + " " + slot.toUpperCase();
            }
            if (Boolean.TRUE.equals(inputCard.isTimeZone())) {
                text += ", " + LiveChatUtil.getString(timezone.get("tz_name"));
            }
            // params is serialized into a JSON object such as {"slot":"...","tz":"..."}. Hashtable
            // does not fix the key order.
            listener.onCardSubmit(text, inputCard.getType(), JsonSerializer.getGson().toJson(params), null);
            // Closing is left to the activity's back handling, the same route the home button
            // takes.
            getActivity().onBackPressed();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
