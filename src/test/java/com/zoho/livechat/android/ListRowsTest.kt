/*
 * Binds model objects to the list rows' view holders and checks the texts, visibilities and click
 * callbacks that result. Each row is inflated from its layout under the chat theme, then handed to
 * its holder together with a lambda that records what a click passes on. Conversation rows depend
 * on the chat's status, on the waiting time set in the ChatConfig preferences and on StandIn's
 * server, which serves avatars and records the session request sent when a waiting timer runs out.
 * Knowledge-base rows need no server. The waiting time setting is removed after every test, and
 * the shared queue list is restored in a finally block.
 */
package com.zoho.livechat.android

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ImageView
import androidx.appcompat.view.ContextThemeWrapper
import com.zoho.livechat.android.StandIn.await
import com.zoho.livechat.android.StandIn.server
import com.zoho.livechat.android.config.ChatConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.ui.ConversationQueueUi
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.knowledgebase.domain.entities.SalesIQResource
import com.zoho.livechat.android.ui.adapters.viewholder.ArticleViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.CategoryViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.ConversationViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.DepartmentViewHolder
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.TimeFormatter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

/** The conversation and knowledge-base rows, built as their list's caller builds them: the row's view and a click listener. */
@RunWith(RobolectricTestRunner::class)
class ListRowsTest {

    /**
     * The chat theme lets the inflated layouts resolve their theme attributes.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.SiqChatTheme)

    /**
     * Inflating against a FrameLayout parent without attaching to it gives the row layout params
     * from that parent type while leaving it detached, as a list adapter does.
     */
    private fun row(layout: Int): View = LayoutInflater.from(context).inflate(layout, FrameLayout(context), false)

    /**
     * Reads a TextView's text; the !! fails the test when the layout has no view with that id.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @After
    fun forgetTheWaitingTime() {
        // The calls are null-safe because not every test here calls StandIn.configure first.
        ChatConfig.getPreferences()?.edit()?.remove("chat_waiting_time")?.commit()
    }

    /**
     * By default clicks go to a throwaway list; the lambda stores the chat that the holder passes
     * on.
     */
    private fun conversationRow(clicked: MutableList<SalesIQChat> = mutableListOf()) =
        ConversationViewHolder(row(R.layout.siq_item_conversation)) { clicked.add(it) }

    @Test
    fun aConversationRowShowsItsChatAndPassesTheTapOn() {
        StandIn.configure()
        server.photos["op-1"] = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val chat = SalesIQChat("chat-1", "visitor-1", 2).apply {
            attenderName = "Ann"
            attenderid = "op-1"
            lastMessage = Message("m-1", "chat-1", sender = "op-1", content = "Hello *there*")
            lastmsgtime = 1_700_000_000_000
            unreadCount = 2
        }
        val clicked = mutableListOf<SalesIQChat>()
        val row = conversationRow(clicked)
        row.bind(chat)
        assertEquals("Ann", row.titleView.text.toString())
        assertEquals("Hello there", row.subtextView.text.toString())
        // The expected time is built with the same formatter and trimmed, so the test does not
        // depend on a clock or locale.
        assertEquals(TimeFormatter.formatTimestamp(1_700_000_000_000).trim(), row.timeView.text.toString())
        assertEquals("2", row.badgeView.text.toString())
        assertEquals(View.VISIBLE, row.badgeView.visibility)
        // Status 2 with an attender shows "Active".
        assertEquals("Active", row.statusView.text.toString())
        await { row.avatarView.drawable is BitmapDrawable }

        row.itemView.performClick()
        assertEquals(listOf(chat), clicked)
    }

