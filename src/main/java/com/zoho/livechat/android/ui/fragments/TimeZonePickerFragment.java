/*
 * Lists timezones for the user to pick from, filtered by a search box in the toolbar, and reports
 * the chosen entry to a TimeZoneListener. onCreateView loads the full list, attaches the inner
 * adapter and scrolls to the device's timezone. onQueryTextChange swaps in a filtered list and
 * notifies the adapter. The adapter reads the outer timezones field directly, so assigning a new
 * list and notifying is all a refresh needs. Tapping a row hands that row's map to the listener,
 * hides the keyboard and goes back.
 */
package com.zoho.livechat.android.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.DrawableIds;
import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.MenuIds;
import com.zoho.livechat.android.StringRes;
import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.ui.listener.TimeZoneListener;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.TimeZoneUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;

public class TimeZonePickerFragment extends DialogFragment implements SearchView.OnQueryTextListener {

    public TimeZoneListener listener;
    /**
     * Replaced with a new list on every query rather than changed in place. Each entry is a map
     * read through the keys "id", "name" and "gmt".
     */
    public ArrayList<Map<String, String>> timezones = new ArrayList<>();
    public RecyclerView timezoneList;
    public TimeZoneAdapter adapter;

    public TimeZonePickerFragment() {

    }

    /**
     * Each row's click handler calls this listener directly, so it has to be set before the list
     * can be tapped.
     */
    public void setListener(TimeZoneListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Adds nothing beyond the superclass; all setup happens in onCreateView.
        super.onActivityCreated(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogLayout = inflater.inflate(LayoutIds.siq_fragment_timezone_picker, container, false);
        Toolbar toolbar = dialogLayout.findViewById(IdRes.siq_dialog_toolbar);
        toolbar.setTitle(getString(StringRes.livechat_widgets_calendar_timezone));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Runs after setTitle and setSupportActionBar, so the title view it styles already exists.
        LiveChatUtil.applyFontForToolbarTitle(toolbar);

        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setHomeAsUpIndicator(DrawableIds.ic_back_arrow);
        }
        // A null query loads the unfiltered list.
        timezones = TimeZoneUtils.getTimezones(null);
        timezoneList = dialogLayout.findViewById(IdRes.siq_timezone_list);
        adapter = new TimeZoneAdapter();
        timezoneList.setLayoutManager(new LinearLayoutManager(getActivity()));
        timezoneList.setAdapter(adapter);
        // Opens with the device's default timezone in view, matched by its TimeZone id.
        timezoneList.scrollToPosition(TimeZoneUtils.indexOfTimezone(timezones, TimeZone.getDefault().getID()));
        setHasOptionsMenu(true);
        return dialogLayout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // Inflating after menu.clear leaves only the search item from this fragment in the
        // toolbar.
        getActivity().getMenuInflater().inflate(MenuIds.siq_menu_search, menu);
        MenuItem searchItem = menu.findItem(IdRes.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        // Not iconified, so the search field is open at once. The maximum width lets it fill the
        // toolbar.
        searchView.setIconifiedByDefault(false);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        ImageView searchIcon = searchView.findViewById(IdRes.search_mag_icon);
        // Zero-size layout params hide the magnifier icon while keeping the view in the
        // SearchView's layout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
        searchIcon.setLayoutParams(layoutParams);
        SearchView.SearchAutoComplete searchEditText = searchView.findViewById(IdRes.search_src_text);
        searchEditText.setTypeface(ChatConfig.getRegularTypeface());
        searchEditText.setHint(StringRes.abc_search_hint);
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing only re-binds the rows from whatever list the timezones field
                // currently holds.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            LiveChatUtil.hideKeyboard(getView());
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default; filtering already happens on each
        // change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The query is trimmed and lowercased first, so "  Asia " is passed as "asia". The whole
        // list is then replaced.
        timezones = TimeZoneUtils.getTimezones(newText.trim().toLowerCase());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        return false;
    }

    public class TimeZoneAdapter extends RecyclerView.Adapter<TimeZonePickerFragment.TimeZoneAdapter.TimeZoneViewHolder> {

        public TimeZoneAdapter() {

        }

        public class TimeZoneViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView, offsetView;

            public TimeZoneViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(IdRes.siq_tz_title);
                titleView.setTypeface(ChatConfig.getRegularTypeface());
                offsetView = itemView.findViewById(IdRes.siq_tz_offset);
                offsetView.setTypeface(ChatConfig.getRegularTypeface());
            }

            public void bind(Map<String, String> timezone) {
                String timezoneId = LiveChatUtil.getString(timezone.get("id"));
                String timezoneName = LiveChatUtil.getString(timezone.get("name"));
                // The id comparison ignores case. The device's own timezone gets its name wrapped
                // in the current-timezone string resource.
                if (currentId.equalsIgnoreCase(timezoneId)) {
                    timezoneName = getString(StringRes.livechat_widgets_timezone_current, timezoneName);
                }
                titleView.setText(timezoneName);
                offsetView.setText(LiveChatUtil.getString(timezone.get("gmt")));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole map is passed on, so the receiver can read its gmt, name and
                        // any other keys.
                        listener.onTimezoneSelected(timezone);
                        LiveChatUtil.hideKeyboard(itemView);
                        getActivity().onBackPressed();
                    }
                });
            }
        }

        /**
         * Captured once, when the adapter is created. A device timezone change while the picker is
         * open does not move the marker.
         */
        public String currentId = TimeZone.getDefault().getID();

        @Override
        public TimeZonePickerFragment.TimeZoneAdapter.TimeZoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TimeZonePickerFragment.TimeZoneAdapter.TimeZoneViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.siq_item_timezone, parent, false));

        }

        @Override
        public void onBindViewHolder(@NonNull TimeZonePickerFragment.TimeZoneAdapter.TimeZoneViewHolder holder, int position) {
            // Both this method and getItemCount read the outer field, so they always agree on
            // whichever list was assigned last.
            holder.bind(timezones.get(position));
        }

        @Override
        public int getItemCount() {
            return timezones.size();
        }
    }
}
