/*
 * Drives the chat screen end to end under Robolectric. Each test seeds conversation conv-1 on
 * `server`, opens ChatActivity on a saved chat through ChatScreen.open, then acts by clicks, local
 * broadcasts or moving the clock. ChatScreen wraps the activity controller and re-reads the
 * fragment, adapter and recycler on every access, so it follows whatever the screen currently
 * holds. Rows come newest first, so index 0 is the latest message. Replies finish on other threads
 * and on the main looper, so every check that depends on one polls with await, and each send or
 * broadcast idles the main looper before returning.
 */
package com.zoho.livechat.android

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import android.view.animation.LinearInterpolator
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.StandIn.await
import com.zoho.livechat.android.StandIn.server
import com.zoho.livechat.android.config.ChatConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.ui.fragments.ChatMessagesFragment
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.ui.ScaledScroller
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.ui.adapters.viewholder.BaseChatViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.InfoMessageViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.LoadMoreViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.TextMessageViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.TypingIndicatorViewHolder
import com.zoho.livechat.android.utils.LiveChatUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.CountDownLatch

/** One test per job of the chat screen, from ChatActivity against the stand-in chat server. */
@RunWith(RobolectricTestRunner::class)
class ChatScreenJobsTest {

    /**
     * Saved by openConversation. Tests change its status and waiting-timer start directly, before
     * the broadcast that makes the screen act on them.
     */
    private lateinit var chat: SalesIQChat

    @Before
    fun openConversation() {
        // Runs first, because the server and preferences used below start from this configuration.
        StandIn.configure()
        // Releases any send that an earlier test left blocked on the gate, then clears the gate so
        // sends in this test get their reply at once.
        server.sendGate?.countDown()
        server.sendGate = null
        // saveChat gives chat-1 visitor "visitor-1", status 2 and rchatid "r-chat-1", which
        // ontyping broadcasts match on.
        chat = ChatScreen.saveChat("chat-1", "conv-1")
        // Removing conv-1 before opening it drops messages an earlier test left behind, so conv-1
        // starts empty; the send tests count on that.
        server.conversations.remove("conv-1")
        server.openConversation("conv-1")
    }

    @Test
    fun opensAConversationWithItsMessagesInTheirHolders() {
        // A message with only info text becomes an info row, which shows the sender's name in
        // front, as the last assertion checks.
        server.addMessage("conv-1", "op-1", "Ann", null, "joined the chat")
        server.addMessage("conv-1", "op-1", "Ann", "Hello *there*", null)
        server.addMessage("conv-1", "visitor-1", null, "Hi", null)
        val screen = ChatScreen.open()

        // rows(3) waits for exactly three messages; "Hi" was added last and so sits at index 0.
        val rows = screen.rows(3)
        assertEquals(listOf(TextMessageViewHolder::class, TextMessageViewHolder::class, InfoMessageViewHolder::class), rows.map { it::class })
        assertEquals("Hi", screen.text(rows[0]))
        // The asterisks are markup, so the shown text drops them.
        assertEquals("Hello there", screen.text(rows[1]))
        assertEquals("Ann joined the chat", (rows[2] as InfoMessageViewHolder).infoText.text.toString())
        assertEquals("Ann", screen.activity.supportActionBar!!.title)

    }

