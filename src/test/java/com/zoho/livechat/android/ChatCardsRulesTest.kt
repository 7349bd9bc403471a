/*
 * Tests the rules client actions keep on cards (the default timeout, one request per pending
 * action, no request without a handler, separate countdowns per run) and checks that a rebound
 * card row keeps nothing from its earlier message. `asked` records each action the handler
 * receives with its listener. Tests either answer through that listener or idle the main looper
 * past the timeout. Reuse is tested by calling `bindMessage` or `onBindViewHolder` on a bound
 * holder with another message, then reading its views.
 */
package com.zoho.livechat.android

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.commons.ActionStore
import com.zoho.livechat.android.StandIn.await
import com.zoho.livechat.android.StandIn.server
import com.zoho.livechat.android.config.ChatConfig
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener
import com.zoho.livechat.android.ui.adapters.viewholder.BaseChatViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.ChatCardLinksViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.ChatCardCarouselViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.DisplayCardViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MultipleProductViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.TextMessageViewHolder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import javax.imageio.ImageIO

/** The rules that the cards' client actions rest on, and the cards' state on a reused row. */
@RunWith(RobolectricTestRunner::class)
class ChatCardsRulesTest {

    private val asked = mutableListOf<Pair<ActionData, SalesIQCustomActionListener>>()

    @Before
    fun openConversation() {
        StandIn.configure()
        ChatScreen.saveChat("chat-1", "conv-1")
        server.conversations.remove("conv-1")
        server.openConversation("conv-1")
        // Saving an empty list to `ActionStore` before registering starts each test with no saved
        // actions.
        ActionStore.saveActions(emptyList<Any>())
        ZohoLiveChat.ActionRegistry.registerAction("track")
        ZohoLiveChat.ActionRegistry.setActionHandler { data, listener -> asked += data to listener }
    }

