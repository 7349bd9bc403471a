/*
 * Renders a chat message that carries a display card: the message text, an optional picture or
 * video preview with provider name, title and icon, and a list of action buttons. bindMessage
 * first resets the views that a recycled holder may have changed. It then picks the image or video
 * branch from the card meta, drops client actions whose names are not registered with the SDK, and
 * hands the remaining actions to a fresh ActionsAdapter. For client actions the adapter keeps
 * state in ActionStore, a saved list of one-entry tables keyed by message id and matched by client
 * action name, label and name. A tap records a pending entry with a start time and calls the
 * registered handler. The handler's callback, or an ActionCountDownTimer running out, then
 * replaces that entry with a result, and each change refreshes the list so rows show a spinner,
 * the result text or the plain label.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.commons.ActionCountDownTimer;
import com.zoho.commons.ActionStore;
import com.zoho.livechat.android.ActionCacheEntry;
import com.zoho.livechat.android.ActionData;
import com.zoho.livechat.android.ColorRes;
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
import com.zoho.livechat.android.modules.messages.ui.MessageRenderer;
import com.zoho.livechat.android.ui.listener.CardActionListener;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ThemeUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DisplayCardViewHolder extends BaseChatViewHolder {

    /**
     * Set on each bind from the card's type, or null when the card has none. The image click
     * listener reads it when tapped, not when bound.
     */
    public Message.MessageType cardType = null;
    /**
     * Card URL of a video card, opened when its image is tapped and used to derive a provider
     * name. Only the video branch of bindMessage writes it.
     */
    public String url = null;

    /**
     * Link details of the last video card bound here; only the video branch writes it.
     */
    public Message.Meta.DisplayCard.LinkInfo linkInfo;
    public final CardActionListener listener;
    public final CardView cardView;
    public final ImageView image;
    /**
     * Replaced with a new adapter each time a card with actions is bound. The adapter's callbacks
     * refresh through this field, so they reach whichever adapter the holder has at that moment.
     */
    public ActionsAdapter actionsAdapter;
    public final LinearLayout actionListParent;
    public final RecyclerView actionList;
    /**
     * Created once per holder and set on the action list on each bind that shows actions.
     */
    public final LinearLayoutManager layoutManager;

    public final RelativeLayout imageActionParent;

    public final LinearLayout fileProviderParent;
    public final LinearLayout fileProviderTextParent;
    public final TextView fileProviderText;
    public final RelativeLayout fileProviderTitleParent;
    public final TextView fileProviderTitle;
    public final ImageView fileProviderIcon;

    /**
     * Finds the views and applies theme colours and typefaces once, at creation; bindMessage later
     * changes only visibility, text, images and listeners. The two action-list backgrounds are
     * tinted with SRC_ATOP, which paints the colour over the drawable's own pixels and keeps its
     * shape. Both views need a background set in the layout, since getBackground() is dereferenced
     * here.
     */
    public DisplayCardViewHolder(View view, ConstraintLayout mainParent, CardActionListener listener) {
        super(view, listener);
        setMessageParent(mainParent);
        this.listener = listener;
        cardView = view.findViewById(IdRes.siq_cardview_background);
        cardView.setCardBackgroundColor(ThemeUtils.getColor(cardView.getContext(), ColorRes.siq_chat_image_bordercolor_operator));
        image = view.findViewById(IdRes.siq_chat_card_image);
        actionListParent = view.findViewById(IdRes.siq_chat_card_links_actionlist_parent);
        actionListParent.getBackground().setColorFilter(ThemeUtils.getColor(actionListParent.getContext(), ColorRes.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        actionList = view.findViewById(IdRes.siq_chat_card_links_actionlist);
        actionList.getBackground().setColorFilter(ThemeUtils.getColor(actionList.getContext(), ColorRes.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        layoutManager = new LinearLayoutManager(actionList.getContext());

        imageActionParent = view.findViewById(IdRes.siq_image_action_parent);

        fileProviderParent = view.findViewById(IdRes.siq_chat_fileprovider_parent);
        fileProviderParent.setBackgroundColor(ThemeUtils.getColor(fileProviderParent.getContext(), ColorRes.siq_backgroundcolor));
        fileProviderTextParent = view.findViewById(IdRes.siq_chat_fileprovider_text_parent);
        fileProviderText = view.findViewById(IdRes.siq_chat_fileprovider_text);
        fileProviderText.setTypeface(ChatConfig.getRegularTypeface());
        fileProviderText.setTextColor(ThemeUtils.getColor(fileProviderText.getContext(), ColorRes.siq_chat_card_video_fileprovider_textcolor));
        fileProviderTitleParent = view.findViewById(IdRes.siq_chat_fileprovider_title_parent);
        fileProviderTitle = view.findViewById(IdRes.siq_chat_fileprovider_title);
        fileProviderTitle.setTypeface(ChatConfig.getRegularTypeface(), Typeface.BOLD);
        fileProviderTitle.setTextColor(ThemeUtils.getColor(fileProviderTitle.getContext(), ColorRes.siq_chat_card_video_fileprovider_title_textcolor));
        fileProviderIcon = view.findViewById(IdRes.siq_chat_fileprovider_icon);
    }

    /**
     * Opens the given link through LiveChatUtil.openUrl; bindMessage uses it for a tap on a video
     * card's provider name.
     */
    public static void openLink(String link, View view) {
        LiveChatUtil.openUrl(link);
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        // The base class binds its shared parts first. The steps below then hide the optional
        // parts of the card, because a recycled holder may still show the play overlay and
        // provider row of the card it showed before.
        super.bindMessage(chat, message);

        imageActionParent.setVisibility(View.GONE);

        fileProviderTitleParent.setVisibility(View.GONE);
        fileProviderIcon.setVisibility(View.GONE);
        fileProviderParent.setVisibility(View.GONE);
        MessageRenderer.setMessageText(getMessageTextView(), message.getContent(), message, true);

        // Reset so that a card without a type does not keep the previous message's type, which the
        // image click listener would otherwise act on.
        cardType = null;
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getType() != null) {
            cardType = message.getMeta().getDisplayCard().getType();
        }
        // An image on the card wins over the video type: a Video card that also has an image shows
        // only the image, with no play overlay or provider row. Cards with neither get the image
        // hidden.
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null) {
            if (message.getMeta().getDisplayCard().getImage() != null) {
                image.setVisibility(View.VISIBLE);
                Message.Meta.DisplayCard.ImagePosition imagePosition = message.getMeta().getDisplayCard().getImagePosition();
                // A null position sets no scale type, so the ImageView keeps the one it already
                // had.
                if (imagePosition != null) {
                    if (imagePosition == Message.Meta.DisplayCard.ImagePosition.Fit) {
                        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else if (imagePosition == Message.Meta.DisplayCard.ImagePosition.Fill) {
                        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
                ImageLoader.loadImage(image, message.getMeta().getDisplayCard().getImage());
            } else if (cardType == Message.MessageType.Video) {
                image.setVisibility(View.VISIBLE);
                imageActionParent.setVisibility(View.VISIBLE);
                Message.Meta.DisplayCard card = message.getMeta().getDisplayCard();
                Message.Meta.DisplayCard.LinkInfo linkInfo = card.getLinkInfo();
                // Stored in fields so the click listener set at the end of this method can open
                // the same URL later.
                this.linkInfo = linkInfo;
                url = card.getUrl();
                if (linkInfo != null) {
                    String thumbnailUrl = linkInfo.getThumbnailUrl();

                    if (thumbnailUrl != null && thumbnailUrl.length() > 0) {
                        ImageLoader.loadImage(image, thumbnailUrl);
                    }
                    String providerName = linkInfo.getProviderName();
                    // Without a provider name from the link info, the host part of the card URL is
                    // used. If the URL cannot be parsed, the exception is ignored and the name
                    // stays null or empty, so the provider row stays hidden.
                    if (providerName == null || providerName.isEmpty()) {
                        try {
                            URL urlObj = new URL(url);
                            providerName = urlObj.getHost();
                        } catch (MalformedURLException ignore) {
                        }
                    }
                    String providerUrl = linkInfo.getProviderUrl();
                    // The provider row shows only when there is a name. Tapping the name opens the
                    // provider URL when one is given.
                    if (providerName != null && !providerName.isEmpty()) {
                        fileProviderParent.setVisibility(View.VISIBLE);
                        fileProviderText.setText(providerName);
                        if (providerUrl != null && providerUrl.length() > 0) {
                            fileProviderTextParent.setOnClickListener(view -> openLink(providerUrl, view));
                        } else {
                            // Clears a listener left by a previous card, so a tap does nothing
                            // when this card has no provider URL.
                            fileProviderTextParent.setOnClickListener(null);
                        }
                    }
                    // The string from LiveChatUtil.getString is checked again, and the title row
                    // shows only when it is not empty.
                    if (linkInfo.getTitle() != null && !linkInfo.getTitle().isEmpty()) {
                        String title = LiveChatUtil.getString(linkInfo.getTitle());
                        if (title.length() > 0) {
                            fileProviderTitleParent.setVisibility(View.VISIBLE);
                            fileProviderTitle.setText(title);
                        }
                    }

                    // The icon view is shown only when a favicon link is present; otherwise it
                    // stays hidden from the reset above.
                    if (linkInfo.getFavIconLink() != null && !linkInfo.getFavIconLink().isEmpty()) {
                        String iconUrl = linkInfo.getFavIconLink();
                        if (iconUrl.length() > 0) {
                            fileProviderIcon.setVisibility(View.VISIBLE);
                            ImageLoader.loadImage(fileProviderIcon, iconUrl);
                        }
                    }
                }
            } else {
                image.setVisibility(View.GONE);
            }
        } else {
            image.setVisibility(View.GONE);
        }

        // Actions are shown only when the card has an action list and that list still holds at
        // least one entry after the filter below.
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getActions() != null) {
            List<Message.Meta.DisplayCard.Action> actions = message.getMeta().getDisplayCard().getActions();
            // Drop client actions that are not registered with the SDK
            for (int count = actions.size() - 1; count >= 0; count--) {
                Message.Meta.DisplayCard.Action actionPojo = actions.get(count);
                if (actionPojo != null) {
                    if ("client_action".equalsIgnoreCase(actionPojo.getType())) {
                        List<String> registeredActions = ZohoLiveChat.ActionRegistry.getActionNames();
                        if (!registeredActions.contains(actionPojo.getClientActionName())) {
                            actions.remove(count);
                        }
                    }
                }
            }
            // A new adapter is made on each bind, so the adapter's timer field starts out null for
            // every message.
            if (actions.size() > 0) {
                actionListParent.setVisibility(View.VISIBLE);
                actionList.setLayoutManager(layoutManager);
                actionsAdapter = new ActionsAdapter(actions, message);
                actionList.setAdapter(actionsAdapter);
            } else {
                actionListParent.setVisibility(View.GONE);
            }
        } else {
            actionListParent.setVisibility(View.GONE);
        }
        // Set on every bind, the listener reads cardType at tap time. A WidgetImage type or any
        // card image goes to onImageClick; otherwise a Video card opens the stored url. With no
        // listener, a tap does nothing.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (cardType == Message.MessageType.WidgetImage || message.getMeta().getDisplayCard().getImage() != null) {
                        listener.onImageClick(message);
                    } else if (cardType == Message.MessageType.Video) {
                        LiveChatUtil.openUrl(url);
                    }
                }
            }
        });
    }

    /**
     * Builds one row per action. URL actions open their link. Client actions run through the
     * handler registered with ZohoLiveChat.ActionRegistry and keep their progress in ActionStore,
     * so a pending or finished state is found again on rebind. As the timer listener, it turns an
     * expired countdown into a timeout result.
     */
    public class ActionsAdapter extends RecyclerView.Adapter implements LoaderTimerListener {

        /**
         * Holds the list given by bindMessage, after unregistered client actions were removed.
         */
        public List<Message.Meta.DisplayCard.Action> actions;
        public Message message;
        /**
         * The last countdown found or started while binding rows; all rows of this adapter share
         * this one field.
         */
        public ActionCountDownTimer timer;

        public ActionsAdapter(List<Message.Meta.DisplayCard.Action> actions,
                              Message message) {
            this.actions = actions;
            this.message = message;
        }

        public class ActionViewHolder extends RecyclerView.ViewHolder {
            public ActionViewHolder(View view) {
                super(view);
                actionsParent = view.findViewById(IdRes.siq_chat_card_actions_parent);
                label = view.findViewById(IdRes.siq_chat_card_action_label);
                label.setTypeface(ChatConfig.getMediumTypeface());
                divider = view.findViewById(IdRes.siq_chat_card_actions_divider);
                progressBar = view.findViewById(IdRes.siq_chat_card_action_progressbar);
            }

            public LinearLayout actionsParent;
            public TextView label;
            public View divider;
            public ProgressBar progressBar;
        }

        @NonNull
        @Override
        public ActionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.siq_widget_actions_item, parent, false);
            return new ActionViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null list gives no rows.
            return actions == null ? 0 : actions.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindAction((ActionViewHolder) holder, position);
        }

        /**
         * Reads the timeout from the "timeout" preference in milliseconds, 30000 when unset, and
         * turns it into whole seconds; the cast applies to the long before the division. It then
         * subtracts the whole seconds elapsed since startTime, as measured by
         * ChatState.getCurrentTime(). With the default and a start 12 seconds ago, the result is
         * 30 - 12 = 18. A startTime of 0 or less returns 0, which bindAction reads as no countdown
         * to resume.
         */
        public int getRemainingSeconds(long startTime) {
            int timeout = (int) ChatConfig.getPreferences().getLong("timeout", 30000) / 1000;
            return (int) (startTime > 0 ? timeout - ((ChatState.getCurrentTime() - startTime) / 1000) : 0);
        }

        /**
         * Resets the label text, colour and visibility and hides the spinner first, since the row
         * may be reused from another action. Any exception while binding, such as a null type, is
         * logged and leaves the row as reset up to that point.
         */
        public void bindAction(final ActionViewHolder holder, int position) {
            try {
                Message.Meta.DisplayCard.Action action = actions.get(position);
                String label = action.getLabel();
                String actionName = action.getName();
                String type = action.getType();
                holder.label.setText(label);
                holder.label.setVisibility(View.VISIBLE);
                holder.label.setTextColor(ThemeUtils.getColor(holder.label.getContext(), ColorRes.colorAccent));
                holder.progressBar.setVisibility(View.GONE);
                // Type names are compared ignoring case.
                if (type.equalsIgnoreCase("url")) {
                    holder.actionsParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LiveChatUtil.openUrl(action.getLink());
                        }
                    });
                } else if (type.equalsIgnoreCase("client_action")) {
                    String clientActionName = action.getClientActionName();
                    // The store is a list of one-entry tables keyed by message id. A row's entry
                    // is the one whose client action name, label and name all equal this action's,
                    // since one message can hold several actions.
                    ArrayList<Hashtable<String, ActionCacheEntry>> arrayList = ActionStore.getActions();
                    if (arrayList != null && arrayList.size() > 0) {
                        for (int i = 0; i < arrayList.size(); i++) {
                            Hashtable<String, ActionCacheEntry> hashtable = arrayList.get(i);
                            if (hashtable != null) {
                                ActionCacheEntry cacheEntry = hashtable.get(message.getId());

                                // Only the first match counts, because of the break below. An
                                // entry with a non-zero start time is a run still in progress.
                                if (cacheEntry != null && cacheEntry.clientActionName.equals(clientActionName) && cacheEntry.label.equals(label) && cacheEntry.name.equals(actionName)) {
                                    timer = cacheEntry.timer;
                                    int timerSeconds = 0;
                                    boolean isTimerRunning = false;
                                    if (cacheEntry.startTime != 0) {
                                        timerSeconds = getRemainingSeconds(cacheEntry.startTime);
                                        // With the default 30 s timeout and 12 s elapsed, the new
                                        // countdown runs 18000 ms with 1000 ms ticks. The timeout
                                        // therefore still falls 30 s after the tap, even if the
                                        // row was rebound in between.
                                        if (timerSeconds != 0) {
                                            // Any earlier countdown for this entry is cancelled
                                            // first and the new one is kept in the entry, so only
                                            // one timer reports onFinish for it.
                                            if (timer != null) {
                                                timer.cancel();
                                            }
                                            timer = new ActionCountDownTimer(timerSeconds * 1000, 1000, cacheEntry);
                                            timer.setListener(this);
                                            timer.start();
                                            cacheEntry.timer = timer;
                                            isTimerRunning = true;
                                        }
                                    }
                                    // A status means the handler answered or the countdown ran
                                    // out. A statusMessage of Timeout shows the localized
                                    // timed-out text, and any other message is shown as is. The
                                    // colour is green for success and red for failure or timeout.
                                    // With no statusMessage, the row keeps the action label and
                                    // accent colour.
                                    if (cacheEntry.status != null) {
                                        holder.label.setVisibility(View.VISIBLE);
                                        if (cacheEntry.statusMessage != null) {
                                            if (cacheEntry.statusMessage.equalsIgnoreCase("Timeout")) {
                                                holder.label.setText(holder.label.getContext().getResources().getString(StringRes.livechat_message_timedout));
                                            } else {
                                                holder.label.setText(cacheEntry.statusMessage);
                                            }
                                            if (cacheEntry.status.equalsIgnoreCase("success")) {
                                                holder.label.setTextColor(Color.GREEN);
                                            } else if (cacheEntry.status.equalsIgnoreCase("failure") || cacheEntry.status.equalsIgnoreCase("timeout")) {
                                                holder.label.setTextColor(Color.RED);
                                            }
                                        }
                                        // Passing true to updateStoredAction removes the matching
                                        // entry and cancels its timer. The result is therefore
                                        // shown on this bind only, and the store no longer holds
                                        // an entry that would stop a new tap on the action.
                                        cacheEntry = new ActionCacheEntry(message.getId(), message.getId(), actionName, label, clientActionName, false, null, null, 0, isTimerRunning ? timer : null);
                                        Hashtable<String, ActionCacheEntry> map = new Hashtable<>();
                                        map.put(message.getId(), cacheEntry);
                                        updateStoredAction(map, message, actionName, label, clientActionName, true);
                                    } else {
                                        // With no status the action is still running, so the
                                        // spinner replaces the label until a result or a timeout
                                        // arrives.
                                        holder.progressBar.setVisibility(View.VISIBLE);
                                        holder.label.setVisibility(View.GONE);
                                    }
                                    break;
                                }
                                // Reached only for tables that do not match; it hides the spinner
                                // before the next table is checked.
                                holder.progressBar.setVisibility(View.GONE);
                            }
                        }
                    }
                    // A tap starts the action only if the store holds no entry for it, whether
                    // pending or finished but not yet shown. Repeated taps while the action runs
                    // therefore do nothing.
                    holder.actionsParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            boolean initiate = true;
                            ArrayList<Hashtable<String, ActionCacheEntry>> arrayList = ActionStore.getActions();
                            if (arrayList != null && arrayList.size() > 0) {
                                for (int i = 0; i < arrayList.size(); i++) {
                                    Hashtable<String, ActionCacheEntry> hashtable = arrayList.get(i);
                                    if (hashtable != null) {
                                        ActionCacheEntry cacheEntry = hashtable.get(message.getId());
                                        if (cacheEntry != null && cacheEntry.clientActionName.equals(clientActionName) && cacheEntry.label.equals(label) && cacheEntry.name.equals(actionName)) {
                                            initiate = false;
                                        }
                                    }
                                }
                            }

                            if (initiate) {
                                // Nothing happens when no handler is registered or the name is not
                                // among the registered action names.
                                if (ZohoLiveChat.ActionRegistry.getActionHandler() != null && ZohoLiveChat.ActionRegistry.getActionNames().contains(clientActionName)) {
                                    // The pending entry is marked in progress and stamped with the
                                    // current time. That start time is what getRemainingSeconds
                                    // later counts from.
                                    ActionCacheEntry cacheEntry = new ActionCacheEntry(message.getId(), message.getId(), actionName, label, clientActionName, true, null, null, ChatState.getCurrentTime(), null);

                                    if (arrayList == null) {
                                        arrayList = new ArrayList<>();
                                    }
                                    Hashtable<String, ActionCacheEntry> map = new Hashtable<>();
                                    map.put(message.getId(), cacheEntry);
                                    // The new entry is appended as its own one-entry table, and
                                    // the whole list is saved before the handler runs. A callback
                                    // that returns at once can then find and replace it.
                                    arrayList.add(map);
                                    ActionStore.saveActions(arrayList);
                                    ActionData actionData = new ActionData(null, actionName, label, clientActionName);
                                    try {
                                        // Each of the four callbacks records a result. The two
                                        // without arguments store no message, and the two with a
                                        // String pass it on as the status message.
                                        ZohoLiveChat.ActionRegistry.getActionHandler().handleCustomAction(actionData, new SalesIQCustomActionListener() {
                                            @Override
                                            public void onFailure() {
                                                sendActionResult(ActionsAdapter.this, message, actionData, "failure", null);
                                            }

                                            @Override
                                            public void onSuccess() {
                                                sendActionResult(ActionsAdapter.this, message, actionData, "success", null);
                                            }

                                            @Override
                                            public void onFailure(String errorMessage) {
                                                sendActionResult(ActionsAdapter.this, message, actionData, "failure", errorMessage);
                                            }

                                            @Override
                                            public void onSuccess(String successMessage) {
                                                sendActionResult(ActionsAdapter.this, message, actionData, "success", successMessage);
                                            }
                                        });
                                        // Rebinding right after the start makes the row find the
                                        // pending entry, show the spinner and start the countdown
                                        // from the stored start time.
                                        if (DisplayCardViewHolder.this.actionsAdapter != null) {
                                            DisplayCardViewHolder.this.actionsAdapter.notifyDataSetChanged();
                                        }
                                    } catch (Exception e) {
                                        LiveChatUtil.log(e);
                                    }
                                }
                            }
                        }
                    });
                }
                // The divider is hidden under the last row only.
                if (position == getItemCount() - 1) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                LiveChatUtil.log(e);
            }
        }

        /**
         * Callbacks pass the adapter that started the action, so that adapter stores the result.
         */
        private void sendActionResult(ActionsAdapter actionsAdapter, Message message, ActionData actionData, String actionStatus, String actionValue) {
            actionsAdapter.storeActionState(message, actionData, actionStatus, actionValue);
        }

        /**
         * Builds a finished entry with no start time and no timer. It swaps this entry for the
         * pending one through updateStoredAction with replace false, which also cancels the
         * running countdown. The refresh goes through the holder's current adapter field, and the
         * next bind shows the result.
         */
        private void storeActionState(Message message, ActionData actionData, String actionStatus, String actionValue) {
            ActionCacheEntry actionCacheEntry = new ActionCacheEntry(LiveChatUtil.getString(message.getId()), actionData.elementId, actionData.name, actionData.label, actionData.clientActionName, false, actionStatus, actionValue, 0, null);
            Hashtable<String, ActionCacheEntry> map = new Hashtable<>();
            map.put(LiveChatUtil.getString(message.getId()), actionCacheEntry);
            updateStoredAction(map, message, actionData.name, actionData.label, actionData.clientActionName, false);
            DisplayCardViewHolder.this.actionsAdapter.notifyDataSetChanged();
        }

        /**
         * Swaps the first matching table for the given map, which moves it to the end of the list,
         * then saves. Unlike updateStoredAction, it accepts a null store and does not cancel
         * timers; onFinish calls it once the countdown has already ended.
         */
        private void replaceStoredAction(Hashtable<String, ActionCacheEntry> map, ActionCacheEntry actionCacheEntryCheck) {
            ArrayList<Hashtable<String, ActionCacheEntry>> actionsRawList = ActionStore.getActions();
            for (int i = 0; actionsRawList != null && i < actionsRawList.size(); i++) {
                Hashtable<String, ActionCacheEntry> actionsMap = actionsRawList.get(i);
                if (actionsMap != null) {
                    ActionCacheEntry actionCacheEntry = actionsMap.get(actionCacheEntryCheck.messageId);
                    if (actionCacheEntry != null && actionCacheEntry.clientActionName.equals(actionCacheEntryCheck.clientActionName) && actionCacheEntry.label.equals(actionCacheEntryCheck.label) && actionCacheEntry.name.equals(actionCacheEntryCheck.name)) {
                        // The loop stops after the first swap, since removing at index i shifts
                        // every later table down.
                        actionsRawList.remove(i);
                        actionsRawList.add(map);
                        ActionStore.saveActions(actionsRawList);
                        break;
                    }
                }
            }
        }

        /**
         * With replace set to true, the first matching map is only removed. With false, it is
         * swapped for the given map, which goes to the end of the list. Either way the matching
         * entry's countdown is cancelled. The store must return a list here, since it is read
         * without a null check.
         */
        private void updateStoredAction(Hashtable<String, ActionCacheEntry> map, Message message, String actionName, String label, String clientActionName, boolean replace) {
            ArrayList<Hashtable<String, ActionCacheEntry>> actionsRawList = ActionStore.getActions();
            for (int i = 0; i < actionsRawList.size(); i++) {
                Hashtable<String, ActionCacheEntry> actionsMap = actionsRawList.get(i);
                if (actionsMap != null) {
                    ActionCacheEntry actionCacheEntryCheck = actionsMap.get(message.getId());
                    // The match uses the same keys as bindAction: message id, client action name,
                    // label and name.
                    if (actionCacheEntryCheck != null && actionCacheEntryCheck.clientActionName.equals(clientActionName) && actionCacheEntryCheck.label.equals(label) && actionCacheEntryCheck.name.equals(actionName)) {
                        if (actionCacheEntryCheck.timer != null) {
                            actionCacheEntryCheck.timer.cancel();
                        }
                        actionsRawList.remove(i);
                        if (!replace) {
                            actionsRawList.add(map);
                        }
                        ActionStore.saveActions(actionsRawList);
                        break;
                    }
                }
            }
        }

        @Override
        public void onTick(int timeLeft) {

        }

        // Marks the pending action as timed out once its countdown ends
        @Override
        public void onFinish(ActionCacheEntry actionCacheEntry) {
            // The entry is the one handed to the countdown when it started, so its fields are
            // changed in place. A startTime of 0 keeps a later bind from starting another
            // countdown. The Timeout message makes bindAction show the localized timed-out text in
            // red.
            actionCacheEntry.inProgress = false;
            actionCacheEntry.status = "timeout";
            actionCacheEntry.statusMessage = "Timeout";
            actionCacheEntry.startTime = 0;
            Hashtable<String, ActionCacheEntry> map = new Hashtable<>();
            map.put(actionCacheEntry.messageId, actionCacheEntry);
            replaceStoredAction(map, actionCacheEntry);
            if (DisplayCardViewHolder.this.actionsAdapter != null) {
                DisplayCardViewHolder.this.actionsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Drops the drawable of the card image, including one loaded by bindMessage.
     */
    public void clearImage() {
        image.setImageDrawable(null);
    }
}