    @Test
    fun aNewBotMessageShowsAsTypingForItsDelayThenItselfAndTitlesTheScreen() {
        server.addMessage("conv-1", "op-1", "Ann", "Hello", null)
        val screen = ChatScreen.open()
        // Waits for the first transcript load, so the bot messages below arrive through a later
        // sync rather than the initial one.
        await { screen.fragment.chatViewModel.isInitialTranscriptCallCompleted }
        // Frames run only as the test moves the clock, so that idling does not play the indicator's endless loop
        ShadowChoreographer.setPaused(true)
        // The typingDelay values of 2 and 3 match the idleFor steps of 2 and 3 seconds below.
        server.addMessage("conv-1", "bot-1", "Zia", "How can I help?", null).put("meta", JSONObject().put("typingDelay", 2))
        server.addMessage("conv-1", "bot-1", "Zia", "Ask away", null).put("meta", JSONObject().put("typingDelay", 3))
        // Prompts the screen to pick up the two new bot messages.
        screen.broadcast("networkstatus")

        // Each types in turn, in the order they were written
        await { screen.laidOut().let { it.size > 2 && it[0] !is TypingIndicatorViewHolder && (it[1] as? TypingIndicatorViewHolder)?.animatorSet?.isRunning == true } }
        // Until now only the older message's row types. Two seconds on, it shows its text and the
        // newer row at index 0 types.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        await { screen.laidOut().let { it[0] is TypingIndicatorViewHolder && it[1] !is TypingIndicatorViewHolder } }
        // Three more seconds end the second delay, and both rows show text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        await { screen.laidOut().take(2).none { it is TypingIndicatorViewHolder } }
        // take(2) skips Ann's "Hello", which is the third row.
        assertEquals(listOf("Ask away", "How can I help?"), screen.rows(3).take(2).map { screen.text(it) })
        // The title follows the latest sender.
        assertEquals("Zia", screen.activity.supportActionBar!!.title)
    }

    @Test
    fun olderMessagesLoadFromTheLoadMoreRow() {
        // The waits for 20 and 25 below hold only when PAGE_SIZE is 20, so the first page leaves
        // five older messages behind the load-more row.
        repeat(MessagesRepository.PAGE_SIZE.toInt() + 5) { server.addMessage("conv-1", "op-1", "Ann", "Message $it", null) }
        val screen = ChatScreen.open()

        assertTrue(screen.rows(20).last() is LoadMoreViewHolder)
        // A failed fetch sets the row back, to be tapped again
        await { screen.fragment.chatViewModel.isInitialTranscriptCallCompleted }
        // With the conversation gone, the next fetch fails with the server's "No conversation"
        // message, shown as a toast.
        val messages = server.conversations.remove("conv-1")!!
        (screen.laidOut().last() as LoadMoreViewHolder).loadMoreText.performClick()
        await { ShadowToast.getTextOfLatestToast() == "No conversation conv-1" && (screen.laidOut().last() as LoadMoreViewHolder).loadMoreText.visibility == View.VISIBLE }
        // Restoring the messages lets a later tap succeed.
        server.conversations["conv-1"] = messages
        // One sync runs at a time, and a tap while another runs is dropped: tap the row as laid out now until the older ones come
        await {
            // as? because the last row stops being the load-more row once everything has arrived.
            // The tap sits inside the polled block, so a tap dropped during a running sync is made
            // again.
            if (screen.adapter.getMessages().size < 25) (screen.laidOut().last() as? LoadMoreViewHolder)?.loadMoreText?.performClick()
            screen.adapter.getMessages().size == 25
        }
        val rows = screen.rows(25)
        // The oldest message ends up at the bottom, and no load-more row remains once all are
        // received.
        assertEquals("Message 0", screen.text(rows.last()))
        assertTrue(rows.none { it is LoadMoreViewHolder })
    }

    @Test
    fun sendsTextThatShowsSendingThenSent() {
        val screen = ChatScreen.open()
        // `server` holds its reply to the send until this one-count latch drops, so the row can be
        // seen while it is sending.
        server.sendGate = CountDownLatch(1)
        screen.send("How do I pay?")

        await { screen.status(screen.rows(1)[0]) == "sending" }
        server.sendGate!!.countDown()
        await { screen.status(screen.rows(1)[0]) == ChatScreen.SENT }
        assertTrue(server.conversations["conv-1"]!!.any { it.optString("text") == "How do I pay?" && it.optString("sender") == "visitor-1" })
        // Sending clears the input.
        assertEquals("", screen.fragment.chatViewHolder.msgInput.text.toString())
    }

