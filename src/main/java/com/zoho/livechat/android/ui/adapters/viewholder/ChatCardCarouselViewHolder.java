/*
 * Renders a chat message whose meta carries a display card: the text, a swipeable image strip with
 * a page indicator, an optional title and subtitle, and a list of action buttons. bindMessage
 * clears the earlier card, then builds a fresh image adapter from the card's elements and an
 * actions adapter from the actions left after unregistered client actions are dropped.
 * scrollPosition is updated when the strip settles, and the actions adapter reads it to tie an
 * action to the element in view. A client action tap saves an in-progress entry before the handler
 * runs. Handler callbacks or the countdown's onFinish then replace that entry, and every row
 * redraws from the stored entries.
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

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.zoho.commons.ActionCountDownTimer;
import com.zoho.commons.ActionStore;
import com.zoho.commons.PagerScrollingIndicator;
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
import com.zoho.livechat.android.utils.MobilistenUtil;
import com.zoho.livechat.android.utils.ViewUtils;
import com.zoho.livechat.android.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Binds a card message: the message text, a horizontal image list with a page indicator, an
 * optional title and subtitle, and a vertical list of action buttons. The state of client actions
 * lives in ActionStore, so it survives rebinding and recycling.
 */
public class ChatCardCarouselViewHolder extends BaseChatViewHolder {
    /**
     * Rebuilt on every bind that has card elements, so it always describes the card last bound to
     * this holder.
     */
    public CardImagesAdapter imagesAdapter;
    /**
     * The actions adapter's callbacks and onFinish refresh through this holder field, so they
     * reach whichever adapter the holder holds at callback time, which a later bind may have
     * replaced.
     */
    public CardActionsAdapter actionsAdapter;
    /**
     * Receives image taps from every card image. It is set once by the constructor and not changed
     * by binds.
     */
    public CardActionListener actionListener;
    public RecyclerView imagesList;
    public RecyclerView actionsList;
    public ConstraintLayout textParent;
    public LinearLayout imagesListParent;
    public LinearLayout indicatorParent;
    /**
     * Created once in the constructor and set again on each bind that has elements, so the strip
     * keeps one horizontal manager across rebinds.
     */
    public LinearLayoutManager imagesLayoutManager;

    /**
     * timeText is the card's own time view, shown only when the card has a title or subtitle.
     * Otherwise the base time view is used.
     */
    public TextView timeText,subtitleText,titleText;

    /**
     * Vertical by default, created once and reused by every bind that has at least one action left
     * after filtering.
     */
    public LinearLayoutManager actionsLayoutManager;
    /**
     * Index into the display card's elements that action rows and taps refer to. It is set to 0
     * when a card with images is bound and is updated when the image list comes to rest.
     */
    public int scrollPosition=0;

