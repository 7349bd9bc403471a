/*
 * Checks the rules behind the chat screen's jobs: resending a failed message, ignoring blank
 * input, use cases that fail before the network, deletion on both sides, broadcasts the screen
 * must ignore, banner formatting, the chat end timer and translation consent. Setup matches
 * ChatScreenJobsTest: a fresh configuration, no send gate, and an empty conv-1 on a saved chat-1.
 * Screen tests go through ChatScreen, while the use-case tests call the use cases directly under
 * runBlocking against the same repository singleton the screen uses.
 */
package com.zoho.livechat.android

import android.graphics.Typeface
import android.os.Looper
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.zoho.livechat.android.StandIn.await
import com.zoho.livechat.android.StandIn.server
import com.zoho.livechat.android.config.ChatConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.result.ApiResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.usecases.DeleteMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.SendMessageUseCase
import com.zoho.livechat.android.provider.MobilistenInitProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The rules and error paths the chat screen's jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class ChatScreenRulesTest {

    private lateinit var chat: SalesIQChat
    private val repository get() = MessagesRepository.getInstance(MobilistenInitProvider.application())

    @Before
    fun openConversation() {
        StandIn.configure()
        server.sendGate?.countDown()
        server.sendGate = null
        chat = ChatScreen.saveChat("chat-1", "conv-1")
        server.conversations.remove("conv-1")
        server.openConversation("conv-1")
    }

    @Test
    fun aFailedMessageIsSentAgainFromItsIcon() {
        // With conv-1 gone, the first send fails.
        server.conversations.remove("conv-1")
        val screen = ChatScreen.open()
        screen.send("Hello?")
        await { screen.status(screen.rows(1)[0]) == ChatScreen.FAILED }

        // Reopening leaves conv-1 empty, so the resend is its only message.
        server.openConversation("conv-1")
        screen.rows(1)[0].itemView.findViewById<View>(IdRes.siq_message_status_failed)!!.performClick()
        await { screen.status(screen.rows(1)[0]) == ChatScreen.SENT }
        // single() shows that the failed attempt left nothing behind and the resend went once.
        assertEquals("Hello?", server.conversations["conv-1"]!!.single().getString("text"))
    }

    @Test
    fun emptyTextIsNotSent() {
        val screen = ChatScreen.open()
        // Only spaces; half a second later, neither the adapter nor `server` holds a message.
        screen.send("   ")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(screen.adapter.getMessages().isEmpty())
        assertTrue(server.conversations["conv-1"]!!.isEmpty())
    }

    @Test
    fun aSendWithoutAConversationFailsBeforeTheServer() = runBlocking {
        // The conversation id, the first argument, is null; the call fails and stores nothing for
        // chat-1.
        val result = SendMessageUseCase(repository).execute(
            null, "chat-1", "visitor-1", "m-1", null, "Hi", Message.MessageType.Text, null, null, null, null, false, false
        )
        assertFalse(result.isSuccess)
        assertTrue(repository.messagesNow("chat-1").isEmpty())
    }

    @Test
    fun deletingAMessageRemovesItOnTheServerAndHere() = runBlocking {
        val sent = server.addMessage("conv-1", "op-1", "Ann", "Hello", null).getString("id")
        // Loads conv-1 into the repository under chat-1, so the local delete has a message to
        // remove.
        repository.fetchMessages("conv-1", "chat-1", null, null)
        val delete = DeleteMessageUseCase(repository)

        assertTrue(delete.deleteFromRemote("conv-1", sent).isSuccess)
        assertTrue(server.conversations["conv-1"]!!.isEmpty())
        assertTrue(repository.messagesNow("chat-1").isEmpty())

        // An unknown id gives an ApiResult.Error that carries the server's code.
        val failed = delete.deleteFromRemote("conv-1", "m-unknown") as ApiResult.Error
        assertEquals(1006, failed.code)
    }

    @Test
    fun broadcastsForAClosedChatOrAnotherChatChangeNothing() {
        val screen = ChatScreen.open()
        screen.broadcast("ontyping", "chid" to "r-other", "typing" to true)
        // Waits for the screen to finish setting up, so a null subtitle is not just an unfinished
        // start.
        await { screen.fragment.chatAdapter != null }
        assertNull(screen.fragment.toolbar!!.subtitle)

        // At status 4, closeui leaves the screen open, unlike the status 2 case in
        // closeUiFinishesTheScreen.
        chat.status = 4
        screen.broadcast("closeui")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(screen.activity.isFinishing)
    }

    @Test
    fun theConnectedToBannerBoldsTheParsedName() {
        val screen = ChatScreen.open()
        // The attender name arrives in asterisk markup; the banner drops the asterisks and bolds
        // the name.
        screen.broadcast("refreshchat", "chid" to "chat-1", "show_connected_to_banner" to true, "attender_name" to "*Ann*")

        val banner = screen.fragment.chatViewHolder.connectedToBannerText
        await { banner.text.toString() == "You are now connected to Ann" }
        val text = banner.text as Spanned
        val bold = text.getSpans(0, text.length, StyleSpan::class.java).filter { it.style == Typeface.BOLD }
        // "You are now connected to " is 25 characters long, so the bold span runs from 25 to the
        // end: 25 to 28 for "Ann".
        assertEquals(setOf(25 to text.length), bold.map { text.getSpanStart(it) to text.getSpanEnd(it) }.toSet())
    }

    @Test
    fun theChatTimerEndsTheChat() {
        val screen = ChatScreen.open()
        // The timer started a second ago with a length of 60; broadcast sends both values as
        // strings.
        screen.broadcast("chattimerstart", "endtimerstart" to System.currentTimeMillis() - 1000, "endtimertime" to 60, "chid" to "chat-1")
        val holder = screen.fragment.chatViewHolder
        await { holder.timerLayout.visibility == View.VISIBLE && holder.timerClockText.text.startsWith("00:") }

        // endchattimer names the chat with chat_id rather than chid.
        screen.broadcast("endchattimer", "chat_id" to "chat-1")
        await { chat.status == 4 && holder.timerLayout.visibility == View.GONE }
        await { holder.bottomLayout.visibility == View.GONE }
    }

    @Test
    fun translationConsentIsSentAsTheVisitorAnswers() {
        // With this setting, an istranslated refreshchat asks the visitor for consent in a dialog.
        ChatConfig.getPreferences().edit().putInt("translate_consent_config", 2).commit()
        val screen = ChatScreen.open()

        screen.broadcast("refreshchat", "chid" to "chat-1", "istranslated" to true, "lang" to "fr")
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.positive_button)!!.performClick()
        await { server.translateConsents.any { it == mapOf("visitorid" to "visitor-1", "lang" to "fr", "consent" to "true") } }

        // Kept so the wait below needs a new dialog, not the accepted one still counted as latest.
        val accepted = ShadowDialog.getLatestDialog()
        screen.broadcast("refreshchat", "chid" to "chat-1", "istranslated" to true, "lang" to "de")
        await { ShadowDialog.getLatestDialog() !== accepted && ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.negative_button)!!.performClick()
        await { server.translateConsents.any { it["lang"] == "de" && it["consent"] == "false" } }
    }
}
