package com.zoho.livechat.android

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.StandIn.await
import com.zoho.livechat.android.StandIn.server
import com.zoho.livechat.android.ui.adapters.viewholder.ChatCardInputNameViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.ChatCardInputPasswordViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.EmailInputViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.PhoneInputCardViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.TextMessageViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.UrlInputCardViewHolder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** One test per job of the input cards, each card a bot's message in a chat opened in ChatActivity. */
@RunWith(RobolectricTestRunner::class)
class ChatInputsJobsTest {

    @Before
    fun configure() = StandIn.configure()

    @Test
    fun nameAndPasswordCardsSendWhatIsTyped() {
        val name = openCard<ChatCardInputNameViewHolder>("name", "WidgetInputName", """{"placeholder":"Your name"}""")
        name.holder.sendButton.performClick()
        assertEquals("Please enter your name", name.holder.errorView.text.toString())
        name.holder.nameEditText.setText("  Ann ")
        name.holder.sendButton.performClick()
        name.sent("Ann", "WidgetInputName", "Ann")

        val password = openCard<ChatCardInputPasswordViewHolder>("password", "WidgetInputPassword", "{}")
        password.holder.passwordEditText.setText("s3cret")
        password.holder.visibilityLayout.performClick()
        assertEquals(null, password.holder.passwordEditText.transformationMethod)
        password.holder.passwordButton.performClick()
        password.sent("********", "WidgetInputName", "s3cret")
    }

    @Test
    fun emailPhoneAndUrlCardsCheckWhatIsTyped() {
        val email = openCard<EmailInputViewHolder>("email", "WidgetInputEmail", """{"error":["That is no e-mail address"]}""")
        email.holder.emailEditText.setText("ann@")
        email.holder.sendButton.performClick()
        assertEquals("That is no e-mail address", email.holder.errorView.text.toString())
        email.holder.emailEditText.setText("ann@example.com")
        email.holder.sendButton.performClick()
        email.sent("ann@example.com", "WidgetInputEmail", "ann@example.com")

        val phone = openCard<PhoneInputCardViewHolder>("phone", "WidgetInputTelephone", "{}")
        phone.holder.ccodeParent.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<android.widget.EditText>(IdRes.siq_chat_card_input_phone_countries_search)!!.setText("India")
        val countries = dialog.findViewById<RecyclerView>(IdRes.siq_chat_card_input_phone_countries)!!
        countries.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        countries.layout(0, 0, 1080, 2000)
        val rows = (0 until countries.adapter!!.itemCount).map { countries.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("British Indian Ocean Territory (+246)", "India (+91)"), rows.map { it.findViewById<android.widget.TextView>(IdRes.siq_countries_name)!!.text.toString() })
        rows[1].performClick()
        phone.holder.phoneEditText.setText("12345")
        phone.holder.sendButton.performClick()
        assertEquals("Please enter a valid phone number", phone.holder.errorView.text.toString())
        phone.holder.phoneEditText.setText("9876543210")
        phone.holder.sendButton.performClick()
        phone.sent("+91 9876543210", "WidgetInputTelephone", "+91 9876543210")

        val url = openCard<UrlInputCardViewHolder>("url", "WidgetInputUrl", "{}")
        url.holder.urlEditText.setText("not a url")
        url.holder.sendButton.performClick()
        assertEquals(View.VISIBLE, url.holder.errorView.visibility)
        assertEquals("Please enter a valid URL", url.holder.errorView.text.toString())
        url.holder.urlEditText.setText("https://example.com/order")
        url.holder.sendButton.performClick()
        url.sent("https://example.com/order", "WidgetInputEmail", "https://example.com/order")
    }

    /** A card the bot sent, shown in its own chat. */
    class Card<H>(val screen: ChatScreen, val conversationId: String, val holder: H) {
        /** The answer reached the server with its type and value, and shows in the chat as the visitor's text. */
        fun sent(text: String, type: String, value: String) {
            shadowOf(Looper.getMainLooper()).idle()
            await { server.conversations[conversationId]!!.any { it.optString("value") == value } }
            val answer = server.conversations[conversationId]!!.last()
            assertEquals(listOf(text, type, "visitor-1"), listOf(answer.optString("text"), answer.optString("type"), answer.optString("sender")))
            await { screen.adapter.getMessages().size == 2 && screen.adapter.getMessages()[0].status == com.zoho.livechat.android.modules.messages.domain.entities.Message.Status.Sent }
            val rows = screen.rows(2)
            assertEquals(text, screen.text(rows[0] as TextMessageViewHolder))
        }
    }

    companion object {
        /** Opens a chat whose last message is the bot's card of that type, and returns the card's row. */
        inline fun <reified H> openCard(name: String, type: String, inputCard: String, chat: String = "chat-$name"): Card<H> {
            val conversationId = "conv-$name"
            server.conversations.remove(conversationId)
            server.openConversation(conversationId)
            ChatScreen.saveChat(chat, conversationId)
            server.addMessage(conversationId, "bot-1", "Zia", "Your $name, please", null)
                .put("type", type).put("meta", JSONObject().put("input_card", JSONObject(inputCard)))
            val screen = ChatScreen.open(chat)
            return Card(screen, conversationId, screen.rows(1)[0] as H)
        }
    }
}
