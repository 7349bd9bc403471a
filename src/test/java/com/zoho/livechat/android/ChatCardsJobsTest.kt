/*
 * Drives one card type per test from an operator message on `server` through `ChatScreen`, and
 * asserts on the card's views, on the activity a tap starts, or on the client action handed out.
 * Setup registers the client action "track" and a handler that records each `ActionData` with its
 * listener in `asked`. Tests use that listener to finish an action with `onSuccess` or
 * `onFailure`, or let it time out by idling the main looper past the "timeout" preference. `card`
 * queues the message, `rows` lays out a card's inner list so its holders exist, and `label` finds
 * an action row's label.
 */
package com.zoho.livechat.android

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.StandIn.await
import com.zoho.livechat.android.StandIn.server
import com.zoho.livechat.android.config.ChatConfig
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.ui.fragments.CardDetailFragment
import com.zoho.livechat.android.ui.adapters.viewholder.ChatCardLinksViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.ChatCardViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.ChatCardCarouselViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.ChatCardArticlesViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.ChatCardCalendarViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.DisplayCardViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MultipleProductViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.ResourceViewHolder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import javax.imageio.ImageIO

/** One test per card of the chat, from ChatActivity against the stand-in chat server. */
@RunWith(RobolectricTestRunner::class)
class ChatCardsJobsTest {

    /**
     * Every client-action tap the handler received, in order, each paired with the listener that
     * reports its result back to the card.
     */
    private val asked = mutableListOf<Pair<ActionData, SalesIQCustomActionListener>>()

    @Before
    fun openConversation() {
        StandIn.configure()
        ChatScreen.saveChat("chat-1", "conv-1")
        server.conversations.remove("conv-1")
        server.openConversation("conv-1")
        // Only "track" is registered, so the links card's action named "unregistered" is left out
        // of the action list.
        ZohoLiveChat.ActionRegistry.registerAction("track")
        ZohoLiveChat.ActionRegistry.setActionHandler { data, listener -> asked += data to listener }
    }

    @Test
    fun linksCardOpensItsLinksAndRunsClientActionsToTheirResultOrTimeout() {
        card("WidgetLinks", """{"display_card":{"links":[{"text":"Docs","url":"https://example.com/docs"}],
            "actions":[{"label":"Track","name":"t1","type":"client_action","client_action_name":"track"},
                       {"label":"Refund","name":"r1","type":"client_action","client_action_name":"track"},
                       {"label":"Hidden","name":"h1","type":"client_action","client_action_name":"unregistered"}]}}""")
        // A 5000 ms timeout, written with `commit` before the screen opens. Idling 6 s later
        // passes it.
        ChatConfig.getPreferences().edit().putLong("timeout", 5000).commit()
        val card = ChatScreen.open().rows(1)[0] as ChatCardLinksViewHolder

        // A link tap starts an activity whose data is the link's URL.
        rows(card.linksRecyclerView)[0].itemView.findViewById<View>(IdRes.siq_chat_card_link_parent)!!.performClick()
        assertEquals("https://example.com/docs", shadowOf(MobilistenInitProvider.application()).nextStartedActivity.dataString)

        // Two labels, not three: the action with the unregistered name shows no row.
        assertEquals(listOf("Track", "Refund"), rows(card.actionsRecyclerView).map { label(it).text.toString() })
        // While the action is pending, its label is hidden. `onSuccess("Shipped")` then shows that
        // text in green.
        rows(card.actionsRecyclerView)[0].itemView.performClick()
        assertEquals(listOf("t1", "Track", "track"), asked.single().first.let { listOf(it.name, it.label, it.clientActionName) })
        assertEquals(View.GONE, label(rows(card.actionsRecyclerView)[0]).visibility)
        asked.single().second.onSuccess("Shipped")
        assertEquals("Shipped", label(rows(card.actionsRecyclerView)[0]).text.toString())
        assertEquals(Color.GREEN, label(rows(card.actionsRecyclerView)[0]).currentTextColor)

        // Nobody answers the second action, so after 6 s of idling it shows "Timed out" in red.
        rows(card.actionsRecyclerView)[1].itemView.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals("Timed out", label(rows(card.actionsRecyclerView)[1]).text.toString())
        assertEquals(Color.RED, label(rows(card.actionsRecyclerView)[1]).currentTextColor)
    }