    /**
     * view becomes the base holder's message parent. The listener is kept for image taps, and the
     * strip, indicator and action list are set up once here rather than on every bind.
     */
    public ChatCardCarouselViewHolder(View itemView, ConstraintLayout view,CardActionListener actionListener) {
        super(itemView);
        super.setMessageParent(view);
        this.actionListener=actionListener;
        // The text area sits behind the title and subtitle. Only its tint is set here, and its
        // content is filled by bindMessage.
        this.textParent= itemView.findViewById(IdRes.siq_chat_card_text_parent);
        // Text, image and indicator parents are tinted from theme attributes at creation, so every
        // bind uses the same theme colours.
        textParent.setBackground(ViewUtils.createRoundedDrawable(Color.TRANSPARENT, ThemeUtils.getColor(textParent.getContext(), ColorRes.siq_chat_message_backgroundcolor_operator), getCornerRadius(), 0, 0));
        this.imagesListParent= itemView.findViewById(IdRes.siq_chat_card_images_list_parent);
        imagesListParent.setBackground(ViewUtils.createRoundedDrawable(Color.TRANSPARENT, ThemeUtils.getColor(imagesListParent.getContext(), ColorRes.siq_chat_message_backgroundcolor_operator), getCornerRadius(), 0, 0));
        // The indicator's parent gets its own scrolling-indicator colour, unlike the operator
        // message colour used for the text and image parents.
        this.indicatorParent = itemView.findViewById(IdRes.scrollingIndicatorParent);
        indicatorParent.setBackground(ViewUtils.createRoundedDrawable(Color.TRANSPARENT, ThemeUtils.getColor(indicatorParent.getContext(), ColorRes.siq_scrollingindicator_backgroundcolor), getCornerRadius(), 0, 0));
        this.imagesList=imagesListParent.findViewById(IdRes.siq_chat_card_images_list);
        // Horizontal and not reversed. The strip still pages leftwards in right-to-left layouts,
        // which is why bindMessage mirrors the indicator instead of this manager.
        this.imagesLayoutManager= new LinearLayoutManager(imagesList.getContext(), LinearLayoutManager.HORIZONTAL, false);
        // The snap helper makes every swipe settle on a single image, so the first visible
        // position at rest names the whole image in view, not a half-scrolled one.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(imagesList);
        // Remember the image shown once scrolling stops, actions refer to it
        imagesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    // The cast holds because bindMessage sets imagesLayoutManager before any
                    // adapter is attached. Existing action rows are not rebound here, so they pick
                    // up the new position at their next refresh.
                    scrollPosition= ((LinearLayoutManager)imagesList.getLayoutManager()).findFirstVisibleItemPosition();
                }
            }
        });
        // The title uses the chat's configured typeface, while the subtitle is styled through the
        // base class's message-text setup below.
        titleText= itemView.findViewById(IdRes.siq_chat_card_title_text);
        titleText.setTypeface(ChatConfig.getTypeface());
        // The subtitle reuses the base layout's alternative-text view, so it shares the message
        // text styling applied by setupMessageText.
        subtitleText = itemView.findViewById(IdRes.siq_message_alternative_text);
        this.actionsList=itemView.findViewById(IdRes.siq_chat_card_actions_list);
        // SRC_ATOP recolours the existing background drawable and keeps its shape.
        actionsList.getBackground().setColorFilter(ThemeUtils.getColor(actionsList.getContext(),ColorRes.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        // The action list's background was tinted above. Each row draws only its label, progress
        // bar and divider on top of it.
        this.actionsLayoutManager= new LinearLayoutManager(actionsList.getContext());
        setupMessageText(subtitleText);
        timeText=itemView.findViewById(IdRes.siq_message_alternative_time_text_view);

    }

    /**
     * Runs for every message shown in this row, whether the row is new or recycled. Each view it
     * may show is reset first, then filled only from the parts of the card that are present, and
     * the time is always set last.
     */
    @Override
    public void bindMessage(SalesIQChat chat,Message message){
        // The base class binds the shared parts first, including the time view that this method
        // may show or hide below.
        super.bindMessage(chat,message);
        // The message body is rendered with the row's real alignment. The title and subtitle below
        // always pass true.
        MessageRenderer.setMessageText(getMessageTextView(), message.getContent(), message, isLeftAligned());
        // A reused row keeps no earlier card's images, title or actions
        imagesList.setAdapter(null);
        titleText.setVisibility(View.GONE);
        // With no adapter the action list shows no rows, which is the result kept when the card
        // has no actions or all of them are filtered out.
        actionsList.setAdapter(null);
        // Meta and display card may each be null. In that case only the message text and the time
        // are bound.
        if(message.getMeta()!=null){
            // A meta without a display card leaves the images, title and actions cleared, and the
            // subtitle and time views as the previous bind left them.
            if(message.getMeta().getDisplayCard()!=null){
                // Null or empty elements skip the strip setup entirely, so the strip stays empty
                // and scrollPosition keeps its previous value.
                List<Message.Meta.DisplayCard.Element> elements=message.getMeta().getDisplayCard().getElements();
                if(elements!=null&&!elements.isEmpty()){
                    imagesList.setLayoutManager(imagesLayoutManager);
                    // A fresh adapter on each bind, so a recycled holder never keeps the images of
                    // a previous card.
                    imagesAdapter= new CardImagesAdapter(message.getMeta().getDisplayCard(),message);
                    imagesList.setAdapter(imagesAdapter);
                    // The strip and scrollPosition are reset together, so actions bound in this
                    // same pass refer to the first element, index 0.
                    imagesList.scrollToPosition(0);
                    scrollPosition = 0;
                    // The indicator is looked up on each bind and attached to the strip again, so
                    // it follows the adapter just installed.
                    final PagerScrollingIndicator indicator=itemView.findViewById(IdRes.scrollingIndicator);
                    // The indicator is mirrored in right-to-left layouts so its direction follows
                    // the swipe direction.
                    if(MobilistenUtil.isRtl()){
                        indicator.setRotationY(180f);
                    }else{
                        indicator.setRotationY(0f);
                    }
                    indicator.attachToRecyclerView(imagesList);
                }
                // The title is read even when the card has no elements, so a text-only card still
                // shows its title and subtitle.
                String title=message.getMeta().getDisplayCard().getTitle();
                if(title!=null) {
                    titleText.setVisibility(View.VISIBLE);
                    MessageRenderer.setMessageText(titleText, title, message, true);
                }
                String subTitle=message.getMeta().getDisplayCard().getSubTitle();
                if(subTitle!= null){
                    subtitleText.setVisibility(View.VISIBLE);
                    MessageRenderer.setMessageText(subtitleText, subTitle, message, true);
                }
                else{
                    subtitleText.setVisibility(View.GONE);
                }
                // With neither title nor subtitle, the time moves to the base time view and the
                // card's own time text is hidden. Both views are set either way because holders
                // are recycled.
                if(title==null&&subTitle==null){
                    // Because both time views are set on every bind with a card, a recycled row
                    // never shows two times or none.
                    getTimeView().setVisibility(View.VISIBLE);
                    timeText.setVisibility(View.GONE);
                }else{
                    getTimeView().setVisibility(View.GONE);
                    timeText.setVisibility(View.VISIBLE);
                }


                // A null list of actions leaves the action list empty. An empty list also passes
                // this check but produces no rows below.
                List<Message.Meta.DisplayCard.Action> actions=message.getMeta().getDisplayCard().getActions();
                // The copy below is filtered so the message's own action list is left unchanged.
                if(actions!=null) {
                    // Drop client actions that the app has not registered
                    List<Message.Meta.DisplayCard.Action> processedList = new ArrayList<>(actions);
                    // Walks backwards over the original list and removes from the copy by the same
                    // index. Removals at higher indexes never shift the lower ones, so i still
                    // points at the matching element.
                    for (int i=actions.size()-1;i>=0;i--) {
                        // Example: [url A, client X unregistered, client Y registered]. At i=2, Y
                        // is kept. At i=1, index 1 is removed from the copy. At i=0, A is kept,
                        // giving [A, Y].
                        Message.Meta.DisplayCard.Action action = actions.get(i);
                        // Only client actions that have a name are checked. Other action types are
                        // always kept.
                        if ("client_action".equalsIgnoreCase(LiveChatUtil.getString(action.getType())) && action.getClientActionName() != null) {
                            // Names come from the app's action registry. The match is exact and
                            // case-sensitive, unlike the type check above.
                            if(!ZohoLiveChat.ActionRegistry.getActionNames().contains(action.getClientActionName())){
                                processedList.remove(i);
                            }
                        }
                    }
                    // The actions adapter is replaced only when at least one action remains after
                    // filtering.
                    if(processedList.size()>0){
                        // The manager is set here only, so a card without surviving actions never
                        // needs one.
                        actionsList.setLayoutManager(actionsLayoutManager);
                        // The adapter gets the filtered list but the whole display card, so it can
                        // look up elements by scrollPosition.
                        actionsAdapter= new CardActionsAdapter(processedList, message.getMeta().getDisplayCard(), message);
                        actionsList.setAdapter(actionsAdapter);
                    }
                }
            }
        }
        // Set on every bind, even when timeText is hidden, so it is current whenever a later bind
        // shows it.
        timeText.setText(message.getFormattedClientTime());
    }

    /**
     * Supplies one page per card element. All pages share the holder's actionListener and report
     * the message, not the element, on tap.
     */
    public class CardImagesAdapter extends RecyclerView.Adapter {

        public List<Message.Meta.DisplayCard.Element> elements;
        public Message.Meta.DisplayCard displayCard;
        public Message message;

        /**
         * The element list is read once here. A card whose elements are null yields an adapter
         * with zero pages.
         */
        public CardImagesAdapter(Message.Meta.DisplayCard displayCard, Message message) {
            this.displayCard=displayCard;
            this.elements=displayCard.getElements();
            this.message=message;
        }

        @Override
        public int getItemCount() {
            // A null element list counts as zero pages, so the strip and its indicator show
            // nothing.
            return elements == null ? 0 : elements.size();
        }

        @Override
        public CardImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated without attaching, because the RecyclerView adds the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.siq_widget_images_item, parent, false);

            return new CardImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates CardImageViewHolder.
            bindImage((CardImageViewHolder) holder, position);
        }

        /**
         * Shows one element's image and wires the tap. Any exception while reading or loading is
         * logged, and the tap listener is still set.
         */
        public void bindImage(CardImageViewHolder holder, int position) {
            try {
                // Reads the holder's current adapter position rather than the position argument.
                Message.Meta.DisplayCard.Element element = elements.get(holder.getAdapterPosition());
                // Made visible on every bind. An element without an image gets no load call, so
                // the view keeps whatever it showed before.
                holder.imageView.setVisibility(View.VISIBLE);
                if(element.getImage()!=null) {
                    ImageLoader.loadImage(holder.imageView, element.getImage());
                }
            } catch (Exception e) {
                LiveChatUtil.log(e);
            }

                // The tap passes only the message to actionListener, so the receiver cannot tell
                // which page was tapped.
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so it reflects where the holder sits
                    // when tapped, not when it was bound.
                    actionListener.onImageClick(message);
                }
            });
        }

        /**
         * Holds one page's views. The container and card colours are applied once, when the page
         * view is created.
         */
        public class CardImageViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageView;
            public CardView cardView;
            public LinearLayout imageContainer;

            public CardImageViewHolder(View itemView) {
                super(itemView);
                imageContainer=itemView.findViewById(IdRes.siq_chat_card_type_image);
                // The page container uses the general background colour, and the card inside it
                // uses the operator message colour below.
                imageContainer.setBackgroundColor(ThemeUtils.getColor(imageContainer.getContext(), ColorRes.siq_backgroundcolor));
                cardView=itemView.findViewById(IdRes.siq_chat_card_type_image_layout);
                cardView.getBackground().setColorFilter(ThemeUtils.getColor(cardView.getContext(), ColorRes.siq_chat_message_backgroundcolor_operator), PorterDuff.Mode.SRC_ATOP);
                imageView =itemView.findViewById(IdRes.siq_chat_card_image);

            }

        }
    }


    /**
     * Shows one row per action that survived filtering, redrawing each client action's state from
     * ActionStore. As the countdown listener, it turns an expired in-progress entry into a
     * timeout.
     */
    public class CardActionsAdapter extends RecyclerView.Adapter implements LoaderTimerListener {

        public List<Message.Meta.DisplayCard.Action> actions;
        public Message.Meta.DisplayCard displayCard;
        public Message message;
        /**
         * Shared by all rows of this adapter, so it holds only the timer most recently restored or
         * started by bindAction.
         */
        public ActionCountDownTimer countDownTimer;

        /**
         * The list is kept as given, already filtered by bindMessage. displayCard is kept whole so
         * rows can look up elements by scrollPosition.
         */
        public CardActionsAdapter(List<Message.Meta.DisplayCard.Action> actions,Message.Meta.DisplayCard displayCard,Message message) {
            this.actions=actions;
            this.displayCard=displayCard;
            this.message=message;
        }

        @Override
        public int getItemCount() {
            // A null list gives no rows.
            return actions == null ? 0 : actions.size();
        }

        @Override
        public CardActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated without attaching, because the RecyclerView adds the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.siq_widget_actions_item, parent, false);

            return new CardActionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates CardActionViewHolder.
            bindAction((CardActionViewHolder) holder, position);
        }

        /**
         * Resets the row to a plain label, wires the tap by action type, then overlays any cached
         * client-action state. Types other than url and client_action get a label and divider but
         * no tap listener.
         */
        public void bindAction(CardActionViewHolder holder, int position) {
            try {
                // Any exception, from here or from a null type below, is logged by the catch at
                // the end and leaves the row partly bound.
                final Message.Meta.DisplayCard.Action action = actions.get(position);
                final String actionLabel=action.getLabel();
                final String actionName=action.getName();
                // The element is the image at scrollPosition, the one the list last settled on, or
                // none when the card has no such image. Its id is what cached entries record.
                final Message.Meta.DisplayCard.Element element = displayCard.getElements()!=null&&scrollPosition<displayCard.getElements().size()?displayCard.getElements().get(scrollPosition):null;
                // Label, colour and progress bar are reset first so a recycled row never keeps
                // another action's status or spinner.
                holder.labelView.setText(actionLabel);
                holder.labelView.setVisibility(View.VISIBLE);
                holder.labelView.setTextColor(ThemeUtils.getColor(holder.labelView.getContext(), ColorRes.colorAccent));
                holder.progressBar.setVisibility(View.GONE);

                // "url" actions open their link. "client_action" actions go through the registered
                // handler and the action cache.
                if(action.getType().equalsIgnoreCase("url")) {
                    // The link is captured at bind time, so a tap opens the link of the action
                    // this row was bound to.
                    final String link=action.getLink();
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LiveChatUtil.openUrl(link);
                        }
                    });
                }else if(action.getType().equalsIgnoreCase("client_action")){
                    final String clientActionName=action.getClientActionName();
                    // Restore the pending or finished state of this action from the cache
                    ArrayList<Hashtable<String, ActionCacheEntry>> cacheEntryArrayList = ActionStore.getActions();
                    // The store is a list of one-key tables keyed by message id, one table per
                    // started action.
                    if(cacheEntryArrayList!=null&&cacheEntryArrayList.size()>0){
                        for(int i=0;i<cacheEntryArrayList.size();i++){
                            Hashtable<String,ActionCacheEntry> cache=cacheEntryArrayList.get(i);
                            if(cache!=null){
                                // Each one-key table is looked up by this message's id. Tables for
                                // other messages return null and are passed over.
                                ActionCacheEntry entry=cache.get(message.getId());
                                // An entry belongs to this row only when the message id, client
                                // action name, label and action name all match.
                                if(entry!=null&&entry.clientActionName.equals(clientActionName)&&entry.label.equals(actionLabel)&&entry.name.equals(actionName)) {
                                    // start records whether a fresh timer was made in this bind,
                                    // so the rewritten entry below keeps only a running timer.
                                    boolean start=false;
                                    countDownTimer=entry.timer;
                                    // A nonzero start time means the action is still waiting for
                                    // its result. The countdown is rebuilt from the seconds left,
                                    // and any earlier timer is cancelled and the new one kept in
                                    // the entry, so one entry never has two timers.
                                    if(entry.startTime!=0) {
                                        // The remaining time is measured from the entry's stored
                                        // start time, so the countdown continues from where it
                                        // stood and does not restart at the full timeout.
                                        int remainingSecs = getRemainingSeconds(entry.startTime);
                                        if(remainingSecs!=0){
                                            if(countDownTimer!=null) {
                                                countDownTimer.cancel();
                                            }
                                            start=true;
                                            // For example, 18 seconds left gives an 18000 ms timer
                                            // ticking every 1000 ms.
                                            countDownTimer = new ActionCountDownTimer(remainingSecs * 1000, 1000, entry);
                                            // The adapter is the listener, so expiry runs
                                            // onFinish, which marks the entry timed out and
                                            // refreshes the rows.
                                            countDownTimer.setListener(this);
                                            countDownTimer.start();
                                            entry.timer=countDownTimer;
                                        }

                                    }
                                    // A status means the action has finished. Without one the row
                                    // shows a progress bar instead of the label.
                                    if(entry.status!=null){
                                        holder.labelView.setVisibility(View.VISIBLE);
                                        if(entry.statusMessage!=null) {
                                            // "Timeout" is the message onFinish writes, so it is
                                            // swapped for the localised text here.
                                            if (entry.statusMessage.equalsIgnoreCase("Timeout")) {
                                                holder.labelView.setText(holder.labelView.getContext().getResources().getString(StringRes.livechat_message_timedout));
                                            } else {
                                                holder.labelView.setText(entry.statusMessage);
                                            }
                                            // Success is shown in green and failure or timeout in
                                            // red. Any other status keeps the accent colour set
                                            // above.
                                            if (entry.status.equalsIgnoreCase("success")) {
                                                holder.labelView.setTextColor(Color.GREEN);
                                            } else if (entry.status.equalsIgnoreCase("failure")||entry.status.equalsIgnoreCase("timeout")) {
                                                holder.labelView.setTextColor(Color.RED);
                                            }
                                        }
                                        if(element!=null) {
                                            // replaceCache is called with onlyFindAndReplace true,
                                            // so the matched entry is removed and this new one is
                                            // not added. A finished result is shown once, and a
                                            // later bind shows the plain label and lets the action
                                            // run again.
                                            ActionCacheEntry newEntry = new ActionCacheEntry(message.getId(), element.getId(), actionName, actionLabel, clientActionName, false, null, null,0,start?countDownTimer:null);
                                            Hashtable<String, ActionCacheEntry> cacheEntry = new Hashtable<>();
                                            cacheEntry.put(message.getId(), newEntry);
                                            // Passing true removes the finished entry and adds
                                            // nothing back, so the status shown in this bind is
                                            // what the user sees until the next refresh.
                                            replaceCache(cacheEntry, message, actionName, actionLabel, clientActionName, true);
                                        }
                                    }else{
                                        holder.progressBar.setVisibility(View.VISIBLE);
                                        holder.labelView.setVisibility(View.GONE);
                                    }
                                    // Only the first matching entry is applied.
                                    break;

                                }
                                holder.progressBar.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Taps are always wired. runClientAction itself ignores a tap while a matching
                    // entry is cached.
                    holder.container.setOnClickListener(view -> runClientAction(clientActionName, actionLabel, actionName, view));
                }

                // The last row has no divider. Both branches set visibility because holders are
                // recycled.
                if(position==getItemCount()-1){
                    holder.divider.setVisibility(View.GONE);
                }else{
                    holder.divider.setVisibility(View.VISIBLE);
                }



            } catch (Exception e) {
                LiveChatUtil.log(e);
            }
        }

        /**
         * Starts a client action at most once per message and action. It saves an in-progress
         * entry, then calls the registered handler, whose callbacks record the final status
         * through recordAction.
         */
        public final void runClientAction(String clientActionName,String actionLabel,String actionName,View view){
            // The store is read again at tap time rather than at bind time, so an entry saved
            // since the row was bound still blocks the tap.
            ArrayList<Hashtable<String, ActionCacheEntry>> cacheEntryArrayList = ActionStore.getActions();

            // An action already cached for this message is still running or done
            if(cacheEntryArrayList!=null&&cacheEntryArrayList.size()>0){
                for(int i=0;i<cacheEntryArrayList.size();i++){
                    Hashtable<String,ActionCacheEntry> cache=cacheEntryArrayList.get(i);
                    if(cache!=null){
                        ActionCacheEntry entry=cache.get(message.getId());
                        // The match uses the same four keys as bindAction: message id, client
                        // action name, label and action name.
                        if(entry!=null&&entry.clientActionName.equals(clientActionName)&&entry.label.equals(actionLabel)&&entry.name.equals(actionName)) {
                            // Returning here means no second entry is stored and the handler is
                            // not called again.
                            return;
                        }
                    }
                }
            }

            // With no handler registered, a tap does nothing and nothing is cached.
            if(ZohoLiveChat.ActionRegistry.getActionHandler()!=null){
                // The action is tied to the image at scrollPosition when tapped, or to none when the
                // card has no such image.
                Message.Meta.DisplayCard.Element element=displayCard.getElements()!=null&&scrollPosition<displayCard.getElements().size()?displayCard.getElements().get(scrollPosition):null;
                // elementId is null when the card has no image at scrollPosition. The entry and
                // the handler's data both carry that null.
                String elementId=element!=null?element.getId():null;
                // true marks the entry in progress, and its start time is now. getRemainingSeconds
                // measures the timeout from this start time.
                ActionCacheEntry entry = new ActionCacheEntry(message.getId(), elementId, actionName, actionLabel, clientActionName, true,null,null,ChatState.getCurrentTime(),null);
                // A null store is replaced by a new list, so the first action for any message can
                // still be saved.
                if(cacheEntryArrayList==null){
                    cacheEntryArrayList=new ArrayList<>();
                }
                Hashtable<String,ActionCacheEntry> cacheEntry=new Hashtable<>();
                cacheEntry.put(message.getId(),entry);
                // Each started action is added as its own one-key table, which is the shape
                // bindAction and replaceCache search.
                cacheEntryArrayList.add(cacheEntry);
                // The entry is stored before the handler is called, so a rebind during the call
                // already shows progress and restarts the countdown.
                ActionStore.saveActions(cacheEntryArrayList);
                // The handler receives the element id, names and label captured at tap time, not
                // any later scroll position.
                ActionData actionData = new ActionData(elementId, actionName, actionLabel,clientActionName);
                try {
                    // Each callback passes a status of success or failure, and the variants with a
                    // message pass it on to be shown as the row's label.
                    ZohoLiveChat.ActionRegistry.getActionHandler().handleCustomAction(actionData, new SalesIQCustomActionListener() {
                        @Override
                        public void onFailure() {
                            // Every callback records a final status and refreshes the rows. The
                            // variants without a message store a null status message.
                            recordAction(message,actionData,"failure", null);
                            // recordAction has already refreshed the adapter before this line
                            // runs.
                            actionsAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onSuccess() {
                            recordAction(message,actionData,"success", null);
                            actionsAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            recordAction(message,actionData,"failure", errorMessage);
                            actionsAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onSuccess(String successMessage) {
                            recordAction(message,actionData,"success", successMessage);
                            actionsAdapter.notifyDataSetChanged();
                        }

                    });
                    // Refreshes right away so the tapped row switches to its progress bar.
                    actionsAdapter.notifyDataSetChanged();
                }catch (Exception e){
                    // If the handler call throws, the in-progress entry stays saved, so the row
                    // shows progress until the countdown's onFinish marks it timed out.
                    LiveChatUtil.log(e);
                }
            }

        }


        /**
         * Holds one action row. The typeface is set once here, and text, colour and visibility are
         * set on every bind.
         */
        public class CardActionViewHolder extends RecyclerView.ViewHolder {
            public TextView labelView;
            public ProgressBar progressBar;
            public LinearLayout container;
            public View divider;

            public CardActionViewHolder(View itemView) {
                super(itemView);
                // The container takes the row's tap listener, so a tap anywhere on the row
                // triggers the action.
                container=itemView.findViewById(IdRes.siq_chat_card_actions_parent);
                labelView=itemView.findViewById(IdRes.siq_chat_card_action_label);
                labelView.setTypeface(ChatConfig.getTypeface());
                divider=itemView.findViewById(IdRes.siq_chat_card_actions_divider);
                progressBar=itemView.findViewById(IdRes.siq_chat_card_action_progressbar);
            }
        }

        /**
         * Replaces the in-progress entry with a finished one: not in progress, start time 0 and no
         * timer. The row therefore shows the status and no countdown restarts.
         */
        private void recordAction(Message message,ActionData action,String status,String failureMessage){
            // The message id passes through LiveChatUtil.getString for both the entry and its key,
            // so the entry is keyed the same way lookups use.
            ActionCacheEntry entry = new ActionCacheEntry(LiveChatUtil.getString(message.getId()), action.elementId, action.name, action.label, action.clientActionName, false,status,failureMessage, 0,null);
            Hashtable<String,ActionCacheEntry> cacheEntry=new Hashtable<>();
            cacheEntry.put(LiveChatUtil.getString(message.getId()),entry);
            // Passing false re-adds the finished entry at the end of the store. If no matching
            // in-progress entry exists, nothing is saved.
            replaceCache(cacheEntry,message,action.name,action.label,action.clientActionName,false);
            // The refresh makes bindAction read the finished entry and show its status colour and
            // message.
            actionsAdapter.notifyDataSetChanged();
        }

        // Removes the matching cached entry, cancelling its countdown, and, unless onlyFindAndReplace is set, adds the new one; saves only on a match
        private void replaceCache(Hashtable<String,ActionCacheEntry> cacheEntry,Message message,String actionName,String actionLabel,String clientActionName,boolean onlyFindAndReplace){
            // No null check is made here. Callers reach this only after an entry for the action
            // has been saved.
            ArrayList<Hashtable<String,ActionCacheEntry>> cacheEntryArrayList= ActionStore.getActions();
            for(int i=0;i<cacheEntryArrayList.size();i++){
                Hashtable<String,ActionCacheEntry> cache=cacheEntryArrayList.get(i);
                if(cache!=null){
                    ActionCacheEntry entry=cache.get(message.getId());
                    if(entry!=null&&entry.clientActionName.equals(clientActionName)&&entry.label.equals(actionLabel)&&entry.name.equals(actionName)) {
                        // Cancelling stops a stale countdown from later firing onFinish and
                        // overwriting the new state with a timeout.
                        if(entry.timer!=null) {
                            entry.timer.cancel();
                        }
                        // The method returns right after this removal, so the shift of later
                        // indexes cannot skip an entry.
                        cacheEntryArrayList.remove(i);
                        if(!onlyFindAndReplace) {
                            // The replacement is appended, so a finished entry moves to the end of
                            // the store.
                            cacheEntryArrayList.add(cacheEntry);
                        }
                        ActionStore.saveActions(cacheEntryArrayList);
                        return;
                    }
                }
            }
        }

        /**
         * Swaps the first entry that matches oldEntry's message id and names for cacheEntry.
         * Unlike replaceCache, it saves the list even when nothing matched.
         */
        private void updateCache(Hashtable<String,ActionCacheEntry> cacheEntry,ActionCacheEntry oldEntry){
            // Used only by onFinish, where oldEntry is the same object as the value stored in
            // cacheEntry.
            ArrayList<Hashtable<String,ActionCacheEntry>> cacheEntryArrayList= ActionStore.getActions();
            if(cacheEntryArrayList!=null){
                for(int i=0;i<cacheEntryArrayList.size();i++){
                    Hashtable<String,ActionCacheEntry> cache=cacheEntryArrayList.get(i);
                    if(cache!=null){
                        // The lookup uses the old entry's message id, not a Message, because the
                        // timer callback has only the entry.
                        ActionCacheEntry entry=cache.get(oldEntry.messageId);
                        if(entry!=null&&entry.clientActionName.equals(oldEntry.clientActionName)&&entry.label.equals(oldEntry.label)&&entry.name.equals(oldEntry.name)) {
                            // The loop breaks right after this removal, so the shift of later
                            // indexes does not matter.
                            cacheEntryArrayList.remove(i);
                            cacheEntryArrayList.add(cacheEntry);
                            break;
                        }
                    }
                }
            }

            ActionStore.saveActions(cacheEntryArrayList);
        }

        // Seconds left before an action started at startTime times out
        public int getRemainingSeconds(long startTime){
            // The cast applies before the division. The default 30000 ms gives 30 seconds.
            int seconds = (int) ChatConfig.getPreferences().getLong("timeout",30000)/1000;
            int remaining=0;
            if(startTime>0){
                // For example, with a 30 s timeout and a start 12 s ago, this gives 30 - 12 = 18.
                // A start older than the timeout gives a negative value.
                remaining=seconds-(int)((ChatState.getCurrentTime()-startTime)/1000);
            }
            // 0 is returned for a start time of 0 or less. bindAction reads 0 as "no timer to
            // start".
            return remaining;
        }

        /**
         * Runs when a restored or new countdown expires. It mutates the entry in place, stores it
         * as timed out and refreshes the rows.
         */
        @Override
        public void onFinish(ActionCacheEntry actionCacheEntry) {
            // No longer in progress, so a later bindAction shows the status rather than the
            // progress bar.
            actionCacheEntry.inProgress=false;
            actionCacheEntry.status="timeout";
            // bindAction looks for this exact message and replaces it with the localised timed-out
            // text.
            actionCacheEntry.statusMessage="Timeout";
            // A start time of 0 stops a later bind from restarting the countdown.
            actionCacheEntry.startTime=0;
            Hashtable<String,ActionCacheEntry> cacheEntry=new Hashtable<>();
            cacheEntry.put(actionCacheEntry.messageId,actionCacheEntry);
            // The entry saved under the same message id and names is swapped for this updated one.
            updateCache(cacheEntry,actionCacheEntry);
            // The refresh makes bindAction show the localised timed-out text in red.
            actionsAdapter.notifyDataSetChanged();
        }

        /**
         * Ticks change nothing. The row shows a progress bar, not a count, until onFinish or a
         * handler callback records a status.
         */
        @Override
        public void onTick(int secondsLeft) {

        }
    }


}