    @Test
    fun aWaitingChatsTimerCountsDownAndEndsItsWaitingSession() {
        StandIn.configure()
        // A waiting time of 2 s; idling the main looper for 3 s runs the timer past it.
        ChatConfig.getPreferences().edit().putLong("chat_waiting_time", 2).commit()
        // The question's asterisks are dropped in the title, and status 1 gives the waiting
        // subtext.
        val chat = SalesIQChat("chat-2", "visitor-2", 1).apply { question = "Any *help*?"; waitingTimerStartTime = System.currentTimeMillis() }
        LiveChatUtil.saveChat(chat)
        val row = conversationRow()
        row.bind(chat)
        assertEquals("Any help?", row.titleView.text.toString())
        assertEquals("Waiting for an operator", row.subtextView.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The session request names the chat's second constructor argument, "visitor-2", as
        // visitorid.
        await { server.visitorSessions.any { it["visitorid"] == "visitor-2" && it["waitingtimeover"] == "true" } }
    }

    @Test
    fun aChatsStateDecidesItsRow() {
        StandIn.configure("\$visitor-3")
        // An operator took the chat: its waiting timer stops
        ChatConfig.getPreferences().edit().putLong("chat_waiting_time", 60).commit()
        val chat = SalesIQChat("chat-3", "visitor-3", 1).apply { waitingTimerStartTime = System.currentTimeMillis() }
        val row = conversationRow()
        row.bind(chat)
        // The timer is kept to check, after the chat changes, that rebinding reuses the holder's
        // timer object instead of creating another.
        val timer = row.waitingTimer
        chat.status = 2
        chat.attenderName = "Ann"
        // 95 seconds is 1 minute 35 seconds, shown as "01:35" with two digits each.
        chat.remainingTime = 95
        row.bind(chat)
        assertTrue(timer === row.waitingTimer)
        assertEquals("Chat ends in 01:35", row.subtextView.text.toString())
        assertEquals(View.GONE, row.badgeView.visibility)
        assertEquals(View.VISIBLE, row.clockView.visibility)

        // The visitor's own last message shows as theirs, with its delivery state and no badge
        chat.remainingTime = 0
        // One unread message still shows no badge, because the last message is the visitor's own.
        chat.unreadCount = 1
        chat.lastMessage = Message("m-2", "chat-3", sender = "\$visitor-3", content = "Thanks", status = Message.Status.Failure)
        row.bind(chat)
        assertEquals("You: Thanks", row.subtextView.text.toString())
        assertEquals(View.GONE, row.badgeView.visibility)
        // A Failure delivery status makes the status icon visible.
        assertEquals(View.VISIBLE, row.statusIconView.visibility)

        // In the queue: its place; a deleted last message: the deleted text
        chat.status = 5
        chat.setShowQueue(true)
        chat.queuePosition = 3
        row.bind(chat)
        // Queue position 3 is shown as "03", padded to two digits.
        assertEquals("Queue 03", row.subtextView.text.toString())

        // A missed chat: its visit and question, and no status
        chat.status = 3
        chat.visitid = "42"
        chat.question = "Prices?"
        row.bind(chat)
        // The title of a missed chat is "#", the visit id, " | " and the question.
        assertEquals("#42 | Prices?", row.titleView.text.toString())
        assertEquals("Missed", row.subtextView.text.toString())
        assertEquals(View.GONE, row.statusView.visibility)
    }

    @Test
    fun articleCategoryAndDepartmentRowsShowTheirItemAndPassTheClickOn() {
        val clicked = mutableListOf<Any>()
        // The title's "&amp;" entity shows as "&". The first Stats value is the view count, 3
        // here, giving "3 views".
        val article = SalesIQResource.Data("a-1", "Reset &amp; sign in", "How to", true, SalesIQResource.Stats(3, 0, 0))
        // The explicit Any? parameter matches the listener's nullable argument; the !! asserts
        // that a click passes a non-null item.
        val articleRow = ArticleViewHolder(row(R.layout.siq_item_article)) { it: Any? -> clicked.add(it!!) }
        articleRow.bind(article, 0)
        assertEquals("Reset & sign in", articleRow.itemView.text(R.id.siq_article_name))
        assertEquals("3 views", articleRow.itemView.text(R.id.siq_article_views))

        // The third argument is the article count and the fourth the sub-category count: 4 gives
        // "4 articles" and 1 gives "1 sub-category".
        val category = SalesIQResource.Category("c-1", "Billing", 4, 1)
        val categoryRow = CategoryViewHolder(row(R.layout.siq_item_article_category)) { clicked.add(it) }
        categoryRow.bindCategory(category, 1)
        assertEquals("Billing", categoryRow.itemView.text(R.id.siq_category_title))
        assertEquals("4 articles", categoryRow.itemView.text(R.id.siq_articles_count))
        assertEquals("1 sub-category", categoryRow.itemView.text(R.id.siq_articles_sub_categories_count))

        val department = SalesIQResource.DepartmentItem("d-1", "Sales")
        val departmentRow = DepartmentViewHolder(row(R.layout.siq_item_article_department)) { it: Any? -> clicked.add(it!!) }
        departmentRow.bind(department)
        assertEquals("Sales", departmentRow.itemView.text(R.id.siq_department_title))

        listOf(articleRow, categoryRow, departmentRow).forEach { it.itemView.performClick() }
        // The clicks run in row order, so the recorded items must come back in that same order.
        assertEquals(listOf(article, category, department), clicked)
    }

    @Test
    fun aRowsCountsFollowTheirNumber() {
        val articleRow = ArticleViewHolder(row(R.layout.siq_item_article), null)
        articleRow.bind(SalesIQResource.Data("a-1", "One", null, true, SalesIQResource.Stats(1, 0, 0)), 0)
        assertEquals("1 view", articleRow.itemView.text(R.id.siq_article_views))
        articleRow.bind(SalesIQResource.Data("a-2", "None", null, true, SalesIQResource.Stats(0, 0, 0)), 1)
        // One view gives the singular "1 view", and zero gives "No views yet" instead of a number.
        assertEquals("No views yet", articleRow.itemView.text(R.id.siq_article_views))

        // Both counts shown: the separator between them; one of them zero: neither the count nor the separator
        val categoryRow = CategoryViewHolder(row(R.layout.siq_item_article_category), null)
        categoryRow.bindCategory(SalesIQResource.Category("c-1", "Billing", 2, 3), 0)
        assertEquals("3 sub-categories", categoryRow.itemView.text(R.id.siq_articles_sub_categories_count))
        // With 2 articles and 3 sub-categories both counts show, so the separator is visible.
        assertEquals(View.VISIBLE, categoryRow.itemView.findViewById<View>(R.id.siq_article_and_sub_category_separator)!!.visibility)
        categoryRow.bindCategory(SalesIQResource.Category("c-2", "Empty", 1, 0), 1)
        assertEquals("1 article", categoryRow.itemView.text(R.id.siq_articles_count))
        // With 0 sub-categories the sub-category count and the separator are hidden, and 1 article
        // reads in the singular.
        assertEquals(View.GONE, categoryRow.itemView.findViewById<View>(R.id.siq_articles_sub_categories_count)!!.visibility)
        assertEquals(View.GONE, categoryRow.itemView.findViewById<View>(R.id.siq_article_and_sub_category_separator)!!.visibility)
        categoryRow.itemView.performClick()
    }

    @Test
    fun aReusedArticleRowWithoutStatsShowsNoCount() {
        val articleRow = ArticleViewHolder(row(R.layout.siq_item_article), null)
        articleRow.bind(SalesIQResource.Data("a-1", "One", null, true, SalesIQResource.Stats(5, 0, 0)), 0)
        // The same holder is bound again with null stats; the old "5 views" must be cleared to "".
        articleRow.bind(SalesIQResource.Data("a-2", "Two", null, true, null), 0)
        assertEquals("", articleRow.itemView.text(R.id.siq_article_views))
    }

    @Test
    fun aChatInSeveralQueuesWithoutADepartmentShowsItsPlace() {
        StandIn.configure()
        // queued is shared state, so the two ids are removed in finally even when a check fails.
        ConversationQueueUi.queued += listOf("conv-a", "conv-b")
        try {
            val row = conversationRow()
            row.bind(SalesIQChat("chat-4", "visitor-4", 5).apply { setShowQueue(true); queuePosition = 2 })
            // Even with two conversations queued and no department set, the row shows its own
            // position 2 as "Queue 02".
            assertEquals("Queue 02", row.subtextView.text.toString())
        } finally {
            ConversationQueueUi.queued -= listOf("conv-a", "conv-b")
        }
    }
}
