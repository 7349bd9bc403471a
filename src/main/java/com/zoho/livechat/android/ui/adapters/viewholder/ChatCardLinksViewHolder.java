/*
 * Renders an operator chat card that can carry a text message, an optional image, a list of links
 * and a list of action buttons. bindMessage fills the card from the message's display card and
 * builds one LinksAdapter and one ActionsAdapter per bind. Client actions are tracked through
 * entries kept in ActionStore, keyed by message id and matched on client action name, label and
 * name. A tap stores a pending entry and calls the registered handler. Its callbacks, or a
 * countdown timer, then write a result entry and refresh the list. The next bind shows that result
 * once and removes the entry from the store.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.commons.ActionCountDownTimer;
import com.zoho.commons.ActionStore;
import com.zoho.livechat.android.ActionCacheEntry;
import com.zoho.livechat.android.ActionData;
import com.zoho.livechat.android.ColorRes;
import com.zoho.livechat.android.DrawableIds;
import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.StringRes;
import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.config.ChatState;
import com.zoho.livechat.android.image.ImageLoader;
import com.zoho.livechat.android.listeners.LoaderTimerListener;
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.domain.entities.Message.Meta.DisplayCard.Action;
import com.zoho.livechat.android.modules.messages.domain.entities.Message.Meta.DisplayCard.Link;
import com.zoho.livechat.android.modules.messages.ui.MessageRenderer;
import com.zoho.livechat.android.ui.listener.CardActionListener;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ThemeUtils;
import com.zoho.salesiqembed.ktx.DimensionUtils;
import com.zoho.salesiqembed.ktx.ViewExtensions;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * View holder for the links card; the two adapters are inner classes so their callbacks can reach
 * the holder's current actionsAdapter and listener.
 */
public class ChatCardLinksViewHolder extends BaseChatViewHolder {
    public ConstraintLayout cardLayout;
    public RecyclerView linksRecyclerView;
    public LinearLayoutManager linksLayoutManager;
    public LinearLayout actionListLayout;
    public CardActionListener listener;
    public RecyclerView actionsRecyclerView;
    public ActionsAdapter actionsAdapter;
    public LinearLayoutManager actionsLayoutManager;
    public ImageView cardImage;
    public LinearLayout actionListParent;