    @Test
    fun aPendingActionShowsItsSpinnerAndTimesOutAfter30SecondsByDefault() {
        linksCard()
        val screen = ChatScreen.open()
        rows(screen).first().itemView.performClick()
        val row = rows(screen).first()
        assertEquals(View.VISIBLE, row.itemView.findViewById<View>(IdRes.siq_chat_card_action_progressbar)!!.visibility)
        // No "timeout" preference is set. At 28 s the action is still pending with its label
        // hidden; by 31 s it has timed out, so the default lies between those.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(28))
        assertEquals(View.GONE, label(rows(screen).first()).visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("Timed out", label(rows(screen).first()).text.toString())
    }

    @Test
    fun aPendingActionIsAskedOnceAndWithoutAHandlerATapDoesNothing() {
        linksCard()
        val screen = ChatScreen.open()
        // A second tap while the action is pending asks the handler nothing more, leaving one
        // request.
        rows(screen).first().itemView.performClick()
        rows(screen).first().itemView.performClick()
        assertEquals(1, asked.size)

        // Once `onFailure` shows a result and `rows` rebinds, a third tap runs the action again,
        // making two requests.
        asked.single().second.onFailure()
        rows(screen).first()
        rows(screen).first().itemView.performClick()
        assertEquals("the result shown, the action runs again", 2, asked.size)

        // With the handler removed, a tap on a new links card, the newest row from `rows(..., 2)`,
        // adds no request.
        ZohoLiveChat.ActionRegistry.setActionHandler(null)
        linksCard()
        rows(ChatScreen.open(), 2).first().itemView.performClick()
        assertEquals(2, asked.size)
    }

    @Test
    fun aReusedCarouselRowStartsAtItsFirstItem() {
        carousel()
        val screen = ChatScreen.open()
        val card = screen.rows(1)[0] as ChatCardCarouselViewHolder
        laidOut(card.imagesList)
        card.imagesList.smoothScrollToPosition(1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // Rebinding with the same message after scrolling to item 1 must start at item 0 again, so
        // the action reports e1.
        card.bindMessage(null, screen.adapter.getMessages()[0])
        laidOut(card.actionsList)
        card.actionsList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("e1", asked.single().first.elementId)
    }

    @Test
    fun aMessageOfATypeTheChatDoesNotKnowShowsItsText() {
        // An unknown type falls back to the text holder.
        server.addMessage("conv-1", "op-1", "Ann", "?", null).put("type", "SomethingNew")
        assertTrue(ChatScreen.open().rows(1)[0] is TextMessageViewHolder)
    }

    @Test
    fun anActionRunAgainIsNotTimedOutByTheCountdownOfItsEarlierRun() {
        // Four card types, each with one Track action. The carousel also needs an element, which
        // the map adds before the actions.
        ChatConfig.getPreferences().edit().putLong("timeout", 5000).commit()
        val track = """"actions":[{"label":"Track","name":"t1","type":"client_action","client_action_name":"track"}]"""
        mapOf("WidgetLinks" to "", "WidgetArticles" to "", "WidgetSingleProduct" to "", "WidgetCarousel" to """"elements":[{"id":"e1"}],""").forEach { (type, more) ->
            server.addMessage("conv-1", "op-1", "Ann", type, null).put("type", type).put("meta", JSONObject("{\"display_card\":{$more$track}}"))
        }
        // The carousel keeps its actions in `actionsList`. The other three cards use the view
        // `siq_chat_card_links_actionlist`.
        val lists = ChatScreen.open().rows(4).map { (it as? ChatCardCarouselViewHolder)?.actionsList ?: it.itemView.findViewById<RecyclerView>(IdRes.siq_chat_card_links_actionlist)!! }
        fun firstRows() = lists.map { laidOut(it)[0] }

        // After all four taps the lists are forced to rebind. At 3 s every action is answered
        // "Done".
        firstRows().forEach { it.itemView.performClick() }
        lists.forEach { it.adapter!!.notifyDataSetChanged() }
        firstRows()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        asked.forEach { it.second.onSuccess("Done") }
        assertEquals(List(4) { "Done" }, firstRows().map { label(it).text.toString() })

        // The second runs start at 3 s. Another 3 s brings the time to 6 s, past 5 s from the
        // first taps but only 3 s into the new runs, so every label must still be hidden.
        firstRows().forEach { it.itemView.performClick() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("each run waits its own 5 s", List(4) { View.GONE }, firstRows().map { label(it).visibility })
    }

    @Test
    fun aReusedCardRowShowsNothingOfTheCardBefore() {
        server.photos["u1"] = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        // The server's photo path for operator u1, which returns the PNG set just above.
        val photo = "${server.url()}/visitor/v2/acme/operators/u1/photo"
        val track = """[{"label":"Track","name":"t1","type":"client_action","client_action_name":"track"}]"""
        // Pairs a full card with a bare one of the same type. A null meta, or one ending in "{}}",
        // gets the text "bare" and the rest "full". `put("meta", null)` leaves the JSON with no
        // meta key.
        listOf("WidgetLinks" to """{"display_card":{"actions":$track}}""", "WidgetLinks" to null,
            "WidgetCarousel" to """{"display_card":{"title":"Rooms","elements":[{"id":"e1"}],"actions":$track}}""", "WidgetCarousel" to null,
            "WidgetSingleProduct" to """{"display_card":{"image":"$photo"}}""", "WidgetSingleProduct" to """{"display_card":{}}""",
            "WidgetMultipleProduct" to """{"display_card":{"elements":[{"id":"p1","image":"$photo","actions":$track},{"id":"p2"}]}}"""
        ).forEach { (type, meta) ->
            server.addMessage("conv-1", "op-1", "Ann", if (meta == null || meta.endsWith("{}}")) "bare" else "full", null).put("type", type).put("meta", meta?.let { JSONObject(it) })
        }
        val screen = ChatScreen.open()
        val rows = screen.rows(7)
        // Finds the holder showing the full card and binds the bare card's message into it,
        // located by that message's `bindingAdapterPosition`.
        fun <T : BaseChatViewHolder> reused(kind: Class<T>): T {
            val (full, bare) = listOf("full", "bare").map { text -> rows.single { kind.isInstance(it) && screen.text(it) == text } }
            return kind.cast(full)!!.apply { bindMessage(null, screen.adapter.getMessages()[bare.bindingAdapterPosition]) }
        }

        // After rebinding, the links card hides its action list. The carousel hides its title and
        // drops both adapters, and the single product hides its image.
        assertEquals(View.GONE, reused(ChatCardLinksViewHolder::class.java).actionListParent.visibility)
        reused(ChatCardCarouselViewHolder::class.java).let { assertEquals(listOf(View.GONE, null, null), listOf(it.titleText.visibility, it.imagesList.adapter, it.actionsList.adapter)) }
        assertEquals(View.GONE, reused(DisplayCardViewHolder::class.java).image.visibility)

        val products = rows.filterIsInstance<MultipleProductViewHolder>().single()
        // Waits for p1's photo to load in the first product row, then binds p2 into that row. p2
        // has no image or actions, so both must come out null.
        val product = laidOut(products.cardsList)[0] as MultipleProductViewHolder.ProductElementsAdapter.ProductElementViewHolder
        await { product.image.drawable is BitmapDrawable }
        products.elementsAdapter.onBindViewHolder(product, 1)
        assertEquals(listOf(null, null), listOf(product.image.drawable, product.actionsList.adapter))
    }

    @Test
    fun aCarouselWithoutItemsRunsItsActionsOnNoItem() {
        server.addMessage("conv-1", "op-1", "Ann", "Rooms", null).put("type", "WidgetCarousel").put("meta", JSONObject(
            """{"display_card":{"elements":[],"actions":[{"label":"Book","name":"b1","type":"client_action","client_action_name":"track"}]}}"""))
        val card = ChatScreen.open().rows(1)[0] as ChatCardCarouselViewHolder
        laidOut(card.actionsList)[0].itemView.performClick()
        assertEquals(listOf("b1", null), asked.single().first.let { listOf(it.name, it.elementId) })
    }

    private fun linksCard() {
        server.addMessage("conv-1", "op-1", "Ann", "Pick", null).put("type", "WidgetLinks")
            .put("meta", JSONObject("""{"display_card":{"actions":[{"label":"Track","name":"t1","type":"client_action","client_action_name":"track"}]}}"""))
    }

    private fun carousel() {
        server.addMessage("conv-1", "op-1", "Ann", "Rooms", null).put("type", "WidgetCarousel").put("meta", JSONObject(
            """{"display_card":{"elements":[{"id":"e1"},{"id":"e2"}],"actions":[{"label":"Book","name":"b1","type":"client_action","client_action_name":"track"}]}}"""))
    }

    private fun label(row: RecyclerView.ViewHolder) = row.itemView.findViewById<TextView>(IdRes.siq_chat_card_action_label)!!

    /** The action rows of the newest links card. */
    private fun rows(screen: ChatScreen, count: Int = 1) = laidOut((screen.rows(count)[0] as ChatCardLinksViewHolder).actionsRecyclerView)

    /**
     * Same layout steps as the other card tests: idle, measure at 800 px wide and at most 4000 px
     * tall, then return the holders that were laid out.
     */
    private fun laidOut(list: RecyclerView): List<RecyclerView.ViewHolder> {
        shadowOf(Looper.getMainLooper()).idle()
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 800, list.measuredHeight)
        return (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it) }
    }
}
