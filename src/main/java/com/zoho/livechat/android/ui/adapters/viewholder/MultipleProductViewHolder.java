/*
 * Renders a chat message that holds a sideways-scrolling row of product cards, each with an image,
 * a title, a subtitle and a vertical list of action buttons. bindMessage finds the largest number
 * of usable actions on any card, then hands the elements to ProductElementsAdapter, which builds
 * one ProductActionsAdapter per card. Client actions are tracked in ActionStore as a list of
 * single-entry maps keyed by message id, and an entry is matched on element id, client action
 * name, label and name. A click saves an in-progress entry and calls the registered handler. The
 * handler's callback or a countdown timeout then swaps in a result, and each rebind reads the
 * store to show a spinner, the stored result or the plain label.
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
import com.zoho.livechat.android.utils.ViewUtils;
import com.zoho.livechat.android.utils.ThemeUtils;
import android.text.method.LinkMovementMethod;
import com.zoho.salesiqembed.ktx.DimensionUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MultipleProductViewHolder extends BaseChatViewHolder {

    public ConstraintLayout productParent;
    /**
     * Replaced on every bindMessage. Action callbacks and timeouts refresh it so that every card
     * of the message is rebound.
     */
    public ProductElementsAdapter elementsAdapter;
    /**
     * Points to the actions adapter that bindElement created last. The result callbacks refresh
     * this adapter.
     */
    public ProductActionsAdapter actionsAdapter;
    public LinearLayoutManager elementsLayoutManager;
    public LinearLayoutManager actionsLayoutManager;
    public CardActionListener actionListener;
    public ConstraintLayout flexParent;
    /**
     * Largest count of displayable actions on any one card of the bound message. Every
     * ProductActionsAdapter with a non-null list reports this as its row count, so all cards have
     * the same number of action rows.
     */
    public int maxActionCount = 0;

    /**
     * Gives the product parent and the flex parent a rounded background in the operator message
     * colour. It also sets a horizontal, non-reversed layout manager on the base holder's card
     * list so that the cards scroll sideways.
     */
    public MultipleProductViewHolder(View itemView, ConstraintLayout container, CardActionListener cardActionListener) {
        super(itemView);
        super.setMessageParent(container);
        this.actionListener = cardActionListener;
        productParent = itemView.findViewById(IdRes.siq_chat_card_type_multiple_product_parent);
        productParent.setBackground(ViewUtils.createRoundedDrawable(0, ThemeUtils.getColor(productParent.getContext(), ColorRes.siq_chat_message_backgroundcolor_operator), getCornerRadius(), 0, 0));
        elementsLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        getCardsList().setLayoutManager(elementsLayoutManager);
        flexParent = itemView.findViewById(IdRes.siq_widget_multipleProduct_flex_parent);
        flexParent.setBackground(ViewUtils.createRoundedDrawable(0, ThemeUtils.getColor(flexParent.getContext(), ColorRes.siq_chat_message_backgroundcolor_operator), getCornerRadius() , 0, 0));
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);
        // The message text is aligned left or right according to isLeftAligned.
        MessageRenderer.setMessageText(getMessageTextView(), message.getContent(), message, isLeftAligned());
        // With no meta or no display card, the card list keeps whatever visibility it already had.
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null) {
            List<Message.Meta.DisplayCard.Element> elements = message.getMeta().getDisplayCard().getElements();
            if (elements != null && elements.size() > 0) {
                // Reset before counting so that a recycled holder does not keep the previous
                // message's maximum.
                maxActionCount = 0;

                for (int i = 0; i < elements.size(); i++) {
                    // The cast expects getActions to hand back an ArrayList.
                    ArrayList<Message.Meta.DisplayCard.Action> actions = (ArrayList<Message.Meta.DisplayCard.Action>) elements.get(i).getActions();
                    if (actions != null){
                        int validActionCount = 0;
                        for(int j = 0; j < actions.size(); j++){
                            Message.Meta.DisplayCard.Action action = actions.get(j);
                            // A client action whose name is not registered in ActionRegistry is
                            // not counted. bindElement removes actions by the same rule, so the
                            // count matches the rows that will be filled. Example: cards with 2
                            // actions, with 3 actions where one names an unregistered client
                            // action, and with 1 action give counts 2, 2 and 1, so maxActionCount
                            // is 2.
                            if("client_action".equalsIgnoreCase(LiveChatUtil.getString(action.getType())) && !ZohoLiveChat.ActionRegistry.getActionNames().contains(action.getClientActionName())) {
                                continue;
                            }
                            validActionCount++;
                        }
                        if(maxActionCount < validActionCount){
                            maxActionCount = validActionCount;
                        }
                    }
                }

                getCardsList().setVisibility(View.VISIBLE);
                // A new adapter is built on every bind, so each card rebinds against the current
                // message.
                elementsAdapter = new ProductElementsAdapter(elements, message);
                getCardsList().setAdapter(elementsAdapter);
                elementsAdapter.notifyDataSetChanged();
            } else {
                // A display card with a null or empty element list hides the card list.
                getCardsList().setVisibility(View.GONE);
            }
        }
    }

    public class ProductElementsAdapter extends RecyclerView.Adapter {

        public final List elements;
        public final Message message;

        public ProductElementsAdapter(List elements, Message message) {
            this.elements = elements;
            this.message = message;
        }

        @Override
        public ProductElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.siq_item_innerview_mutiple_product, parent, false);
            ProductElementViewHolder holder = new ProductElementViewHolder(view);
            holder.getSubtitle().setMovementMethod(LinkMovementMethod.getInstance());
            return holder;
        }

        /**
         * The padding layer is shown only on the card at adapter position 0. Its width is 52dp
         * when operator images are shown in chat and the base start spacing otherwise, so only the
         * leading card is pushed in from the edge.
         */
        public void bindElement(ProductElementViewHolder holder, int position) {
            if(holder.getBindingAdapterPosition() == 0) {
                ViewGroup.LayoutParams layoutParams = holder.getPaddingLayer().getLayoutParams();
                if (LiveChatUtil.canShowOperatorImageInChat()) {
                    layoutParams.width = ChatConfig.dpToPx(52F);
                } else {
                    layoutParams.width = getStartSpacing();
                }
                holder.getPaddingLayer().setLayoutParams(layoutParams);
                holder.getPaddingLayer().setVisibility(View.VISIBLE);
            } else {
                holder.getPaddingLayer().setVisibility(View.GONE);
            }
            // The raw list is cast to an element, so it must hold only DisplayCard elements.
            Message.Meta.DisplayCard.Element element = (Message.Meta.DisplayCard.Element) elements.get(position);
            // With no image, the image view is cleared of an earlier element's picture.
            if (element.getImage() != null) {
                ImageLoader.loadImage(holder.getImage(), element.getImage());
            } else {
                holder.getImage().setTag(null);
                holder.getImage().setImageDrawable(null);
            }
            holder.getTitle().setText(element.getTitle());
            // The subtitle goes through the message renderer with the alignment flag set to true,
            // and its link movement method is set when the holder is created.
            MessageRenderer.setMessageText(holder.getSubtitle(), element.getSubTitle(), message, true);
            List<Message.Meta.DisplayCard.Action> actions = element.getActions();
            holder.getActionsList().setAdapter(null);
            if (actions != null) {
                // The loop walks from the end so that removing an item does not shift the indexes
                // still to be visited. Null actions, non-client actions and registered client
                // actions are kept. Only client actions with unregistered names are removed from
                // the list that getActions returned.
                for(int j = actions.size() - 1; j >= 0; j--) {
                    Message.Meta.DisplayCard.Action action = actions.get(j);
                    if (action == null || !"client_action".equalsIgnoreCase(LiveChatUtil.getString(action.getType())) || ZohoLiveChat.ActionRegistry.getActionNames().contains(action.getClientActionName()))
                        continue;
                    actions.remove(action);
                }
                // With no actions left, no layout manager or adapter is set for this card's action
                // list, which keeps no earlier element's adapter.
                if (actions.size() > 0) {
                    // A new layout manager and a new actions adapter are made on each bind. After
                    // a full pass, the outer actionsAdapter field refers to the card bound last.
                    actionsLayoutManager = new LinearLayoutManager(holder.getActionsList().getContext());
                    holder.getActionsList().setLayoutManager(actionsLayoutManager);
                    actionsAdapter = new ProductActionsAdapter(element.getId(), actions, message);
                    holder.getActionsList().setAdapter(actionsAdapter);
                }
            }

            // Tapping the image passes the whole message, not the single element, to the card
            // listener.
            holder.getImage().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.onImageClick(message);
                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindElement((ProductElementViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // A null element list yields no cards.
            return elements == null ? 0 : elements.size();
        }

        public class ProductElementViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout imagesParent;
            public LinearLayout paddingLayer;
            public ImageView image;
            public TextView titleText;
            public TextView subtitleText;
            public RecyclerView actionsList;

            public ProductElementViewHolder(View itemView) {
                super(itemView);
                imagesParent = itemView.findViewById(IdRes.siq_chat_card_images_parent);
                int fixedSpace = 0;
                if (LiveChatUtil.canShowOperatorImageInChat()) {
                    fixedSpace = DimensionUtils.dpToPx(52);
                } else {
                    fixedSpace = DimensionUtils.dpToPx(16);
                }
                // Card width is the maximum content width minus the content padding and a fixed
                // space, which is 52dp with operator images or 16dp without. Example: a maximum of
                // 900px, padding of 48px and 52dp at density 3 (156px) give a card 696px wide.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getMaxContentWidth() - (getContentPadding() + fixedSpace), ViewGroup.LayoutParams.WRAP_CONTENT);
                // The 8dp right margin separates neighbouring cards.
                layoutParams.setMargins(0, 0, ChatConfig.dpToPx(8F), 0);
                imagesParent.setLayoutParams(layoutParams);
                imagesParent.setBackground(ViewUtils.createRoundedDrawable(0, ThemeUtils.getColor(imagesParent.getContext(), ColorRes.siq_chat_message_backgroundcolor_operator), getCornerRadius(), 0, 0));
                paddingLayer = itemView.findViewById(IdRes.paddingLayer);
                image = itemView.findViewById(IdRes.siq_chat_card_image);
                titleText = itemView.findViewById(IdRes.siq_chat_card_title_text);
                titleText.setTypeface(ChatConfig.getMediumTypeface());
                subtitleText = itemView.findViewById(IdRes.siq_chat_card_subtitle_text);
                subtitleText.setTypeface(ChatConfig.getRegularTypeface());
                actionsList = itemView.findViewById(IdRes.siq_chat_card_actions_list);
                // Tints the action list's existing background with the card button colour, so the
                // layout must give that list a background.
                actionsList.getBackground().setColorFilter(ThemeUtils.getColor(actionsList.getContext(), ColorRes.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
            }

            public TextView getSubtitle ( ) {
                return subtitleText;
            }

            public LinearLayout getPaddingLayer() {return paddingLayer;}

            public ImageView getImage() {
                return image;
            }

            public TextView getTitle() {
                return titleText;
            }

            public RecyclerView getActionsList() {
                return actionsList;
            }
        }
    }

    /**
     * Adapter for one card's action buttons. It also listens to the countdown timers it starts, so
     * a client action that gets no answer in time is marked as timed out.
     */
    public class ProductActionsAdapter extends RecyclerView.Adapter implements LoaderTimerListener {

        /**
         * Compared with the element id of stored entries, along with the action's name, label and
         * client action name.
         */
        public String elementId;
        public List actions;
        public Message message;

        /**
         * Holds the timer read from, or started for, the last matching cached entry met during a
         * bind. All rows of this adapter share it.
         */
        public ActionCountDownTimer countdownTimer;

        public ProductActionsAdapter(String elementId, List actions, Message message) {
            this.elementId = elementId;
            this.actions = actions;
            this.message = message;
        }

        public void bindAction(ProductActionViewHolder holder, int position){
            try{
                // Leading rows stay empty so every card shows maxActionCount rows.
                if(holder.getAdapterPosition() >= (maxActionCount - actions.size())) {
                    // Example: with maxActionCount 3 and one action, positions 0 and 1 stay blank
                    // and position 2 maps to actionPosition 2 - 2 = 0. The check above uses
                    // getAdapterPosition, while the index here uses the bound position.
                    int actionPosition = position - (maxActionCount - actions.size());
                    Message.Meta.DisplayCard.Action action = (Message.Meta.DisplayCard.Action) actions.get(actionPosition);
                    String label = action.getLabel();
                    String name = action.getName();
                    String elementEntryId = elementId;
                    // Background, label text, visibility, colour and spinner are all reset first,
                    // because a recycled holder may carry a blank row's background or an earlier
                    // result.
                    holder.getActionsParent().setBackground(null);
                    holder.getLabel().setText(label);
                    holder.getLabel().setVisibility(View.VISIBLE);
                    holder.getLabel().setTextColor(ThemeUtils.getColor(holder.getLabel().getContext(), ColorRes.colorAccent));
                    holder.getProgressBar().setVisibility(View.GONE);

                    // A url action simply opens its link when tapped, with no store entry.
                    if ("url".equalsIgnoreCase(action.getType())) {
                        holder.getActionsParent().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                LiveChatUtil.openUrl(action.getLink());
                            }
                        });
                    } else if ("client_action".equalsIgnoreCase(action.getType())) {
                        final String clientActionName = action.getClientActionName();
                        // Scans the store for this message's entry with the same element id,
                        // client action name, label and name. Only the first match is used,
                        // because of the break below.
                        ArrayList<Hashtable<String, ActionCacheEntry>> tempStoredValue = ActionStore.getActions();
                        if (tempStoredValue != null && tempStoredValue.size() > 0) {
                            for (int i = 0; i < tempStoredValue.size(); i++) {
                                Hashtable<String, ActionCacheEntry> tempStoredEntryHashtable = tempStoredValue.get(i);
                                if (tempStoredEntryHashtable != null) {
                                    ActionCacheEntry cachedEntry = tempStoredEntryHashtable.get(message.getId());
                                    if (cachedEntry != null && cachedEntry.elementId.equals(elementEntryId) && cachedEntry.clientActionName.equals(clientActionName) && cachedEntry.label.equals(label) && cachedEntry.name.equals(name)) {
                                        boolean restartCountdown = false;
                                        boolean isCountDownTimerCreated = false;
                                        countdownTimer = cachedEntry.timer;
                                        // A non-zero start time means the call is still in
                                        // progress. A new timer is started for the seconds left
                                        // and cached in the entry, and any cached timer is
                                        // cancelled first so two timers never run for one entry.
                                        if (cachedEntry.startTime != 0) {
                                            int duration = getRemainingSeconds(cachedEntry.startTime);
                                            // A remaining time of 0 starts no timer and leaves
                                            // countdownTimer holding whatever timer was cached. A
                                            // start time of 0 or less also yields 0.
                                            restartCountdown = duration == 0 ? false : true;
                                            if (restartCountdown) {
                                                if (countdownTimer != null) {
                                                    countdownTimer.cancel();
                                                }
                                                countdownTimer = new ActionCountDownTimer(duration * 1000, 1000, cachedEntry);
                                                countdownTimer.setListener(this);
                                                countdownTimer.start();
                                                cachedEntry.timer = countdownTimer;
                                                isCountDownTimerCreated = true;
                                            }
                                        }
                                        // A non-null status means the action has finished, either
                                        // through a handler callback or a countdown timeout.
                                        if (cachedEntry.status != null) {
                                            holder.getLabel().setVisibility(View.VISIBLE);
                                            if (cachedEntry.statusMessage != null) {
                                                // The "Timeout" message that onFinish writes is
                                                // shown as the localized timed-out text, and any
                                                // other message is shown as given. Success turns the
                                                // label green, while failure or timeout turns it
                                                // red. With a null statusMessage, neither the text
                                                // nor the colour changes, so the plain label shows
                                                // in the accent colour.
                                                if (cachedEntry.statusMessage.equalsIgnoreCase("Timeout"))
                                                    holder.getLabel().setText(holder.getLabel().getContext().getResources().getString(StringRes.livechat_message_timedout));
                                                else
                                                    holder.getLabel().setText(cachedEntry.statusMessage);

                                                if (cachedEntry.status.equalsIgnoreCase("success")) {
                                                    holder.getLabel().setTextColor(Color.GREEN);
                                                } else if (cachedEntry.status.equalsIgnoreCase("failure") || cachedEntry.status.equalsIgnoreCase("timeout")) {
                                                    holder.getLabel().setTextColor(Color.RED);
                                                }
                                            }
                                            // isTimer is true below, so persistEntry only removes
                                            // the stored match and cancels the timer it holds, and
                                            // this map is not added back. The result is therefore
                                            // shown on this bind alone, and a later bind finds no
                                            // entry and shows the plain label.
                                            ActionCacheEntry newCachedEntry = new ActionCacheEntry(message.getId(), elementEntryId, name, label, clientActionName, false, null, null, 0, isCountDownTimerCreated ? countdownTimer : null);
                                            Hashtable<String, ActionCacheEntry> clearedEntryMap = new Hashtable<String, ActionCacheEntry>();
                                            clearedEntryMap.put(message.getId(), newCachedEntry);
                                            persistEntry(clearedEntryMap, message, elementEntryId, name, label, clientActionName, true);
                                        } else {
                                            // With no status yet, the action is still waiting, so
                                            // a spinner replaces the label.
                                            holder.getProgressBar().setVisibility(View.VISIBLE);
                                            holder.getLabel().setVisibility(View.GONE);
                                        }
                                        break;
                                    } else {
                                        // A map that holds no match for this action just keeps the
                                        // spinner hidden.
                                        holder.getProgressBar().setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                        holder.getActionsParent().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ArrayList<Hashtable<String, ActionCacheEntry>> allStoredEntries = ActionStore.getActions();
                                // The click is ignored when any entry for this action is still
                                // stored, whether it is in progress or holds a result not yet
                                // shown. The click is also ignored when no handler is registered.
                                boolean isActionAlreadyStored = false;
                                if (allStoredEntries != null && allStoredEntries.size() > 0) {
                                    for (int i = 0; i < allStoredEntries.size(); i++) {
                                        Hashtable<String, ActionCacheEntry> tempStoredEntryMap = allStoredEntries.get(i);
                                        if (tempStoredEntryMap != null) {
                                            ActionCacheEntry tempStoredEntry = tempStoredEntryMap.get(message.getId());
                                            if (tempStoredEntry != null && tempStoredEntry.elementId.equals(elementEntryId) && tempStoredEntry.clientActionName.equals(clientActionName) && tempStoredEntry.label.equals(label) && tempStoredEntry.name.equals(name)) {
                                                isActionAlreadyStored = true;
                                                break;
                                            }
                                        }
                                    }
                                }

                                if (ZohoLiveChat.ActionRegistry.getActionHandler() != null && !isActionAlreadyStored) {
                                    // The new entry is in progress, has no status and records the
                                    // current time as its start. The rebind requested below finds
                                    // it with a null status and shows the spinner. Its non-zero
                                    // start time then starts a countdown for the time that
                                    // remains.
                                    ActionCacheEntry entry = new ActionCacheEntry(message.getId(), elementEntryId, name, label, clientActionName, true, null, null, ChatState.getCurrentTime(), null);
                                    if (allStoredEntries == null) {
                                        // An empty store becomes a new list, so the first click
                                        // can still save its entry.
                                        allStoredEntries = new ArrayList<Hashtable<String, ActionCacheEntry>>();
                                    }
                                    Hashtable<String, ActionCacheEntry> hashtable = new Hashtable<String, ActionCacheEntry>();
                                    hashtable.put(message.getId(), entry);
                                    allStoredEntries.add(hashtable);
                                    ActionStore.saveActions(allStoredEntries);

                                    // The same values are passed to the handler and are later used
                                    // to find the entry when the result arrives.
                                    ActionData data = new ActionData(elementEntryId, name, label, clientActionName);
                                    try {
                                        // Each callback stores its status together with the custom
                                        // message, which is null for the no-argument variants. It
                                        // then refreshes the actions and cards so the next bind
                                        // shows the result and clears it.
                                        ZohoLiveChat.ActionRegistry.getActionHandler().handleCustomAction(data, new SalesIQCustomActionListener() {
                                            @Override
                                            public void onFailure() {
                                                storeActionResult(message, data, "failure", null);
                                                actionsAdapter.notifyDataSetChanged();
                                                elementsAdapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onSuccess() {
                                                storeActionResult(message, data, "success", null);
                                                actionsAdapter.notifyDataSetChanged();
                                                elementsAdapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onFailure(String customMessage) {
                                                storeActionResult(message, data, "failure", customMessage);
                                                actionsAdapter.notifyDataSetChanged();
                                                elementsAdapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onSuccess(String customMessage) {
                                                storeActionResult(message, data, "success", customMessage);
                                                actionsAdapter.notifyDataSetChanged();
                                                elementsAdapter.notifyDataSetChanged();
                                            }
                                        });

                                        // Rebinds all cards right after the handler is called, so
                                        // the row switches to the spinner and its countdown
                                        // starts.
                                        elementsAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        LiveChatUtil.log(e);
                                    }
                                }
                            }
                        });
                    }

                    // The last row hides its divider, and all other filled rows show one.
                    if (position == getItemCount() - 1) {
                        holder.getDivider().setVisibility(View.GONE);
                    }else {
                        holder.getDivider().setVisibility(View.VISIBLE);
                    }
                } else {
                    // Blank padding rows take the message background and show no divider, label,
                    // spinner or click, so they look empty.
                    holder.getDivider().setVisibility(View.GONE);
                    holder.getLabel().setText(null);
                    holder.getProgressBar().setVisibility(View.GONE);
                    holder.getActionsParent().setOnClickListener(null);
                    holder.getActionsParent().setBackgroundColor(ThemeUtils.getColor(holder.getActionsParent().getContext(),ColorRes.siq_chat_message_backgroundcolor_operator));
                }
            }
            catch (Exception e) {
                LiveChatUtil.log(e);
            }
        }

        @Override
        public void onFinish(ActionCacheEntry entry) {
            entry.inProgress = false;
            entry.status = "timeout";
            entry.statusMessage = "Timeout";
            entry.startTime = 0;

            Hashtable<String, ActionCacheEntry> hash = new Hashtable<String, ActionCacheEntry>();
            hash.put(entry.messageId, entry);
            // Puts the updated entry in place of its stored match, then all cards are rebound to
            // show it.
            replaceStoredEntry(hash, entry);
            elementsAdapter.notifyDataSetChanged();
        }

        /**
         * Removes the first stored map whose entry for the message matches on element id, client
         * action name, label and name, then appends the given map. The entry therefore moves to
         * the end of the list. Unlike persistEntry, it cancels no timer. With a null store or no
         * match, nothing is saved.
         */
        private void replaceStoredEntry(Hashtable<String, ActionCacheEntry> entry, ActionCacheEntry cacheEntry) {
            ArrayList<Hashtable<String, ActionCacheEntry>> allEntries = ActionStore.getActions();
            if (allEntries != null) {
                for (int i = 0; i < allEntries.size(); i++) {
                    Hashtable<String, ActionCacheEntry> tempCachedEntry = allEntries.get(i);
                    if (tempCachedEntry != null) {
                        ActionCacheEntry storedEntry = tempCachedEntry.get(cacheEntry.messageId);
                        if (storedEntry != null && storedEntry.elementId.equals(cacheEntry.elementId) && storedEntry.clientActionName.equals(cacheEntry.clientActionName) && storedEntry.label.equals(cacheEntry.label) && storedEntry.name.equals(cacheEntry.name)) {
                            allEntries.remove(i);
                            allEntries.add(entry);
                            ActionStore.saveActions(allEntries);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onTick(int timeLeft) {
            // Ticks are not shown.
        }

        /**
         * Takes an entry's start time and returns the whole seconds left before it times out. The
         * timeout is read in milliseconds from the "timeout" preference, with a default of 30000,
         * so it is 30 seconds by default. Example: a start 12,500ms ago gives 12 elapsed seconds
         * after integer division, which leaves 18. A start time of 0 or less returns 0.
         */
        public int getRemainingSeconds(long actionEndTime) {
            int timeout = ((int) ChatConfig.getPreferences().getLong("timeout", 30000)) / 1000;
            int duration = 0;
            if (actionEndTime > 0) {
                duration = (int) ((ChatState.getCurrentTime() - actionEndTime) / 1000);
                duration = timeout - duration;
            }
            return duration;
        }

        @Override
        public ProductActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.siq_widget_actions_item, parent, false);
            return new ProductActionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAction((ProductActionViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Reports maxActionCount rows whenever the list is non-null, even when this card has
            // fewer actions. The extra rows are the blank padding rows at the top.
            return actions == null ? 0 : maxActionCount;
        }

        private void storeActionResult(Message message, ActionData data, String status, String customMessage) {
            // Builds a finished entry with the message id passed through getString, not in
            // progress, with the given status and message, a start time of 0 and no timer.
            ActionCacheEntry entry = new ActionCacheEntry(LiveChatUtil.getString(message.getId()), data.elementId, data.name, data.label, data.clientActionName, false, status, customMessage, 0, null);
            Hashtable<String, ActionCacheEntry> hash = new Hashtable<String, ActionCacheEntry>();
            hash.put(LiveChatUtil.getString(message.getId()), entry);
            // isTimer is false, so the stored match is swapped for this result and its timer is
            // cancelled.
            persistEntry(hash, message, data.elementId, data.name, data.label, data.clientActionName, false);
            actionsAdapter.notifyDataSetChanged();
        }

        /**
         * Swaps the first stored entry matching this action for hash, or only removes it when
         * isTimer is true, and cancels that entry's countdown. If nothing matches, the store is
         * left as it is, so a result for an entry that was already cleared is dropped.
         */
        public final void persistEntry(Hashtable<String, ActionCacheEntry> hash, Message message, String elementEntryId, String name, String label, String actionName, boolean isTimer) {
            ArrayList<Hashtable<String, ActionCacheEntry>> tempAllEntries = ActionStore.getActions();
            for (int i = 0; i < tempAllEntries.size(); i++) {
                Hashtable<String, ActionCacheEntry> entryMap = tempAllEntries.get(i);
                if (entryMap != null) {
                    ActionCacheEntry tempEntry = entryMap.get(message.getId());
                    if (tempEntry != null && tempEntry.elementId.equals(elementEntryId) && tempEntry.clientActionName.equals(actionName) && tempEntry.label.equals(label) && tempEntry.name.equals(name)) {
                        if (tempEntry.timer != null)
                            tempEntry.timer.cancel();
                        tempAllEntries.remove(i);
                        if (!isTimer)
                            tempAllEntries.add(hash);
                        ActionStore.saveActions(tempAllEntries);
                        return;
                    }
                }
            }
        }

        public class ProductActionViewHolder extends RecyclerView.ViewHolder {

            /**
             * The row's container takes the click listener and is cleared of background for filled
             * rows or given the message colour for blank rows.
             */
            public LinearLayout actionsParent;
            public TextView labelText;
            public View divider;
            public ProgressBar progressBar;

            public ProductActionViewHolder(View itemView) {
                super(itemView);
                actionsParent = itemView.findViewById(IdRes.siq_chat_card_actions_parent);
                labelText = itemView.findViewById(IdRes.siq_chat_card_action_label);
                labelText.setTypeface(ChatConfig.getMediumTypeface());
                divider =  itemView.findViewById(IdRes.siq_chat_card_actions_divider);
                // The spinner shown in place of the label while a client action is waiting for its
                // result.
                progressBar = itemView.findViewById(IdRes.siq_chat_card_action_progressbar);
            }

            public TextView getLabel() {
                return labelText;
            }

            public ProgressBar getProgressBar() {
                return progressBar;
            }

            public LinearLayout getActionsParent() {
                return actionsParent;
            }

            public View getDivider() {
                return divider;
            }
        }

    }
}