    /**
     * Looks up every child view once and tints the backgrounds, so bindMessage only has to set
     * content and visibility when the holder is recycled.
     */
    public ChatCardLinksViewHolder(View itemView, ConstraintLayout mainView, CardActionListener listener) {
        super(itemView);
        super.setMessageParent(mainView);
        this.listener = listener;

        cardLayout = itemView.findViewById(IdRes.siq_chat_card_type_links);
        // SRC_ATOP keeps the drawable's shape and alpha but paints it in the theme colour, so the
        // card and action area share the operator bubble colour.
        cardLayout.setBackground(cardLayout.getContext().getResources().getDrawable(DrawableIds.salesiq_actions_card_bg));
        cardLayout.getBackground().setColorFilter(ThemeUtils.getColor(cardLayout.getContext(), ColorRes.siq_chat_message_backgroundcolor_operator), PorterDuff.Mode.SRC_ATOP);
        cardImage = itemView.findViewById(IdRes.siq_chat_card_image);

        linksRecyclerView = itemView.findViewById(IdRes.siq_chat_card_links_list);
        linksRecyclerView.getBackground().setColorFilter(ThemeUtils.getColor(linksRecyclerView.getContext(), ColorRes.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        // Both layout managers are created once here and set again on each bind instead of being
        // rebuilt.
        linksLayoutManager = new LinearLayoutManager(linksRecyclerView.getContext());

        actionListParent = itemView.findViewById(IdRes.siq_chat_card_links_actionlist_parent);
        actionListParent.setBackground(actionListParent.getContext().getResources().getDrawable(DrawableIds.salesiq_actions_card_bg));
        actionListParent.getBackground().setColorFilter(ThemeUtils.getColor(actionListParent.getContext(), ColorRes.siq_chat_message_backgroundcolor_operator), PorterDuff.Mode.SRC_ATOP);

        actionListLayout = itemView.findViewById(IdRes.siq_chat_card_links_actionlist_layout);
        actionListLayout.getBackground().setColorFilter(ThemeUtils.getColor(actionListLayout.getContext(), ColorRes.siq_chat_message_backgroundcolor_operator), PorterDuff.Mode.SRC_ATOP);

        actionsRecyclerView = itemView.findViewById(IdRes.siq_chat_card_links_actionlist);
        actionsRecyclerView.getBackground().setColorFilter(ThemeUtils.getColor(actionsRecyclerView.getContext(), ColorRes.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        actionsLayoutManager = new LinearLayoutManager(actionsRecyclerView.getContext());
    }

    @Override
    public void bindMessage(@NonNull SalesIQChat salesIQChat, Message message) {
        super.bindMessage(salesIQChat, message);
        // The parent bind runs first so the shared message views are set up before the
        // card-specific parts are drawn.
        MessageRenderer.setMessageText(getMessageTextView(), message.getContent(), message, isLeftAligned());
        // Hidden by default and shown only when the card has at least one link, as is the action
        // area when it has at least one action.
        linksRecyclerView.setVisibility(View.GONE);
        actionListParent.setVisibility(View.GONE);
        // Without metadata or a display card, both lists stay hidden from the two lines above.
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null) {
            List<Link> links = message.getMeta().getDisplayCard().getLinks();
            if (links != null && !links.isEmpty()) {
                linksRecyclerView.setVisibility(View.VISIBLE);
                linksRecyclerView.setLayoutManager(linksLayoutManager);
                // A new adapter is created on every bind, because the link list differs per
                // message.
                linksRecyclerView.setAdapter(new LinksAdapter(links));
            }
            // A null action list leaves the action area hidden; an empty list after filtering
            // hides it again below.
            if (message.getMeta().getDisplayCard().getActions() != null) {
                List<Action> actions = message.getMeta().getDisplayCard().getActions();
                // Drop client actions that have no registered handler
                for (int i = actions.size() - 1; i >= 0; i--) {
                    Action action = actions.get(i);
                    if (action != null && "client_action".equalsIgnoreCase(action.getType())) {
                        // Iterating from the end means removing index i never shifts the indices
                        // still to be visited; actions with any other type are kept as they are.
                        if (!ZohoLiveChat.ActionRegistry.getActionNames().contains(action.getClientActionName())) {
                            actions.remove(i);
                        }
                    }
                }
                if (!actions.isEmpty()) {
                    actionListParent.setVisibility(View.VISIBLE);
                    actionsRecyclerView.setLayoutManager(actionsLayoutManager);
                    // Stored in the holder field so click, callback and timer code in
                    // ActionsAdapter can refresh the list that is currently shown.
                    actionsAdapter = new ActionsAdapter(actions, message);
                    actionsRecyclerView.setAdapter(actionsAdapter);
                } else {
                    actionListParent.setVisibility(View.GONE);
                }
            }
        }

        // The image shows only when the display card has an image value; ImageLoader is asked for
        // a rounded image with 10 as its corner argument.
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(cardImage, message.getMeta().getDisplayCard().getImage(), 10);
        } else {
            cardImage.setVisibility(View.GONE);
        }
        // The click listener is set even when the image is hidden; it hands the whole message to
        // the CardActionListener.
        cardImage.setOnClickListener(v -> onImageClick(message, v));
    }

    private void onImageClick(Message message, View view){
        listener.onImageClick(message);
    }

    /**
     * Raw-typed adapter for the link rows; items are cast to Link when bound.
     */
    public class LinksAdapter extends RecyclerView.Adapter {

        /**
         * The list passed in by bindMessage is kept as is, not copied.
         */
        public final List links;

        public LinksAdapter(List links) {
            this.links = links;
        }

        public class LinkViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout parentLayout;
            public ImageView iconView;
            public TextView textView;
            public View divider;

            public LinkViewHolder(View itemView) {
                super(itemView);

                parentLayout = itemView.findViewById(IdRes.siq_chat_card_link_parent);
                iconView = itemView.findViewById(IdRes.siq_chat_card_link_image);
                textView = itemView.findViewById(IdRes.siq_chat_card_link_text);
                textView.setTypeface(ChatConfig.getTypeface());

                divider = itemView.findViewById(IdRes.siq_chat_card_link_divider);
            }
        }

        @Override
        public LinkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row inflates the shared links item layout without attaching it, as RecyclerView
            // expects.
            return new LinkViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.siq_widget_links_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindLink((LinkViewHolder) holder, position);
        }

        public void bindLink(@NonNull LinkViewHolder viewHolder, int position) {

            // Only the last row gets rounded corners: zeros for the first four radii and the card
            // corner radius for the last four; other rows get a flat background in the same
            // colour.
            if (position == getItemCount() - 1) {
                ViewExtensions.setRoundedBackground(viewHolder.parentLayout, new float[]{0, 0, 0, 0, getCornerRadius(), getCornerRadius(), getCornerRadius(), getCornerRadius()}, null, ThemeUtils.getColor(getContext(), ColorRes.siq_chat_card_button_backgroundcolor));
            } else {
                viewHolder.parentLayout.setBackgroundColor(ThemeUtils.getColor(getContext(), ColorRes.siq_chat_card_button_backgroundcolor));
            }

            Link link = (Link) links.get(position);
            String text = link.getText();
            String url = link.getUrl();
            String iconUrl = link.getIcon();
            // A null, empty or blank text such as "   " falls back to showing the raw URL, which
            // may itself be null.
            if (text != null && text.trim().length() > 0) {
                viewHolder.textView.setText(text);
            } else {
                viewHolder.textView.setText(url);
            }

            // Without an icon URL, the default link icon is drawn and tinted with the theme's link
            // icon colour.
            if (iconUrl != null) {
                ImageLoader.loadImage(viewHolder.iconView, iconUrl);
            } else {
                viewHolder.iconView.setImageDrawable(viewHolder.iconView.getContext().getResources().getDrawable(DrawableIds.salesiq_linkicon_default));
                viewHolder.iconView.setColorFilter(ThemeUtils.getColor(viewHolder.iconView.getContext(), ColorRes.siq_chat_card_links_iconcolor));
            }

            // The listener is cleared when there is no URL so a recycled row does not keep the
            // previous link's click.
            if (url != null) {
                viewHolder.parentLayout.setOnClickListener(v -> openLink(viewHolder, url, v));
            } else {
                viewHolder.parentLayout.setOnClickListener(null);
            }

            // The divider is hidden under the last row, where the rounded bottom edge ends the
            // list.
            if (position == getItemCount() - 1) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Opening goes through LiveChatUtil; the holder and view arguments are not used.
         */
        private void openLink(LinkViewHolder holder, String url, View v) {
            LiveChatUtil.openUrl(url);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return links == null ? 0 : links.size();
        }
    }

    /**
     * Adapter for the action buttons. It also receives countdown callbacks for pending client
     * actions through LoaderTimerListener.
     */
    public class ActionsAdapter extends RecyclerView.Adapter implements LoaderTimerListener {

        /**
         * Holds the last timer picked up or started in bindAction; it is shared by all rows of
         * this adapter.
         */
        public ActionCountDownTimer countDownTimer;
        public final List<Action> actions;
        /**
         * The message whose id is used as the key for every ActionStore entry this adapter reads
         * or writes.
         */
        public Message message;

        public ActionsAdapter(List<Action> actions, Message message) {
            this.actions = actions;
            this.message = message;
        }

        // Seconds left before a pending client action times out
        public int remainingSeconds(long actionStartedTime) {
            // The stored "timeout" preference is in milliseconds (default 30000) and is turned
            // into whole seconds, so 30000 gives 30.
            int timeLimit = (int) ChatConfig.getPreferences().getLong("timeout", 30000) / 1000;
            // Example: limit 30 s, started 12.4 s ago, elapsed truncates to 12, so 18 is returned;
            // a start time of 0 or less returns 0.
            return actionStartedTime > 0 ? timeLimit - (int) ((ChatState.getCurrentTime() - actionStartedTime) / 1000) : 0;
        }

        public class ActionViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout parentLayout;
            public TextView labelView;
            public View divider;
            public ProgressBar progressBar;

            public ActionViewHolder(View itemView) {
                super(itemView);

                parentLayout = itemView.findViewById(IdRes.siq_chat_card_actions_parent);

                // Each action button gets its own rounded background of 10 dp in the card button
                // colour.
                ViewExtensions.setRoundedBackground(parentLayout, DimensionUtils.dpToPx(10), ThemeUtils.getColor(parentLayout.getContext(), ColorRes.siq_chat_card_button_backgroundcolor));

                labelView = itemView.findViewById(IdRes.siq_chat_card_action_label);
                labelView.setTypeface(ChatConfig.getTypeface());

                divider = itemView.findViewById(IdRes.siq_chat_card_actions_divider);
                progressBar = itemView.findViewById(IdRes.siq_chat_card_action_progressbar);
            }
        }

        @Override
        public ActionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ActionViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.siq_widget_actions_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindAction((ActionViewHolder) holder, position);
        }

