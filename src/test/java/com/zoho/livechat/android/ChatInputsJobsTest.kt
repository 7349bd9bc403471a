/*
 * Runs each chat input card end to end. openCard puts a conversation on `server` whose only
 * message is a bot card of the given type, with its input_card and an optional display_card in
 * meta, then opens that chat and wraps the bound row in a Card. Each test types into or taps the
 * holder's views. Card.sent then idles the main looper, waits until `server` holds the answer,
 * checks its text, type and sender, and checks that the chat shows the answer as its newest row.
 * Lists inside dialogs and fragments are read through rows, which lays them out at a fixed size
 * first.
 */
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
import com.zoho.livechat.android.ui.adapters.viewholder.InputDropdownViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.TimeSlotViewHolder
import com.zoho.livechat.android.ui.fragments.TimeSlotFragment
import com.zoho.livechat.android.ui.fragments.TimeZonePickerFragment
import org.robolectric.fakes.RoboMenuItem
import java.time.Duration
import com.zoho.livechat.android.ui.adapters.viewholder.PhrasesCardViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.SliderCardViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.WidgetOptionViewHolder
import android.view.ViewGroup
import org.json.JSONArray
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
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

    /**
     * Runs before every test, so each test starts from what StandIn.configure sets up.
     */
    @Before
    fun configure() = StandIn.configure()

    @Test
    fun nameAndPasswordCardsSendWhatIsTyped() {
        // The input_card has no "error" list, so the empty-name message checked below is the
        // card's own default text.
        val name = openCard<ChatCardInputNameViewHolder>("name", "WidgetInputName", """{"placeholder":"Your name"}""")
        // Tapping send with the field empty shows the error.
        name.holder.sendButton.performClick()
        assertEquals("Please enter your name", name.holder.errorView.text.toString())
        // The surrounding spaces are trimmed, so both the chat text and the sent value are the
        // bare name.
        name.holder.nameEditText.setText("  Ann ")
        name.holder.sendButton.performClick()
        name.sent("Ann", "WidgetInputName", "Ann")

        // The password card needs only an empty input_card.
        val password = openCard<ChatCardInputPasswordViewHolder>("password", "WidgetInputPassword", "{}")
        password.holder.passwordEditText.setText("s3cret")
        // The visibility toggle clears the transformation method, so the field shows the password
        // in plain characters.
        password.holder.visibilityLayout.performClick()
        assertEquals(null, password.holder.passwordEditText.transformationMethod)
        password.holder.passwordButton.performClick()
        // The chat shows eight asterisks for a six-character password, so the mask length does not
        // follow the input, while the server gets the typed password unchanged.
        password.sent("********", "WidgetInputPassword", "s3cret")
    }

    @Test
    fun emailPhoneAndUrlCardsCheckWhatIsTyped() {
        // The first string of the input_card's "error" list becomes the message shown for an
        // invalid address.
        val email = openCard<EmailInputViewHolder>("email", "WidgetInputEmail", """{"error":["That is no e-mail address"]}""")
        email.holder.emailEditText.setText("ann@")
        email.holder.sendButton.performClick()
        assertEquals("That is no e-mail address", email.holder.errorView.text.toString())
        email.holder.emailEditText.setText("ann@example.com")
        email.holder.sendButton.performClick()
        email.sent("ann@example.com", "WidgetInputEmail", "ann@example.com")

        val phone = openCard<PhoneInputCardViewHolder>("phone", "WidgetInputTelephone", "{}")
        // Tapping the dial-code area opens an AlertDialog with a search field over a list of
        // countries.
        phone.holder.ccodeParent.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<android.widget.EditText>(IdRes.siq_chat_card_input_phone_countries_search)!!.setText("India")
        val countries = dialog.findViewById<RecyclerView>(IdRes.siq_chat_card_input_phone_countries)!!
        // Measuring and laying out at exactly 1080 by 2000 px makes the RecyclerView bind its
        // rows; without this, findViewHolderForAdapterPosition returns null.
        countries.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        countries.layout(0, 0, 1080, 2000)
        val rows = (0 until countries.adapter!!.itemCount).map { countries.findViewHolderForAdapterPosition(it)!!.itemView }
        // The search "India" leaves two countries in this order, and each row shows the name with
        // its dial code.
        assertEquals(listOf("British Indian Ocean Territory (+246)", "India (+91)"), rows.map { it.findViewById<android.widget.TextView>(IdRes.siq_countries_name)!!.text.toString() })
        // Picking the second row sets +91 as the dial code for the number typed next.
        rows[1].performClick()
        phone.holder.phoneEditText.setText("12345")
        phone.holder.sendButton.performClick()
        // Five digits fail the phone check, while the ten digits typed below pass it.
        assertEquals("Please enter a valid phone number", phone.holder.errorView.text.toString())
        phone.holder.phoneEditText.setText("9876543210")
        phone.holder.sendButton.performClick()
        // The sent text and value join the dial code and the number with one space.
        phone.sent("+91 9876543210", "WidgetInputTelephone", "+91 9876543210")

        val url = openCard<UrlInputCardViewHolder>("url", "WidgetInputUrl", "{}")
        url.holder.urlEditText.setText("not a url")
        url.holder.sendButton.performClick()
        // The input_card has no "error" list, so an invalid URL makes the error view visible with
        // the default message.
        assertEquals(View.VISIBLE, url.holder.errorView.visibility)
        assertEquals("Please enter a valid URL", url.holder.errorView.text.toString())
        url.holder.urlEditText.setText("https://example.com/order")
        url.holder.sendButton.performClick()
        url.sent("https://example.com/order", "WidgetInputUrl", "https://example.com/order")
    }

    @Test
    fun sliderCardsLabelTheThumbsAndSendTheirValues() {
        // Slider positions are indexes into "values". default_value "2" is index 1, so the thumb
        // starts there and its label reads "2".
        val slider = openCard<SliderCardViewHolder>("slider", "WidgetSlider", """{"values":["1","2","5","10"],"default_value":"2"}""")
        assertEquals("2", slider.holder.sliderIndicatorText.text.toString())
        // Moving the thumb to 3f selects values[3], so the label becomes "10", which is both the
        // chat text and the sent value.
        slider.holder.slider.value = 3f
        assertEquals("10", slider.holder.sliderIndicatorText.text.toString())
        slider.holder.cardButton.performClick()
        slider.sent("10", "WidgetSlider", "10")

        // With no default, the range thumbs start on indexes 0 and 1, labelled "100 - 200".
        val range = openCard<SliderCardViewHolder>("range", "WidgetRangeSlider", """{"values":["100","200","500","1000"]}""")
        assertEquals("100 - 200", range.holder.sliderIndicatorText.text.toString())
        range.holder.rangeSlider.values = listOf(1f, 3f)
        // Thumbs at 1f and 3f pick values[1] and values[3], and the upper value is grouped with a
        // comma as "1,000".
        assertEquals("200 - 1,000", range.holder.sliderIndicatorText.text.toString())
        range.holder.cardButton.performClick()
        // The chat text is the label, but the sent value is a JSON array of the two thumb
        // positions as strings, not of the values.
        range.sent("200 - 1,000", "WidgetRangeSlider", """["1","3"]""")
    }

    @Test
    fun optionAndPhraseChipsSendTheChoice() {
        // Plain string options become chips in order, and tapping the chip at index 1 sends its
        // text without any submit button.
        val single = openCard<WidgetOptionViewHolder>("single", "WidgetSingleSelection", """{"options":["Yes","No"]}""")
        single.chip(single.holder.optionsLayout, 1).performClick()
        single.sent("No", "WidgetSingleSelection", "No")

        val multiple = openCard<WidgetOptionViewHolder>(
            "multiple", "WidgetMultiSelect",
            """{"options":[{"id":"r","text":"Red"},{"id":"b","text":"Blue"},{"id":"g","text":"Green"}],"minimum_selection":2,"maximum_selection":2}"""
        )
        // With minimum and maximum both 2, submitting after one pick shows a toast.
        multiple.chip(multiple.holder.optionsLayout, 0).performClick()
        multiple.holder.buttonLayout.performClick()
        assertEquals("Please pick at least 2", ShadowToast.getTextOfLatestToast())
        multiple.chip(multiple.holder.optionsLayout, 1).performClick()
        // A third pick past maximum_selection is refused with a toast, so the picks stay Red and
        // Blue.
        multiple.chip(multiple.holder.optionsLayout, 2).performClick()
        assertEquals("You have picked as many as you can", ShadowToast.getTextOfLatestToast())
        multiple.holder.buttonLayout.performClick()
        // Passing null skips the value match because the value is JSON. It is checked below as an
        // array of each picked option's id and text, in the order tapped.
        multiple.sent("Red, Blue", "WidgetMultiSelect", null)
        val picked = JSONArray(server.conversations["conv-multiple"]!!.last().getString("value"))
        assertEquals(listOf("r" to "Red", "b" to "Blue"), (0 until picked.length()).map { picked.getJSONObject(it).run { getString("id") to getString("text") } })

        // A display_card of type WidgetVideo with link_info puts a thumbnail on the option card.
        val video = openCard<WidgetOptionViewHolder>(
            "video", "WidgetSingleSelection", """{"options":["Watched"]}""",
            """{"type":"WidgetVideo","link_info":{"url":"https://video.example/v1","thumbnail_url":"https://video.example/v1.png"}}"""
        )
        assertEquals(View.VISIBLE, video.holder.imageMiddleView.visibility)
        video.holder.imageActionView.performClick()
        // Tapping the thumbnail's action view starts an activity whose data is the link's url.
        assertEquals("https://video.example/v1", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)

        // Phrases come from the display_card, each as a suggestion view in the flow layout, and
        // tapping the second one sends its text. The answer carries the type WidgetInputDropdown,
        // not WidgetPhrases.
        val phrases = openCard<PhrasesCardViewHolder>("phrases", "WidgetPhrases", "{}", """{"phrases":[{"text":"Pricing"},{"text":"Support"}]}""")
        phrases.holder.phrasesFlowLayout.getChildAt(1).findViewById<View>(R.id.siq_suggestion_view)!!.performClick()
        phrases.sent("Support", "WidgetInputDropdown", "Support")
    }

    @Test
    fun dropdownCardPicksFromItsDialog() {
        // A multiple-choice dropdown that needs two to three picks, with Banana preselected.
        val card = openCard<InputDropdownViewHolder>(
            "dropdown", "WidgetInputDropdown",
            """{"placeholder":"Fruits","multiple":true,"minimum_selection":2,"maximum_selection":3,"options":[{"value":"a","label":"Apple"},{"value":"g","label":"Grape"},{"value":"b","label":"Banana","selected":true}]}"""
        )
        // Tapping the dropdown opens an AlertDialog holding the picks as chips, a search field and
        // the option list.
        card.holder.dropdownParent.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val chips = dialog.findViewById<ViewGroup>(R.id.siq_dropdown_flowlayout)!!
        val options = dialog.findViewById<RecyclerView>(R.id.siq_dialog_dropdown_recyclerview)!!
        assertEquals(3, rows(options).size)
        // The option marked "selected" starts as the only chip, while the list still shows all
        // three options.
        assertEquals(listOf("Banana"), chipLabels(chips))

        // The search keeps labels containing "ap" in either letter case, so Apple and Grape
        // remain, in their original order.
        dialog.findViewById<android.widget.EditText>(R.id.siq_dialog_dropdown_searchview)!!.setText("ap")
        assertEquals(listOf("Apple", "Grape"), rows(options).map { it.findViewById<android.widget.TextView>(R.id.siq_dropdown_label_name)!!.text.toString() })
        // Tapping a row adds its chip after the existing ones.
        rows(options)[0].performClick()
        assertEquals(listOf("Banana", "Apple"), chipLabels(chips))
        // The close icon on chip 0 removes that pick.
        chips.getChildAt(0).findViewById<View>(R.id.siq_dropdown_chipview_icon)!!.performClick()
        assertEquals(listOf("Apple"), chipLabels(chips))
        dialog.findViewById<View>(R.id.siq_dialog_dropdown_submit)!!.performClick()
        // One pick is below minimum_selection 2, so submit shows a toast and the dialog stays open
        // for more picks.
        assertEquals("Please pick at least 2", ShadowToast.getTextOfLatestToast())
        // Row 1 of the still-filtered list is Grape, which makes the two picks that submit
        // accepts.
        rows(options)[1].performClick()
        dialog.findViewById<View>(R.id.siq_dialog_dropdown_submit)!!.performClick()
        // The chat text joins the labels in pick order, and the value below holds the picked
        // options' "value" fields.
        card.sent("Apple, Grape", "WidgetInputDropdown", null)
        val picked = JSONArray(server.conversations["conv-dropdown"]!!.last().getString("value"))
        assertEquals(listOf("a", "g"), (0 until picked.length()).map { picked.getJSONObject(it).getString("value") })
    }

    @Test
    fun timeSlotCardSendsThePickedSlotAndTimeZone() {
        // time_zone true adds a zone picker to the slot screen, and time_slots maps each date to
        // its slots.
        val card = openCard<TimeSlotViewHolder>(
            "slots", "WidgetDateTimeslots",
            """{"label":"Book a call","type":"WidgetDateTimeslots","time_zone":true,"time_slots":{"16/12/2026":["9:30am","11:00am"],"17/12/2026":["2:00pm"]}}"""
        )
        // The card's button shows the input_card's label.
        assertEquals("Book a call", card.holder.buttonText.text.toString())
        card.holder.slotButton.performClick()
        // Idling 300 ms of looper time lets the TimeSlotFragment be added before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val slots = card.screen.activity.supportFragmentManager.fragments.filterIsInstance<TimeSlotFragment>().single()
        // The chat's title goes on its own toolbar, under the slot screen that keeps its own bar's title
        card.screen.broadcast("setTitle")
        assertEquals("Zia", card.screen.fragment.toolbar!!.title)
        assertEquals("Book a call", card.screen.activity.supportActionBar!!.title)
        // Date rows follow the key order of time_slots.
        val dates = rows(slots.timeSlotList)
        assertEquals(listOf("16/12/2026", "17/12/2026"), dates.map { it.findViewById<android.widget.TextView>(IdRes.siq_timeslot_date)!!.text.toString() })
        // Picks the second slot of the first date.
        dates[0].findViewById<ViewGroup>(IdRes.siq_timeslot_slots)!!.getChildAt(1).performClick()

        slots.timezoneParent.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = card.screen.activity.supportFragmentManager.fragments.filterIsInstance<TimeZonePickerFragment>().single()
        // Filters the picker through its query listener directly, then taps the first match.
        picker.onQueryTextChange("Kolkata")
        rows(picker.timezoneList)[0].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The chosen zone shows as its GMT offset followed by its display name.
        assertEquals("GMT+05:30 India Standard Time", slots.timezoneText.text.toString())

        // Submitting goes through the menu's submit item, handed to the fragment directly.
        slots.onOptionsItemSelected(RoboMenuItem(IdRes.siq_submit))
        // The chat text joins date and slot with AM/PM in capitals and adds the zone id. The value
        // keeps the slot as given and the zone as its GMT offset.
        card.sent("16/12/2026 11:00AM, Asia/Kolkata", "WidgetDateTimeslots", null)
        val value = JSONObject(server.conversations["conv-slots"]!!.last().getString("value"))
        assertEquals(listOf("16/12/2026 11:00am", "GMT+05:30"), listOf(value.getString("slot"), value.getString("tz")))

        // Closed, the screens leave the chat's toolbar as the bar, whose title follows a new writer
        await { card.screen.fragment.chatViewModel.isInitialTranscriptCallCompleted }
        // Waiting for the initial transcript call first means this message arrives after the chat
        // has loaded.
        server.addMessage("conv-slots", "op-2", "Bob", "Booked", null)
        // After the "networkstatus" broadcast, the action bar title changes to the new message's
        // sender.
        card.screen.broadcast("networkstatus")
        await { card.screen.activity.supportActionBar!!.title == "Bob" }
    }

    @Test
    fun urlCardSendsAUrlTypedWithSpacesAround() {
        val url = openCard<UrlInputCardViewHolder>("spaced", "WidgetInputUrl", "{}")
        // Spaces around the URL are trimmed before it is checked and sent, so no error shows.
        url.holder.urlEditText.setText(" https://example.com/order ")
        url.holder.sendButton.performClick()
        assertEquals(View.GONE, url.holder.errorView.visibility)
        url.sent("https://example.com/order", "WidgetInputUrl", "https://example.com/order")
    }

    /** A card the bot sent, shown in its own chat. */
    class Card<H>(val screen: ChatScreen, val conversationId: String, val holder: H) {
        /** The answer reached the server with its type and value, and shows in the chat as the visitor's text. */
        fun sent(text: String, type: String, value: String?) {
            // Idling the main looper runs the work posted by the tap before `server` is polled.
            shadowOf(Looper.getMainLooper()).idle()
            // Waits for an answer carrying a value. A null value accepts any, for answers whose
            // JSON value the caller checks itself.
            await { server.conversations[conversationId]!!.any { it.has("value") && (value == null || it.optString("value") == value) } }
            val answer = server.conversations[conversationId]!!.last()
            // The newest server message must carry the chat text, the answer type and the
            // visitor's id as sender.
            assertEquals(listOf(text, type, "visitor-1"), listOf(answer.optString("text"), answer.optString("type"), answer.optString("sender")))
            // The chat must hold exactly two messages, the card and the answer, with the answer
            // newest at index 0 and marked Sent.
            await { screen.adapter.getMessages().size == 2 && screen.adapter.getMessages()[0].status == com.zoho.livechat.android.modules.messages.domain.entities.Message.Status.Sent }
            val rows = screen.rows(2)
            // Row 0 is the answer, bound as a text message showing the same text.
            assertEquals(text, screen.text(rows[0] as TextMessageViewHolder))
        }

        /** The option chip at that index: its tappable view. */
        fun chip(options: ViewGroup, index: Int): View = ((options.getChildAt(index) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0)
    }

    /**
     * ChatInputsRulesTest imports these helpers.
     */
    companion object {
        /**
         * Reads each chip's label in child order, which is the order the picks were made.
         */
        fun chipLabels(chips: ViewGroup) = (0 until chips.childCount).map { chips.getChildAt(it).findViewById<android.widget.TextView>(R.id.siq_dropdown_chipview_text)!!.text.toString() }

        /** The list's rows, laid out. */
        fun rows(list: RecyclerView): List<View> {
            // An exact 1080 by 2000 px size makes the RecyclerView bind every row that fits, and
            // only bound rows have a view holder to return.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 2000)
            // The !! fails the test if a row lies beyond the laid-out height.
            return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        }

        /** Opens a chat whose last message is the bot's card of that type, and returns the card's row. */
        inline fun <reified H> openCard(name: String, type: String, inputCard: String, displayCard: String? = null, chat: String = "chat-$name"): Card<H> {
            // Each name gets its own conversation id, and by default a chat id named after it as
            // well.
            val conversationId = "conv-$name"
            // Removing the id first leaves no messages from an earlier use of the same name.
            server.conversations.remove(conversationId)
            server.openConversation(conversationId)
            ChatScreen.saveChat(chat, conversationId)
            // The bot message carries the card type and a meta object with input_card.
            // display_card is added only when given, because putOpt skips a null.
            server.addMessage(conversationId, "bot-1", "Zia", "Your $name, please", null)
                .put("type", type).put("meta", JSONObject().put("input_card", JSONObject(inputCard)).putOpt("display_card", displayCard?.let { JSONObject(it) }))
            val screen = ChatScreen.open(chat)
            // The card is the only message, so it is row 0. The reified cast fails here if the row
            // has another holder type.
            return Card(screen, conversationId, screen.rows(1)[0] as H)
        }
    }
}
