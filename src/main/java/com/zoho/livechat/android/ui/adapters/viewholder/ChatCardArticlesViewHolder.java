/*
 * Binds a chat card message: its text, an optional HTML description, articles that open
 * SalesIQActivity, an optional image and a list of actions. URL actions open their link. Client
 * actions go to the handler in ActionRegistry and are tracked in ActionStore's list, whose
 * elements each map a message id to an ActionCacheEntry matched by client action name, label and
 * name. A click saves a pending entry and calls the handler; the rebind shows a spinner and runs a
 * countdown. A reported result or the countdown's end finishes the entry, and the next bind shows
 * that status once and removes it.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.commons.ActionCountDownTimer;
import com.zoho.commons.ActionStore;
import com.zoho.livechat.android.ActionCacheEntry;
import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.ColorRes;
import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.config.ChatState;
import com.zoho.livechat.android.image.ImageLoader;
import com.zoho.livechat.android.listeners.LoaderTimerListener;
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessageRenderer;
import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.StringRes;
import com.zoho.livechat.android.ui.listener.CardActionListener;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ThemeUtils;
import com.zoho.livechat.android.ActionData;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatCardArticlesViewHolder extends BaseChatViewHolder {

    public TextView title;
    public TextView description;
    public LinearLayout articlesListParent;
    public TextView articlesTitle;
    public RecyclerView articlesList;
    public RecyclerView actionsList;
    /**
     * Only bindMessage sets this, and only when actions remain after filtering; it is null until
     * then. The inner adapters reach it through getActionsAdapter to refresh the list after
     * changing the cache.
     */
    public ActionsAdapter actionsAdapter;
    /**
     * Both layout managers are made once here and set again on every bind.
     */
    public LinearLayoutManager articlesLayoutManager;
    public LinearLayoutManager actionsLayoutManager;
    public LinearLayout linksActionlistParent;
    public TextView time;
    /**
     * Receives image clicks through onCardClicked.
     */
    public CardActionListener listener;
    public ImageView image;

    public ChatCardArticlesViewHolder(View view, ConstraintLayout bubbleLayout, CardActionListener listener) {
        super(view);
        super.setMessageParent(bubbleLayout);
        this.listener = listener;
        image = view.findViewById(IdRes.siq_chat_card_image);
        title = view.findViewById(IdRes.siq_chat_card_text);
        title.setTypeface(ChatConfig.getMediumTypeface());
        setupMessageText(title);
        description = view.findViewById(IdRes.siq_chat_card_description);
        description.setTypeface(ChatConfig.getRegularTypeface());
        articlesListParent = view.findViewById(IdRes.siq_chat_card_articles_list_parent);
        articlesTitle = view.findViewById(IdRes.siq_chat_card_articles_title);
        articlesTitle.setTypeface(ChatConfig.getMediumTypeface());
        articlesList = view.findViewById(IdRes.siq_chat_card_articles_list);
        articlesLayoutManager = new LinearLayoutManager(articlesList.getContext());
        linksActionlistParent = view.findViewById(IdRes.siq_chat_card_links_actionlist_parent);
        // SRC_ATOP tints only the drawn pixels of the background, keeping its shape.
        linksActionlistParent.getBackground().setColorFilter(ThemeUtils.getColor(linksActionlistParent.getContext(), ColorRes.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        actionsList = view.findViewById(IdRes.siq_chat_card_links_actionlist);
        actionsList.getBackground().setColorFilter(ThemeUtils.getColor(actionsList.getContext(), ColorRes.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        actionsLayoutManager = new LinearLayoutManager(actionsList.getContext());

        setupMessageText(description);
        time = view.findViewById(IdRes.siq_article_widget_timetextview);
        // This replaces the heading typeface set on articlesTitle above, so the title ends up in
        // the body typeface.
        articlesTitle.setTypeface(ChatConfig.getRegularTypeface());
    }

    /**
     * Static accessor for the holder's current actions adapter. The inner adapters call it with
     * the outer holder, so they refresh whichever adapter the latest bind created.
     */
    public static ActionsAdapter getActionsAdapter(ChatCardArticlesViewHolder holder) {
        return holder.actionsAdapter;
    }

    @Override
    public void bindMessage(SalesIQChat salesIQChat, Message message) {
        super.bindMessage(salesIQChat, message);
        // The title is set on every bind, before any of the display card checks.
        MessageRenderer.setMessageText(title, message.getContent(), message, isLeftAligned());
        // The card views below are only updated when the message carries a display card.
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null) {
            // Only a null description hides the view; an empty one is still shown.
            String description = message.getMeta().getDisplayCard().getDescription();
            if (description != null) {
                this.description.setVisibility(View.VISIBLE);
                // The description is HTML-unescaped first, and it is rendered with true where the
                // title passes isLeftAligned().
                CharSequence content = LiveChatUtil.unescapeHtml(description);
                MessageRenderer.setMessageText(this.description, content.toString(), message, true);
            } else {
                this.description.setVisibility(View.GONE);
            }
            List<Object> articles = message.getMeta().getDisplayCard().getArticles();
            if (articles != null && articles.size() > 0) {
                articlesListParent.setVisibility(View.VISIBLE);
                // A null hide flag counts as false, so the articles label is shown unless the flag
                // is explicitly true.
                if (Boolean.TRUE.equals(message.getMeta().getDisplayCard().isHideLabel())) {
                    articlesTitle.setVisibility(View.GONE);
                } else {
                    articlesTitle.setVisibility(View.VISIBLE);
                }
                articlesList.setLayoutManager(articlesLayoutManager);
                // A new ArticlesAdapter is made on every bind, over the card's article list.
                articlesList.setAdapter(new ArticlesAdapter(articles));
            } else {
                articlesListParent.setVisibility(View.GONE);
            }
            // The image view is shown or hidden here, but its click listener is set further down
            // in either case.
            if (message.getMeta().getDisplayCard().getImage() != null) {
                image.setVisibility(View.VISIBLE);
                ImageLoader.loadRoundedImage(image, message.getMeta().getDisplayCard().getImage(), 10f);
            } else {
                image.setVisibility(View.GONE);
            }
            if (message.getMeta().getDisplayCard().getActions() != null) {
                List<Message.Meta.DisplayCard.Action> actions = message.getMeta().getDisplayCard().getActions();
                // Client actions that are not registered are removed from the card
                for (int i = actions.size() - 1; i >= 0; i--) {
                    // Walking from the end keeps remove(i) from shifting entries not yet visited.
                    // For example, with only "pay" registered, client actions named "pay" stay,
                    // while "Pay" and "ship" are removed. The list filtered here is the same list
                    // object that is later given to the ActionsAdapter.
                    Message.Meta.DisplayCard.Action action = actions.get(i);
                    // Null entries and actions of any other type are kept as they are.
                    if (action != null && "client_action".equalsIgnoreCase(LiveChatUtil.getString(action.getType()))) {
                        String clientActionname = LiveChatUtil.getString(action.getClientActionName());
                        List<String> clientActions = ZohoLiveChat.ActionRegistry.getActionNames();
                        // Names are compared exactly, so a registered name differing only in case
                        // does not keep the action.
                        if (!clientActions.contains(clientActionname)) {
                            actions.remove(i);
                        }
                    }
                }
                // If every action was filtered out, the whole action area is hidden instead of
                // showing an empty list.
                if (actions.size() > 0) {
                    linksActionlistParent.setVisibility(View.VISIBLE);
                    actionsList.setLayoutManager(actionsLayoutManager);
                    // Each bind makes a new adapter over the filtered list and this message, and
                    // the field now points to it.
                    actionsAdapter = new ActionsAdapter(actions, message);
                    actionsList.setAdapter(actionsAdapter);
                } else {
                    linksActionlistParent.setVisibility(View.GONE);
                }
            } else {
                linksActionlistParent.setVisibility(View.GONE);
            }
            time.setText(message.getFormattedClientTime());
            // Only the image reports a click to the listener. The rest of the card has no click
            // handler here.
            image.setOnClickListener(view -> onCardClicked(message, view));
        }
    }

    public final void onCardClicked(Message message, View view) {
        listener.onImageClick(message);
    }

    public class ArticlesAdapter extends RecyclerView.Adapter {

        /**
         * Each element must be a Map from article id to display name, because bindArticle casts it
         * that way and casts the value to String.
         */
        public List articles;

        public ArticlesAdapter(List articles) {
            this.articles = articles;
        }

        @Override
        public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.siq_widget_articles_item, parent, false));
        }

        /**
         * The key passed in is sent to SalesIQActivity as the "article_id" extra, started from
         * the outer holder's context.
         */
        public final void openArticle(String id, View view) {
            // The target activity is named by its class name string, and the extra key is the same
            // as SalesIQActivity.ARTICLE_ID.
            Intent intent = new Intent().setClassName(itemView.getContext(), "com.zoho.livechat.android.ui.activities.SalesIQActivity");
            intent.putExtra("article_id", id);
            itemView.getContext().startActivity(intent);
        }

        public void bindArticle(ArticleViewHolder holder, int position) {
            Map<String, Object> article = (Map<String, Object>) articles.get(position);
            // Which key counts as first depends on the map's iteration order. An empty map sets
            // neither the name nor the click listener.
            Set<String> keys = article.keySet();
            // Only the first entry of the article map is shown
            for (String key : keys) {
                // The key opens the article and its value is shown as the name.
                ArticleViewHolder.getName(holder).setText((String) article.get(key));
                // The listener captures the key, so a tap opens the article whose name the row
                // shows.
                ArticleViewHolder.getItemParent(holder).setOnClickListener(view -> openArticle(key, view));
                break;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindArticle((ArticleViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // A null list gives no rows instead of throwing.
            if (articles == null) {
                return 0;
            }
            return articles.size();
        }

        public class ArticleViewHolder extends RecyclerView.ViewHolder {

            public RelativeLayout itemParent;
            public TextView name;

            public ArticleViewHolder(View itemView) {
                super(itemView);
                itemParent = itemView.findViewById(IdRes.siq_chat_card_article_item_parent);
                name = itemView.findViewById(IdRes.siq_chat_card_article_name);
                // Typeface and accent color are set once per holder, so every recycled row keeps
                // them.
                name.setTypeface(ChatConfig.getRegularTypeface());
                name.setTextColor(ThemeUtils.getColor(name.getContext(), ColorRes.colorAccent));
            }

            public static TextView getName(ArticleViewHolder holder) {
                return holder.name;
            }

            public static RelativeLayout getItemParent(ArticleViewHolder holder) {
                return holder.itemParent;
            }

        }
    }

    /**
     * Shows one row per action of one message. It is also the LoaderTimerListener of every
     * countdown it starts or restarts, so an expired pending entry comes back to onFinish and is
     * turned into a timed-out entry. Its cache helpers all match entries by message id plus client
     * action name, label and name.
     */
    public class ActionsAdapter extends RecyclerView.Adapter implements LoaderTimerListener {

        public Message message;
        public List actions;
        /**
         * One field shared by all rows. Each bind that finds a matching cache entry overwrites it
         * with that entry's timer, or with a restarted one.
         */
        public ActionCountDownTimer countDownTimer;

        public ActionsAdapter(List actions, Message message) {
            // The list is used as given; bindMessage passes it in already filtered.
            this.actions = actions;
            this.message = message;
        }

        @Override
        public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ActionViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.siq_widget_actions_item, parent, false));
        }

        /**
         * Static route from the handler's callbacks to addAction.
         */
        public static void reportAction(ActionsAdapter actionsAdapter, Message message, ActionData actionData, String status, String reason) {
            actionsAdapter.addAction(message, actionData, status, reason);
        }

        /**
         * Builds a finished entry (not in progress, startTime 0) keyed by message id and replaces
         * the pending entry for the same action. The notify refreshes the adapter held by the
         * outer holder, which bindMessage replaces on every bind.
         */
        public final void addAction(Message message, ActionData actionData, String status, String reason) {
            // The second argument is actionData.elementId, which clicks from this adapter leave
            // null. The name, label and client action name come from the same ActionData as the
            // pending entry, so saveToCache finds that entry. A result that arrives after a
            // finished status was already shown and removed finds nothing and is dropped.
            ActionCacheEntry cacheEntry = new ActionCacheEntry(LiveChatUtil.getString(message.getId()), actionData.elementId, actionData.name, actionData.label, actionData.clientActionName, false, status, reason, 0, null);
            Hashtable<String, Object> ht = new Hashtable<String, Object>();
            // The new map holds only this entry, under the message id the pending entry was also
            // stored under.
            ht.put(LiveChatUtil.getString(message.getId()), cacheEntry);
            saveToCache(ht, message, actionData.name, actionData.label, actionData.clientActionName, false);
            getActionsAdapter(ChatCardArticlesViewHolder.this).notifyDataSetChanged();
        }

        /**
         * Finds the first stored map whose entry for this message id matches the client action
         * name, label and name. It cancels that entry's countdown, removes that map and, unless
         * isSkipCache is set, appends ht in its place at the end of the list. When nothing
         * matches, nothing is added and the list is saved unchanged.
         */
        public final void saveToCache(Hashtable<String, Object> ht, Message message, String action, String label, String clientActionName, boolean isSkipCache) {
            List<Object> list = ActionStore.getActions();
            // Each element is cast to a Hashtable, and null elements are skipped.
            for (int i = 0; i < list.size(); i++) {
                Hashtable<String, Object> entry = (Hashtable<String, Object>) list.get(i);
                if (entry != null) {
                    ActionCacheEntry cacheEntry = (ActionCacheEntry) entry.get(message.getId());
                    if (cacheEntry != null && cacheEntry.clientActionName.equals(clientActionName) && cacheEntry.label.equals(label) && cacheEntry.name.equals(action)) {
                        // Cancelling stops a running countdown from later marking the entry as
                        // timed out on top of the reported result.
                        if (cacheEntry.timer != null) {
                            cacheEntry.timer.cancel();
                        }
                        // The break right after the remove keeps the loop from reading elements
                        // that the removal shifted.
                        list.remove(i);
                        if (!isSkipCache) {
                            list.add(ht);
                        }
                        break;
                    }
                }
            }
            ActionStore.saveActions(list);
        }

        public static void openLink(Message.Meta.DisplayCard.Action action, View view) {
            LiveChatUtil.openUrl(action.getLink());
        }

        // Seconds left until the action started at the given time times out
        public int remainingSeconds(long timestamp) {
            // The cast applies to the stored milliseconds before the division, which truncates:
            // the default 30000 gives 30, and 45500 gives 45.
            int timeout = (int) ChatConfig.getPreferences().getLong("timeout", 30000L) / 1000;
            if (timestamp > 0) {
                // Elapsed time is also truncated to whole seconds. An action started 7900 ms ago,
                // with the default timeout, gives 30 - 7 = 23. At 30 seconds the result is 0, and
                // after that it turns negative. A timestamp of 0 or less gives 0.
                return timeout - (int) ((ChatState.getCurrentTime() - timestamp) / 1000);
            }
            return 0;
        }

        public static Message getMessage(ActionsAdapter adapter) {
            return adapter.message;
        }

        /**
         * Matches the stored entry by entry.id plus client action name, label and name. The
         * replacement is appended at the end of the list rather than kept in the old position.
         */
        public final void replaceInCache(Hashtable<String, Object> replacingCacheEntry, ActionCacheEntry entry) {
            // The matching is the same as in saveToCache, except that the key is the entry's own
            // messageId and no timer is cancelled.
            List<Object> list = ActionStore.getActions();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    Hashtable<String, Object> ht = (Hashtable<String, Object>) list.get(i);
                    if (ht != null) {
                        ActionCacheEntry cacheEntry = (ActionCacheEntry) ht.get(LiveChatUtil.getString(entry.messageId));
                        if (cacheEntry != null && cacheEntry.clientActionName.equals(entry.clientActionName) && cacheEntry.label.equals(entry.label) && cacheEntry.name.equals(entry.name)) {
                            list.remove(i);
                            list.add(replacingCacheEntry);
                            break;
                        }
                    }
                }
            }
            ActionStore.saveActions(list);
        }

        public void bindAction(ActionViewHolder holder, int position) {
            // Any exception while binding a row is logged instead of thrown, so the row can stay
            // partly bound while the rest of the list still renders.
            try {
                // Each row is bound from the action at this position and from the stored entry, if
                // there is one, that has the same message id, client action name, label and name.
                Message.Meta.DisplayCard.Action action = (Message.Meta.DisplayCard.Action) actions.get(position);
                String label = action.getLabel();
                String actionName = action.getName();

                // Label, color and spinner are reset first because the row may be recycled from a
                // different action or state.
                ActionViewHolder.getLabel(holder).setText(label);
                ActionViewHolder.getLabel(holder).setVisibility(View.VISIBLE);
                ActionViewHolder.getLabel(holder).setTextColor(ThemeUtils.getColor(ActionViewHolder.getLabel(holder).getContext(), ColorRes.colorAccent));
                ActionViewHolder.getProgressBar(holder).setVisibility(View.GONE);
                // URL actions only get a click listener that opens their link and never touch
                // ActionStore.
                if ("url".equalsIgnoreCase(action.getType())) {
                    // The whole row is clickable, not just the label.
                    ActionViewHolder.getActionsParent(holder).setOnClickListener(view -> openLink(action, view));
                } else if (action.getType().equalsIgnoreCase("client_action")) {
                    final String clientActionName = action.getClientActionName();
                    // The store is read on every bind, so each row reflects whatever state
                    // ActionStore holds at that moment.
                    List<Object> list = ActionStore.getActions();

                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            Hashtable<String, Object> entry = (Hashtable<String, Object>) list.get(i);
                            if (entry != null) {
                                // The message id is the outer key, and the three names then pick
                                // out this action among the message's actions.
                                ActionCacheEntry cacheEntry = (ActionCacheEntry) entry.get(message.getId());
                                if (cacheEntry != null && cacheEntry.clientActionName.equals(clientActionName) && cacheEntry.label.equals(label) && cacheEntry.name.equals(actionName)) {
                                    countDownTimer = cacheEntry.timer;
                                    // startTime is the click time taken from
                                    // ChatState.getCurrentTime, the same clock remainingSeconds
                                    // reads.
                                    long actionTimestamp = cacheEntry.startTime;
                                    int remSecs = 0;
                                    boolean isTimerResumed = false;
                                    // Restart the timeout countdown of an action that is still pending,
                                    // in place of the one kept in its entry
                                    if (actionTimestamp != 0 && (remSecs = remainingSeconds(actionTimestamp)) != 0) {
                                        // Only pending entries carry a start time, because
                                        // finished ones hold 0. Getting here also needs a
                                        // remainder other than 0, which includes a negative one
                                        // once the timeout has passed. The entry's old timer is
                                        // cancelled before the new one starts.
                                        if (countDownTimer != null) {
                                            countDownTimer.cancel();
                                        }
                                        // The time left is converted back to milliseconds with
                                        // one-second ticks. For example, 18 seconds left gives an
                                        // 18000 ms timer.
                                        countDownTimer = new ActionCountDownTimer(remSecs * 1000, 1000, cacheEntry);
                                        // The new timer reports to this adapter, whose onFinish
                                        // refreshes the adapter that the outer holder currently
                                        // holds.
                                        countDownTimer.setListener(ActionsAdapter.this);
                                        countDownTimer.start();
                                        // The restarted timer is stored on the list's entry
                                        // object, where saveToCache and later binds find it to
                                        // cancel it.
                                        cacheEntry.timer = countDownTimer;
                                        isTimerResumed = true;
                                    }
                                    // A non-null status means the action has finished. A null
                                    // status means it is still pending, so the spinner replaces
                                    // the label.
                                    if (cacheEntry.status != null) {
                                        ActionViewHolder.getLabel(holder).setVisibility(View.VISIBLE);
                                        // A finished entry with a null statusMessage leaves the
                                        // label's original text and accent color unchanged. That
                                        // is what the no-argument onSuccess and onFailure
                                        // callbacks produce.
                                        if (cacheEntry.statusMessage != null) {
                                            // The stored text "Timeout" is replaced by the
                                            // localized string. Any other status message is shown
                                            // as stored.
                                            if (cacheEntry.statusMessage.equalsIgnoreCase("Timeout")) {
                                                ActionViewHolder.getLabel(holder).setText(ActionViewHolder.getLabel(holder).getContext().getResources().getString(StringRes.livechat_message_timedout));
                                            } else {
                                                ActionViewHolder.getLabel(holder).setText(cacheEntry.statusMessage);
                                            }
                                            // Success is shown in green and failure or timeout in
                                            // red. Any other status keeps the accent color set
                                            // above.
                                            if (cacheEntry.status.equalsIgnoreCase("success")) {
                                                ActionViewHolder.getLabel(holder).setTextColor(Color.GREEN);
                                            } else if (cacheEntry.status.equalsIgnoreCase("failure") || cacheEntry.status.equalsIgnoreCase("timeout")) {
                                                ActionViewHolder.getLabel(holder).setTextColor(Color.RED);
                                            }
                                        }
                                        Hashtable<String, Object> ht = new Hashtable<String, Object>();
                                        cacheEntry = new ActionCacheEntry(
                                                message.getId(), message.getId(), actionName,
                                                label, clientActionName, false, null, null, 0,
                                                isTimerResumed ? countDownTimer : null);
                                        ht.put(message.getId(), cacheEntry);
                                        // With isSkipCache true the matching entry is only
                                        // removed, so a finished status is shown once. The next
                                        // bind finds no entry and shows the plain label again.
                                        saveToCache(ht, message, actionName, label, clientActionName, true);
                                    } else {
                                        // A pending entry has no status yet, so the spinner stands
                                        // in for the label until a result or the timeout rebinds
                                        // the list.
                                        ActionViewHolder.getProgressBar(holder).setVisibility(View.VISIBLE);
                                        ActionViewHolder.getLabel(holder).setVisibility(View.GONE);
                                    }
                                    // Only the first matching entry is used.
                                    break;
                                }
                                ActionViewHolder.getProgressBar(holder).setVisibility(View.GONE);
                            }
                        }
                    }
                    // Every bind sets a new listener in place of the row's old one. On a click it
                    // reads ActionStore afresh instead of relying on the state seen at bind time.
                    // For example, a tap saves a pending entry and calls the handler, and the
                    // rebind starts a 30 s countdown with a spinner. onSuccess("Done") then
                    // cancels that timer and stores a success status. The next refresh shows
                    // "Done" in green and removes the entry, and the bind after that shows the
                    // plain label and accepts taps again.
                    ActionViewHolder.getActionsParent(holder).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A result or timeout saved since the last bind is seen here.
                            ArrayList<Object> list = ActionStore.getActions();
                            // Stays true unless the same action is already pending in the cache
                            boolean isSkipCache = true;
                            if (list != null && list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    Hashtable<String, Object> entry = (Hashtable<String, Object>) list.get(i);
                                    if (entry != null) {
                                        ActionCacheEntry cacheEntry = (ActionCacheEntry) entry.get(ActionsAdapter.getMessage(ActionsAdapter.this).getId());
                                        if (cacheEntry != null && cacheEntry.clientActionName.equals(clientActionName) && cacheEntry.label.equals(label) && cacheEntry.name.equals(actionName)) {
                                            isSkipCache = false;
                                        }
                                    }
                                }
                            }
                            // A click only dispatches when no entry for this action exists. A
                            // second tap while one is pending, or before its result has been
                            // shown, does nothing.
                            if (isSkipCache) {
                                // Without a registered handler the click stores nothing and does
                                // nothing.
                                if (ZohoLiveChat.ActionRegistry.getActionHandler() != null) {
                                    Hashtable<String, Object> ht;
                                    List<String> actionSettings = ZohoLiveChat.ActionRegistry.getActionNames();
                                    // The handler is invoked only for names still registered at
                                    // click time, not at bind time.
                                    if (actionSettings.contains(clientActionName)) {
                                        // The pending entry is stored before the handler is called
                                        // because addAction only replaces an entry that already
                                        // exists. A result reported before this save would find
                                        // nothing to update and be lost.
                                        ActionCacheEntry entry = new ActionCacheEntry(
                                                ActionsAdapter.getMessage(ActionsAdapter.this).getId(), ActionsAdapter.getMessage(ActionsAdapter.this).getId(), actionName,
                                                label, clientActionName, true, null, null, ChatState.getCurrentTime(), null);
                                        // If the store returned no list, a new one is started that
                                        // holds only this entry.
                                        if (list == null) {
                                            list = new ArrayList<Object>();
                                        }
                                        ht = new Hashtable<String, Object>();
                                        // The entry is stored under message.getId() itself, the
                                        // same key bindAction reads with.
                                        ht.put(ActionsAdapter.getMessage(ActionsAdapter.this).getId(), entry);
                                        list.add(ht);
                                        ActionStore.saveActions(list);
                                        // The ActionData has a null element id and the same name,
                                        // label and client action name as the pending entry, so
                                        // the result it carries back through addAction matches
                                        // that entry.
                                        ActionData actionData = new ActionData(null, actionName, label, clientActionName);
                                        try {
                                            // Each of the four callbacks forwards to addAction,
                                            // with success or failure as the status and the
                                            // optional message as the reason. The no-argument
                                            // forms pass null as the reason.
                                            ZohoLiveChat.ActionRegistry.getActionHandler().handleCustomAction(actionData, new SalesIQCustomActionListener() {
                                                @Override
                                                public void onFailure() {
                                                    ActionsAdapter.reportAction(ActionsAdapter.this, ActionsAdapter.getMessage(ActionsAdapter.this),  actionData, "failure", null);
                                                }

                                                @Override
                                                public void onSuccess() {
                                                    ActionsAdapter.reportAction(ActionsAdapter.this, ActionsAdapter.getMessage(ActionsAdapter.this), actionData, "success", null);
                                                }

                                                @Override
                                                public void onFailure(String message) {
                                                    ActionsAdapter.reportAction(ActionsAdapter.this, ActionsAdapter.getMessage(ActionsAdapter.this), actionData, "failure", message);
                                                }

                                                @Override
                                                public void onSuccess(String message) {
                                                    ActionsAdapter.reportAction(ActionsAdapter.this, ActionsAdapter.getMessage(ActionsAdapter.this), actionData, "success", message);
                                                }
                                            });
                                            if (getActionsAdapter(ChatCardArticlesViewHolder.this) != null) {
                                                // The new entry has no timer yet. The rebind
                                                // triggered here finds its startTime and starts the
                                                // countdown.
                                                getActionsAdapter(ChatCardArticlesViewHolder.this).notifyDataSetChanged();
                                            }
                                        } catch (Exception e) {
                                            // An exception from the handler also skips the refresh
                                            // after the call. The pending entry saved before the
                                            // call stays in ActionStore and blocks further clicks
                                            // on this action.
                                            LiveChatUtil.log(e);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
                // Only the last row hides its divider. Every other row shows one, which also
                // resets recycled rows.
                if (position == getItemCount() - 1) {
                    ActionViewHolder.getDivider(holder).setVisibility(View.GONE);
                } else {
                    ActionViewHolder.getDivider(holder).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                LiveChatUtil.log(e);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAction((ActionViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            if (actions == null) {
                return 0;
            }
            return actions.size();
        }

        public class ActionViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout actionsParent;
            public TextView label;
            public View divider;
            public ProgressBar progressBar;

            public ActionViewHolder(View itemView) {
                super(itemView);
                actionsParent = itemView.findViewById(IdRes.siq_chat_card_actions_parent);
                label = itemView.findViewById(IdRes.siq_chat_card_action_label);
                label.setTypeface(ChatConfig.getMediumTypeface());
                divider = itemView.findViewById(IdRes.siq_chat_card_actions_divider);
                progressBar = itemView.findViewById(IdRes.siq_chat_card_action_progressbar);
            }

            public static TextView getLabel(ActionViewHolder holder) {
                return holder.label;
            }

            public static ProgressBar getProgressBar(ActionViewHolder holder) {
                return holder.progressBar;
            }

            public static LinearLayout getActionsParent(ActionViewHolder holder) {
                return holder.actionsParent;
            }

            public static View getDivider(ActionViewHolder holder) {
                return holder.divider;
            }
        }

        /**
         * On expiry the entry is marked timed out. startTime is reset to 0 so later binds do not
         * start another countdown. The entry is then written back under its id, which is the
         * message id.
         */
        @Override
        public void onFinish(ActionCacheEntry actionCacheEntry) {
            actionCacheEntry.inProgress = false;
            // The lowercase status makes the next bind color the label red, and the stored
            // "Timeout" makes it show the localized timed-out text.
            actionCacheEntry.status = "timeout";
            actionCacheEntry.statusMessage = "Timeout";
            actionCacheEntry.startTime = 0;
            // A new map holding only this entry takes the place of the matching one.
            Hashtable<String, Object> ht = new Hashtable<String, Object>();
            ht.put(actionCacheEntry.messageId, actionCacheEntry);
            // If no stored entry matches, the list is saved unchanged.
            replaceInCache(ht, actionCacheEntry);
            if (getActionsAdapter(ChatCardArticlesViewHolder.this) != null) {
                getActionsAdapter(ChatCardArticlesViewHolder.this).notifyDataSetChanged();
            }
        }

        /**
         * Ticks are ignored, so a pending row shows only the spinner and never the seconds left.
         */
        @Override
        public void onTick(int timeLeft) {

        }
    }
}