    @Test
    fun aFailedSendShowsItsError() {
        // conv-gone is never opened on `server`, so both the transcript fetch and the send fail
        // with its "No conversation" message.
        ChatScreen.saveChat("chat-2", "conv-gone")
        val screen = ChatScreen.open("chat-2")
        await { ShadowToast.getTextOfLatestToast() == "No conversation conv-gone" }
        // Opening the screen already toasted that message; resetting lets the check below see only
        // the toast from the send.
        ShadowToast.reset()
        screen.send("Anyone there?")

        await { screen.status(screen.rows(1)[0]) == ChatScreen.FAILED }
        assertEquals("No conversation conv-gone", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theWaitingTimerCountsDownAndEndsTheWait() {
        // Gives a waiting time of 3; with status 1 the StartWaitingTimer broadcast below starts
        // the waiting timer.
        ChatConfig.getPreferences().edit().putLong("chat_waiting_time", 3).commit()
        chat.status = 1
        val screen = ChatScreen.open()
        // Set after opening, so the 3 seconds count from here.
        chat.waitingTimerStartTime = System.currentTimeMillis()
        screen.broadcast("refreshchat", "chid" to "chat-1", "StartWaitingTimer" to true)

        val holder = screen.fragment.chatViewHolder
        await { holder.timerLayout.visibility == View.VISIBLE }
        val start = holder.timerClockText.text.toString()
        // Shows "00:03" if no second has passed before the first tick, and "00:02" if one has.
        assertTrue(start, start == "00:03" || start == "00:02")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        // The clock text has a fixed width, so comparing strings compares times: one second on,
        // "00:02" < "00:03".
        assertTrue(holder.timerClockText.text.toString() < start)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Two more seconds reach zero and the timer hides.
        assertEquals(View.GONE, holder.timerLayout.visibility)
        // Ending the wait tells `server`, which records a session for visitor-1 with
        // waitingtimeover "true".
        await { server.visitorSessions.any { it["visitorid"] == "visitor-1" && it["waitingtimeover"] == "true" } }
    }

    @Test
    fun broadcastsUpdateTheOpenScreen() {
        val screen = ChatScreen.open()
        val holder = screen.fragment.chatViewHolder

        // ontyping matches the chat's rchatid, "r-chat-1", not its chid.
        screen.broadcast("ontyping", "chid" to "r-chat-1", "typing" to true)
        await { screen.fragment.toolbar!!.subtitle == "typing…" }
        screen.broadcast("ontyping", "chid" to "r-chat-1", "typing" to false)
        await { screen.fragment.toolbar!!.subtitle == null }

        // setOnline only changes the active network; the networkstatus broadcast is what makes the
        // screen read it.
        ChatScreen.setOnline(false)
        screen.broadcast("networkstatus")
        await { holder.noInternetLayout.visibility == View.VISIBLE }
        ChatScreen.setOnline(true)
        screen.broadcast("networkstatus")
        await { holder.noInternetLayout.visibility == View.GONE }

        // sentmail true and false pick the success and failure toasts.
        screen.broadcast("refreshchat", "chid" to "chat-1", "sentmail" to true)
        await { ShadowToast.getTextOfLatestToast() == "The chat transcript was sent to your e-mail." }
        screen.broadcast("refreshchat", "chid" to "chat-1", "sentmail" to false)
        await { ShadowToast.getTextOfLatestToast() == "The chat transcript could not be sent." }

        // With status 4, the next refreshchat hides the input area.
        chat.status = 4
        screen.broadcast("refreshchat", "chid" to "chat-1")
        await { holder.bottomLayout.visibility == View.GONE }
    }

    @Test
    fun anUnavailableConversationShowsItsDialogAndCloses() {
        // chat-unknown was never saved.
        val screen = ChatScreen.open("chat-unknown")
        screen.broadcast("validate_conversation_for_deletion")

        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("This conversation is no longer available.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs the finish that the button posted.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.activity.isFinishing)
    }

    @Test
    fun closeUiFinishesTheScreen() {
        val screen = ChatScreen.open()
        // broadcast idles the main looper, so the finish has already happened; here the chat has
        // status 2 from saveChat.
        screen.broadcast("closeui")
        assertTrue(screen.activity.isFinishing)
    }

    @Test
    fun scaledScrollerScrollsForItsScaledDuration() {
        // The 250 ms duration scaled by 1.5 gives 375 ms.
        val scroller = ScaledScroller(MobilistenInitProvider.getAppContext(), LinearInterpolator())
        scroller.setDurationScale(1.5)
        scroller.startScroll(0, 0, 100, 0, 250)
        assertEquals(375, scroller.duration)
    }
}

/** The chat screen opened on a stored chat, and what the tests read of it. */
class ChatScreen private constructor(private val controller: ActivityController<ChatActivity>) {

    val activity: ChatActivity get() = controller.get()
    /**
     * Takes the first fragment to be ChatMessagesFragment; the cast throws if it is not.
     */
    val fragment get() = activity.supportFragmentManager.fragments.first() as ChatMessagesFragment
    val adapter get() = fragment.chatAdapter!!
    private val recycler: RecyclerView get() = fragment.chatViewHolder.chatMessagesRecyclerView

    /** The rows once count messages show, laid out (with the load-more row, when it shows). */
    fun rows(count: Int): List<RecyclerView.ViewHolder> {
        // The load-more row follows the fetch's sync data, which comes after the messages
        await {
            // The repository's sync data for this chat, which is null until a fetch stores it.
            val fetched = MessagesRepository.getInstance(MobilistenInitProvider.application()).syncData(fragment.currentChat!!.chid)
            val allReceived = fragment.viewModel.messagesSyncDataStateFlow.value.isAllMessagesReceivedFromTop
            // Passes when the adapter holds count messages and the view model knows whether all
            // are received. That flag must agree with the repository's, and itemCount adds one
            // load-more row when not all are received: 20 of 25 gives 21 items, all 25 gives 25.
            adapter.getMessages().size == count && allReceived != null && (fetched == null || allReceived == fetched.isAllMessagesReceivedFromTop) &&
                adapter.itemCount == count + if (allReceived) 0 else 1
        }
        return laidOut()
    }

    /** The rows as they are laid out now. */
    fun laidOut(): List<RecyclerView.ViewHolder> {
        // An exact 1080 by 20000 px size lays out every row at once, so each position has a view
        // holder; a list taller than that fails the !! below.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 20000)
        return (0 until adapter.itemCount).map { recycler.findViewHolderForAdapterPosition(it)!! }
    }

    fun text(row: RecyclerView.ViewHolder): String = (row as BaseChatViewHolder).getMessageTextView()!!.text.toString()

    /** The visitor's message's status as its row shows it. */
    fun status(row: RecyclerView.ViewHolder): String {
        // Checked in order: failed wins over sent, and anything else counts as sending.
        val icon = row.itemView.findViewById<ImageView>(IdRes.siq_message_status_icon)
        return when {
            row.itemView.findViewById<View>(IdRes.siq_message_status_failed)!!.visibility == View.VISIBLE -> FAILED
            // createdFromResId compares the drawable's source resource with the sent icon.
            shadowOf(icon!!.drawable).createdFromResId == DrawableIds.siq_message_status_sent -> SENT
            else -> "sending"
        }
    }

    fun send(text: String) {
        fragment.chatViewHolder.msgInput.setText(text)
        // The click sends what the input holds, and idling runs the main-thread part of the send.
        fragment.chatViewHolder.sendLayout.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun broadcast(message: String, vararg extras: Pair<String, Any>) {
        val intent = Intent("receivelivechat").putExtra("message", message)
        // Booleans go in as boolean extras; everything else, Long and Int included, is sent as its
        // string.
        extras.forEach { (key, value) -> if (value is Boolean) intent.putExtra(key, value) else intent.putExtra(key, value.toString()) }
        // Sent on the "receivelivechat" action, with the job named in the "message" extra.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        const val SENT = "sent"
        const val FAILED = "failed"

        /**
         * Saved so that ChatActivity finds the chat by the chid it is opened with.
         */
        fun saveChat(chid: String, conversationId: String) = SalesIQChat(chid, "visitor-1", 2).apply {
            convID = conversationId
            rchatid = "r-$chid"
            LiveChatUtil.saveChat(this)
        }

        /**
         * setup takes the activity through create, start and resume, and the idle afterwards runs
         * what those steps posted.
         */
        fun open(chid: String = "chat-1") = ChatScreen(
            Robolectric.buildActivity(ChatActivity::class.java, Intent().putExtra("chid", chid)).setup()
        ).also { shadowOf(Looper.getMainLooper()).idle() }

        fun setOnline(online: Boolean) {
            val manager = MobilistenInitProvider.getAppContext().getSystemService(ConnectivityManager::class.java)
            // A connected Wi-Fi network info; a null active network reads as offline.
            val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
            shadowOf(manager).setActiveNetworkInfo(if (online) wifi else null)
        }
    }
}