        public void bindAction(@NonNull ActionViewHolder viewHolder, int position) {
            // Any exception while binding is logged and the row is left as far as it got.
            try {
                Action action = actions.get(position);
                String label = action.getLabel();
                String name = action.getName();
                String type = action.getType();
                viewHolder.labelView.setText(label);
                // Label, colour and progress bar are reset first because a recycled row may still
                // show a previous action's status or spinner.
                viewHolder.labelView.setVisibility(View.VISIBLE);
                viewHolder.labelView.setTextColor(ThemeUtils.getColor(viewHolder.labelView.getContext(), ColorRes.colorAccent));
                viewHolder.progressBar.setVisibility(View.GONE);
                // URL actions open the action's link; types other than "url" and "client_action"
                // get no listener here.
                if ("url".equalsIgnoreCase(type)) {
                    viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            LiveChatUtil.openUrl(action.getLink());
                        }
                    });
                } else if (type.equalsIgnoreCase("client_action")) {
                    boolean isTimerNeeded = true;
                    String clientActionName = action.getClientActionName();
                    // Each stored item is a table mapping a message id to one entry; the loop
                    // looks for the entry matching this message and action.
                    ArrayList<Hashtable> cards = ActionStore.getActions();
                    if (cards != null && cards.size() > 0) {
                        for (int i = 0; i < cards.size(); i++) {
                            Hashtable<String, ActionCacheEntry> eachCard = cards.get(i);
                            if (eachCard != null) {
                                ActionCacheEntry actionCard = eachCard.get(message.getId());
                                // An entry matches only when message id, client action name, label
                                // and name are all equal; the same rule is used by the click
                                // handler and updateAction.
                                if (actionCard != null && actionCard.clientActionName.equals(clientActionName) && actionCard.label.equals(label) && actionCard.name.equals(name)) {
                                    countDownTimer = actionCard.timer;
                                    // A start time of 0 means no countdown is pending for this
                                    // entry.
                                    if (actionCard.startTime != 0) {
                                        // A remaining time of 0 means no new timer is started.
                                        int remainingDuration = remainingSeconds(actionCard.startTime);
                                        if (remainingDuration == 0) {
                                            isTimerNeeded = false;
                                        }
                                        if (isTimerNeeded) {
                                            // The timer cached in the entry is cancelled first and
                                            // the new one is cached in its place, so no more than
                                            // one timer per entry calls onFinish.
                                            if (countDownTimer != null) {
                                                countDownTimer.cancel();
                                            }
                                            // The new timer runs for the remaining whole seconds
                                            // and ticks each second, carrying the matched entry so
                                            // onFinish knows what to mark.
                                            countDownTimer = new ActionCountDownTimer(remainingDuration * 1000, 1000, actionCard);
                                            countDownTimer.setListener(ActionsAdapter.this);
                                            countDownTimer.start();
                                            actionCard.timer = countDownTimer;
                                        }
                                    } else {
                                        isTimerNeeded = false;
                                    }
                                    // A non-null status means the handler reported a result or the
                                    // timer expired, so the result is shown instead of the
                                    // spinner.
                                    if (actionCard.status != null) {
                                        viewHolder.labelView.setVisibility(View.VISIBLE);
                                        if (actionCard.statusMessage != null) {
                                            // The "Timeout" message set by onFinish is swapped for
                                            // the localized timed-out string; any other message is
                                            // shown as given.
                                            if (actionCard.statusMessage.equalsIgnoreCase("Timeout")) {
                                                viewHolder.labelView.setText(viewHolder.labelView.getContext().getResources().getString(StringRes.livechat_message_timedout));
                                            } else {
                                                viewHolder.labelView.setText(actionCard.statusMessage);
                                            }
                                            // Success is drawn in green, failure or timeout in
                                            // red; any other status keeps the accent colour set
                                            // above.
                                            if (actionCard.status.equalsIgnoreCase("success")) {
                                                viewHolder.labelView.setTextColor(Color.GREEN);
                                            } else if (actionCard.status.equalsIgnoreCase("failure") || actionCard.status.equalsIgnoreCase("timeout")) {
                                                viewHolder.labelView.setTextColor(Color.RED);
                                            }
                                        }
                                        // This replacement entry is never saved, because
                                        // updateAction is called with isDelete true; it only
                                        // carries the match fields.
                                        actionCard = new ActionCacheEntry(message.getId(), message.getId(), name, label, clientActionName, false, null, null, 0, isTimerNeeded ? countDownTimer : null);
                                        Hashtable<String, ActionCacheEntry> newCard = new Hashtable<>();
                                        newCard.put(String.valueOf(message.getId()), actionCard);
                                        // Deleting the entry after showing it means the result
                                        // appears on this bind only and the action can be tapped
                                        // again later.
                                        updateAction(newCard, message, name, label, clientActionName, true);
                                        break;
                                    }
                                    // A matching entry with no status is still running, so the
                                    // spinner replaces the label.
                                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                                    viewHolder.labelView.setVisibility(View.GONE);
                                    break;
                                }
                                // Runs for each stored table whose entry does not match, hiding
                                // the spinner.
                                viewHolder.progressBar.setVisibility(View.GONE);
                            }
                        }

                    }
                    // The click handler re-reads the store at tap time, since state may have
                    // changed since the row was bound.
                    viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            ArrayList<Hashtable> cards = ActionStore.getActions();
                            // Set to false when a matching entry exists, so taps while an action
                            // is pending are ignored.
                            boolean isNotStored = true;
                            if (cards != null && cards.size() > 0) {
                                for (int i = 0; i < cards.size(); i++) {
                                    Hashtable<String, ActionCacheEntry> eachCard = cards.get(i);
                                    if (eachCard != null) {
                                        ActionCacheEntry actionCard = eachCard.get(message.getId());
                                        if (actionCard != null && actionCard.clientActionName.equals(clientActionName) && actionCard.label.equals(label) && actionCard.name.equals(name)) {
                                            isNotStored = false;
                                        }
                                    }
                                }
                            }
                            if (isNotStored) {
                                // The action only runs when a handler is registered and its name
                                // is still in the registry's name list.
                                if (ZohoLiveChat.ActionRegistry.getActionHandler() != null && ZohoLiveChat.ActionRegistry.getActionNames().contains(clientActionName)) {
                                    // The new entry gets the current time as its start, which is
                                    // what lets bindAction compute remaining seconds and start a
                                    // countdown.
                                    ActionCacheEntry newCard = new ActionCacheEntry(message.getId(), message.getId(), name, label, clientActionName, true, null, null, ChatState.getCurrentTime(), null);
                                    if (cards == null) {
                                        cards = new ArrayList<>();
                                    }
                                    Hashtable<String, ActionCacheEntry> hashtable = new Hashtable<>();
                                    hashtable.put(message.getId(), newCard);
                                    cards.add(hashtable);
                                    ActionStore.saveActions(cards);
                                    // The first argument is left null; storeAction later reads
                                    // elementId from this object.
                                    final ActionData data = new ActionData(null, name, label, clientActionName);
                                    try {
                                        // All four callbacks route to storeAction; the variants
                                        // without a message pass a null status message.
                                        ZohoLiveChat.ActionRegistry.getActionHandler().handleCustomAction(data, new SalesIQCustomActionListener() {
                                            public void onSuccess() {
                                                storeAction(message, data, "success", null);
                                            }

                                            public void onFailure() {
                                                storeAction(message, data, "failure", null);
                                            }

                                            public void onSuccess(String successMessage) {
                                                storeAction(message, data, "success", successMessage);
                                            }

                                            public void onFailure(String errorMessage) {
                                                storeAction(message, data, "failure", errorMessage);
                                            }
                                        });
                                        // Refreshing right after the call rebinds the row, which
                                        // finds the stored entry with no status and shows the
                                        // spinner.
                                        if (actionsAdapter != null) {
                                            actionsAdapter.notifyDataSetChanged();
                                        }
                                    } catch (Exception e) {
                                        LiveChatUtil.log(e);
                                    }
                                }
                            }
                        }
                    });
                }
                // The divider is hidden under the last action.
                if (position == getItemCount() - 1) {
                    viewHolder.divider.setVisibility(View.GONE);
                } else {
                    viewHolder.divider.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                LiveChatUtil.log(e);
            }
        }

        /**
         * Records a handler result for the action and refreshes the list so bindAction can show
         * it.
         */
        private void storeAction(Message message, ActionData data, String status, String statusMessage) {
            // The result entry has no start time and no timer, so bindAction will show the status
            // and will not start a countdown for it.
            ActionCacheEntry actionCard = new ActionCacheEntry(LiveChatUtil.getString(message.getId()), data.elementId, data.name, data.label, data.clientActionName, false, status, statusMessage, 0, null);
            Hashtable<String, ActionCacheEntry> newCard = new Hashtable<>();
            newCard.put(LiveChatUtil.getString(message.getId()), actionCard);
            // With isDelete false, updateAction swaps the pending entry for this result and
            // cancels the pending entry's timer.
            updateAction(newCard, message, data.name, data.label, data.clientActionName, false);
            // This refreshes the holder's current adapter, which is the one set by the latest
            // bindMessage.
            if (actionsAdapter != null) {
                actionsAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Replaces or, when isDelete is true, removes only the first matching entry, then saves
         * and stops. If nothing matches, nothing is saved. A replacement is appended, so it moves
         * to the end of the list. The matching entry's countdown is cancelled, so it cannot later
         * time out the result or a new run of the action.
         */
        private void updateAction(Hashtable<String, ActionCacheEntry> newCard, Message message, String cardId, String cardLabel, String clientActionName, boolean isDelete) {
            // Called only after a store read elsewhere has found matching data; the loop ends at
            // the first match.
            ArrayList<Hashtable> cards = ActionStore.getActions();
            int i = 0;
            while (i < cards.size()) {
                Hashtable<String, ActionCacheEntry> eachCard = cards.get(i);
                if (eachCard != null) {
                    ActionCacheEntry actionCard = eachCard.get(message.getId());
                    if (actionCard != null && actionCard.clientActionName.equals(clientActionName) && actionCard.label.equals(cardLabel) && actionCard.name.equals(cardId)) {
                        if (actionCard.timer != null) {
                            actionCard.timer.cancel();
                        }
                        cards.remove(i);
                        if (!isDelete) {
                            cards.add(newCard);
                        }
                        ActionStore.saveActions(cards);
                        return;
                    }
                }
                i++;
            }
        }

        @Override
        public int getItemCount() {
            // A null action list counts as zero rows.
            return actions == null ? 0 : actions.size();
        }

        /**
         * Nothing is updated per tick; only the finish callback changes state.
         */
        public void onTick(int timeLeft) {

        }

        /**
         * Called when a countdown expires. It turns the entry into a timeout result so the next
         * bind shows the timed-out text in red and deletes it.
         */
        public void onFinish(ActionCacheEntry actionCard) {
            actionCard.inProgress = false;
            actionCard.status = "timeout";
            actionCard.statusMessage = "Timeout";
            // Clearing the start time stops bindAction from starting another countdown for this
            // entry.
            actionCard.startTime = 0;
            Hashtable<String, ActionCacheEntry> newHashCard = new Hashtable<>();
            newHashCard.put(actionCard.messageId, actionCard);
            // The changed entry is written back under its own message id in place of the stored
            // one.
            updateStoredAction(newHashCard, actionCard);
            // The refresh goes to the holder's current adapter, which may be newer than the
            // adapter that started this timer.
            if (actionsAdapter != null) {
                actionsAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Replaces the first stored entry that matches the old entry's message id, client action
         * name, label and name. The replacement is appended at the end, and then the list is
         * saved. Unlike updateAction it does not cancel a timer, since its caller is the timer
         * that just finished. If nothing matches or the store is null, nothing is saved.
         */
        private void updateStoredAction(Hashtable<String, ActionCacheEntry> newCard, ActionCacheEntry oldCard) {
            ArrayList<Hashtable> cards = ActionStore.getActions();
            if (cards != null) {
                for (int i = 0; i < cards.size(); i++) {
                    Hashtable<String, ActionCacheEntry> eachCard = cards.get(i);
                    if (eachCard != null) {
                        ActionCacheEntry actionCard = eachCard.get(oldCard.messageId);
                        if (actionCard != null && actionCard.clientActionName.equals(oldCard.clientActionName) && actionCard.label.equals(oldCard.label) && actionCard.name.equals(oldCard.name)) {
                            cards.remove(i);
                            cards.add(newCard);
                            ActionStore.saveActions(cards);
                            return;
                        }
                    }
                }
            }
        }
    }
}