    @Test
    fun carouselShowsItsItemsOneByOneAndItsActionsActOnTheItemShown() {
        card("WidgetCarousel", """{"display_card":{"title":"Rooms","sub_title":"Pick a room",
            "elements":[{"id":"e1","image":"${server.url()}/none.png"},{"id":"e2","image":"${server.url()}/none.png"}],
            "actions":[{"label":"Book","name":"b1","type":"client_action","client_action_name":"track"}]}}""")
        val card = ChatScreen.open().rows(1)[0] as ChatCardCarouselViewHolder
        assertEquals(listOf("Rooms", "Pick a room"), listOf(card.titleText.text.toString(), card.subtitleText.text.toString()))

        assertEquals(2, card.imagesList.adapter!!.itemCount)
        // Lays out `imagesList` so the scroll below has a layout to move through.
        rows(card.imagesList)
        // After scrolling to item 1 and idling 2 s for the scroll to settle, the action carries
        // `elementId` e2, the item on screen.
        card.imagesList.smoothScrollToPosition(1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        rows(card.actionsList)[0].itemView.performClick()
        assertEquals("e2", asked.single().first.elementId)
    }

    @Test
    fun articlesCardListsItsArticlesAndOpensTheOneTapped() {
        // Each article is an object mapping its id to its title. The id becomes the `article_id`
        // extra when the article is opened.
        card("WidgetArticles", """{"display_card":{"description":"Read these","articles":[{"a-1":"How to pay"},{"a-2":"Refunds"}]}}""")
        val screen = ChatScreen.open()
        val card = screen.rows(1)[0] as ChatCardArticlesViewHolder

        val articles = rows(card.articlesList)
        assertEquals(listOf("How to pay", "Refunds"), articles.map { it.itemView.findViewById<TextView>(IdRes.siq_chat_card_article_name)!!.text.toString() })
        articles[1].itemView.findViewById<View>(IdRes.siq_chat_card_article_item_parent)!!.performClick()
        val started = shadowOf(screen.activity).nextStartedActivity
        assertEquals("com.zoho.livechat.android.ui.activities.SalesIQActivity", started.component!!.className)
        assertEquals("a-2", started.getStringExtra("article_id"))
    }

    @Test
    fun displayCardShowsAVideoWithItsProviderAndItsActionButtons() {
        // Type Video makes the card show `imageActionParent` and fill the provider texts from
        // `link_info`.
        card("WidgetSingleProduct", """{"display_card":{"type":"Video","url":"https://video.example/v/1",
            "link_info":{"provider_name":"VideoSite","title":"Intro"},
            "actions":[{"label":"Buy","name":"u1","type":"url","link":"https://shop.example/buy"}]}}""")
        val card = ChatScreen.open().rows(1)[0] as DisplayCardViewHolder

        assertEquals(View.VISIBLE, card.imageActionParent.visibility)
        assertEquals(listOf("VideoSite", "Intro"), listOf(card.fileProviderText.text.toString(), card.fileProviderTitle.text.toString()))
        val buy = rows(card.actionList)[0]
        assertEquals("Buy", label(buy).text.toString())
        // A "url" action starts an activity on its link. Tapping the image opens the video's URL.
        buy.itemView.findViewById<View>(IdRes.siq_chat_card_actions_parent)!!.performClick()
        assertEquals("https://shop.example/buy", shadowOf(MobilistenInitProvider.application()).nextStartedActivity.dataString)
        card.image.performClick()
        assertEquals("https://video.example/v/1", shadowOf(MobilistenInitProvider.application()).nextStartedActivity.dataString)
    }

    @Test
    fun multiProductCarouselRunsEachProductsActionsToTheirResultOrTimeout() {
        // Both products use action name a1, so only `elementId` tells their taps apart.
        card("WidgetMultipleProduct", """{"display_card":{"elements":[
            {"id":"p1","title":"Shoe","sub_title":"10 EUR","actions":[{"label":"Add","name":"a1","type":"client_action","client_action_name":"track"}]},
            {"id":"p2","title":"Hat","sub_title":"5 EUR","actions":[{"label":"Add","name":"a1","type":"client_action","client_action_name":"track"}]}]}}""")
        ChatConfig.getPreferences().edit().putLong("timeout", 5000).commit()
        val card = ChatScreen.open().rows(1)[0] as MultipleProductViewHolder

        val products = rows(card.cardsList).map { it as MultipleProductViewHolder.ProductElementsAdapter.ProductElementViewHolder }
        assertEquals(listOf("Shoe", "Hat"), products.map { it.titleText.text.toString() })
        rows(products[1].actionsList)[0].itemView.performClick()
        assertEquals("p2", asked.single().first.elementId)
        // `onFailure("Sold out")` shows the message in red on p2's row only.
        asked.single().second.onFailure("Sold out")
        assertEquals("Sold out", label(rows(products[1].actionsList)[0]).text.toString())
        assertEquals(Color.RED, label(rows(products[1].actionsList)[0]).currentTextColor)

        // p1's run is the newest entry in `asked`. Nobody answers it, so the 6 s idle passes the
        // 5000 ms timeout.
        rows(products[0].actionsList)[0].itemView.performClick()
        assertEquals("p1", asked.last().first.elementId)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals("Timed out", label(rows(products[0].actionsList)[0]).text.toString())
    }

    @Test
    fun resourceBubbleShowsTheSharedArticleAndOpensIt() {
        // A 4x4 PNG that the server returns for operator u1, so the creator icon can load as a
        // `BitmapDrawable`.
        server.photos["u1"] = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        card("Article", """{"resource_id":"art-9","resource_type":"article","resource_title":"Getting started","creator":{"id":"u1","name":"Ann"}}""")
        val bubble = ChatScreen.open().rows(1)[0] as ResourceViewHolder

        // The type label reads "Article" for `resource_type` article, and the title and creator
        // name come from the meta.
        assertEquals(listOf("Article", "Getting started", "Ann"), listOf(bubble.resourceType, bubble.resourceTitle, bubble.creatorName).map { it.text.toString() })
        await { bubble.creatorIcon.drawable is BitmapDrawable }
        bubble.resourceLayout.performClick()
        val started = shadowOf(MobilistenInitProvider.application()).nextStartedActivity
        assertEquals("com.zoho.livechat.android.ui.activities.SalesIQActivity", started.component!!.className)
        assertEquals("art-9", started.getStringExtra("article_id"))
    }

    @Test
    fun imageCardsSelectButtonOpensTheCardsDetailWhichAnswersTheCard() {
        // `input_card.label` sets the button text.
        card("WidgetImage", """{"display_card":{"image":"${server.url()}/none.png"},"input_card":{"label":"Choose this"}}""")
        val screen = ChatScreen.open()
        val card = screen.rows(1)[0] as ChatCardViewHolder
        assertEquals("Choose this", card.cardButtonText.text.toString())

        // The detail fragment is found by its class name as tag. Its button sends "Choose this" as
        // the visitor and then removes the fragment.
        card.cardButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val detail = screen.activity.supportFragmentManager.findFragmentByTag(CardDetailFragment::class.java.name)!!
        detail.requireView().findViewById<View>(IdRes.siq_chat_card_button)!!.performClick()
        await { server.conversations["conv-1"]!!.any { it.optString("text") == "Choose this" && it.optString("sender") == "visitor-1" } }
        assertEquals(null, screen.activity.supportFragmentManager.findFragmentByTag(CardDetailFragment::class.java.name))
    }

    @Test
    fun calendarCardsScheduleButtonOpensTheCardsDetail() {
        // An empty `input_card` leaves the default "Schedule" text.
        card("WidgetCalendar", """{"display_card":{},"input_card":{}}""")
        val screen = ChatScreen.open()
        val card = screen.rows(1)[0] as ChatCardCalendarViewHolder
        assertEquals("Schedule", card.buttonText.text.toString())

        card.cardButton.performClick()
        // 300 ms of idling lets the fragment transaction run, leaving exactly one
        // `CardDetailFragment`.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(1, screen.activity.supportFragmentManager.fragments.count { it is CardDetailFragment })
    }

    private fun card(type: String, meta: String) {
        // Every card carries the text "Pick one"; the type and meta decide which holder binds it.
        server.addMessage("conv-1", "op-1", "Ann", "Pick one", null).put("type", type).put("meta", JSONObject(meta))
    }

    private fun label(row: RecyclerView.ViewHolder) = row.itemView.findViewById<TextView>(IdRes.siq_chat_card_action_label)!!

    /** The rows that a card's inner list shows, laid out. */
    private fun rows(list: RecyclerView): List<RecyclerView.ViewHolder> {
        // Idles the main looper first so pending adapter changes apply. The list is then given 800
        // px of width and up to 4000 px of height so every row can be laid out.
        shadowOf(Looper.getMainLooper()).idle()
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 800, list.measuredHeight)
        // `findViewHolderForAdapterPosition` returns only holders that are laid out, and
        // `mapNotNull` drops the rest.
        return (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it) }
    }

    @Test
    fun imageAndCalendarCardsWithoutAnInputCardShowTheirDefaultButton() {
        // With no meta at all the image card shows "Select". A second chat, chat-cal, then checks
        // that a calendar card with empty meta shows "Schedule".
        server.addMessage("conv-1", "op-1", "Ann", "Pick one", null).put("type", "WidgetImage")
        assertEquals("Select", (ChatScreen.open().rows(1)[0] as ChatCardViewHolder).cardButtonText.text.toString())
        ChatScreen.saveChat("chat-cal", "conv-cal")
        server.openConversation("conv-cal")
        server.addMessage("conv-cal", "op-1", "Ann", "Pick a day", null).put("type", "WidgetCalendar").put("meta", JSONObject())
        assertEquals("Schedule", (ChatScreen.open("chat-cal").rows(1)[0] as ChatCardCalendarViewHolder).buttonText.text.toString())
    }
}
