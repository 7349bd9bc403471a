/*
 * Checks the conditions around the input cards, reusing openCard, rows and chipLabels from
 * ChatInputsJobsTest. It covers when a card offers its input at all, what a rebind keeps or
 * replaces, preset and default values, and the side branches of the dropdown and time slot
 * pickers. Most tests open a card, act on its holder, rebind through notifyDataSetChanged or
 * bindMessage, and read the row again. Answers are checked through Card.sent against `server`.
 */
package com.zoho.livechat.android

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.ChatInputsJobsTest.Companion.chipLabels
import com.zoho.livechat.android.ChatInputsJobsTest.Companion.openCard
import com.zoho.livechat.android.ChatInputsJobsTest.Companion.rows
import com.zoho.livechat.android.StandIn.server
import com.zoho.livechat.android.ui.adapters.viewholder.ChatCardInputNameViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.EmailInputViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.InputDropdownViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.PhoneInputCardViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.SliderCardViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.TimeSlotViewHolder
import com.zoho.livechat.android.ui.fragments.TimeSlotFragment
import com.zoho.livechat.android.utils.CountryUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** The rules the input cards rest on: where they take an answer, drafts and preset values, the pickers' branches. */
@RunWith(RobolectricTestRunner::class)
class ChatInputsRulesTest {

    @Before
    fun configure() = StandIn.configure()

    @Test
    fun aCardTakesAnAnswerOnlyAsTheLastMessageOfAnOpenChat() {
        // Builds the chat by hand rather than through openCard, so that a second message can
        // follow the card.
        server.conversations.remove("conv-answered")
        server.openConversation("conv-answered")
        ChatScreen.saveChat("chat-answered", "conv-answered")
        server.addMessage("conv-answered", "bot-1", "Zia", "Your name, please", null)
            .put("type", "WidgetInputName").put("meta", JSONObject().put("input_card", JSONObject()))
        // A later bot message means the card is no longer the last message.
        server.addMessage("conv-answered", "bot-1", "Zia", "Thanks", null)
        val screen = ChatScreen.open("chat-answered")
        // Rows list the newest first, so index 1 is the card, and its input area is hidden.
        assertEquals(View.GONE, (screen.rows(2)[1] as ChatCardInputNameViewHolder).nameParent.visibility)

        val closed = openCard<ChatCardInputNameViewHolder>("closed", "WidgetInputName", "{}")
        assertEquals(View.VISIBLE, closed.holder.nameParent.visibility)
        // Setting the chat's status to 4 and rebinding hides the input of a card that is still the
        // last message.
        closed.screen.fragment.currentChat!!.status = 4
        closed.screen.adapter.notifyDataSetChanged()
        assertEquals(View.GONE, (closed.screen.rows(1)[0] as ChatCardInputNameViewHolder).nameParent.visibility)
    }

    @Test
    fun typedTextSurvivesARebindAndPresetValuesSendUntyped() {
        val email = openCard<EmailInputViewHolder>("draft", "WidgetInputEmail", "{}")
        email.holder.emailEditText.setText("ann@exa")
        // notifyDataSetChanged rebinds the row, possibly to another holder, so the row is looked
        // up again.
        email.screen.adapter.notifyDataSetChanged()
        val rebound = email.screen.rows(1)[0] as EmailInputViewHolder
        assertEquals("ann@exa", rebound.emailEditText.text.toString())
        // The kept draft is checked again on rebind. With no "error" list in the input_card, it
        // shows the card's default message.
        assertEquals("Please enter a valid e-mail address", rebound.errorView.text.toString())

        // A preset value with its country_code is split into the dial code and the rest of the
        // number.
        val phone = openCard<PhoneInputCardViewHolder>("preset", "WidgetInputTelephone", """{"value":"+919876543210","country_code":"+91"}""")
        assertEquals(listOf("+91", "9876543210"), listOf(phone.holder.ccodeText.text.toString(), phone.holder.phoneEditText.text.toString()))
        // Send works without typing, taking the preset number.
        phone.holder.sendButton.performClick()
        phone.sent("+91 9876543210", "WidgetInputTelephone", "+91 9876543210")

        // Looking up a lower-case country code gives its dial code, and an empty code gives null.
        assertEquals(listOf("+91", null), listOf(CountryUtils.getDialCodeForCountry("in"), CountryUtils.getDialCodeForCountry("")))
        // Search also matches by dial code, and "United Kingdom" is the only match starting with
        // "United".
        assertEquals(listOf("United Kingdom (+44)"), CountryUtils.searchCountries("+44").map { "${it.name} (${it.dialCode})" }.filter { it.startsWith("United") })
    }

    @Test
    fun aSingleChoiceDropdownKeepsOnePick() {
        // Without "multiple", the dropdown keeps a single pick.
        val card = openCard<InputDropdownViewHolder>(
            "single", "WidgetInputDropdown",
            """{"options":[{"value":"a","label":"Apple"},{"value":"b","label":"Banana","selected":true}]}"""
        )
        card.holder.dropdownParent.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val options = dialog.findViewById<RecyclerView>(R.id.siq_dialog_dropdown_recyclerview)!!
        // Ticking Apple's checkbox replaces the preselected Banana rather than adding to it.
        rows(options)[0].findViewById<View>(R.id.siq_dropdown_checkbox)!!.performClick()
        // Laying the list out again lets the RecyclerView apply the update from the tap before the
        // chips are read.
        rows(options)
        assertEquals(listOf("Apple"), chipLabels(dialog.findViewById<ViewGroup>(R.id.siq_dropdown_flowlayout)!!))
        dialog.findViewById<View>(R.id.siq_dialog_dropdown_submit)!!.performClick()
        card.sent("Apple", "WidgetInputDropdown", null)
    }

    @Test
    fun todaysTimeSlotsSendTheSlotAlone() {
        // WidgetTimeslots takes a flat list of slots, with no dates and no time_zone.
        val card = openCard<TimeSlotViewHolder>("today", "WidgetTimeslots", """{"type":"WidgetTimeslots","time_slots":["9:30am","4:00pm"]}""")
        // The input_card has no label, so the button shows the default text.
        assertEquals("Pick a time slot", card.holder.buttonText.text.toString())
        card.holder.slotButton.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val slots = card.screen.activity.supportFragmentManager.fragments.filterIsInstance<TimeSlotFragment>().single()
        // There is no time_zone, so the zone picker is hidden.
        assertEquals(View.GONE, slots.timezoneParent.visibility)
        val today = rows(slots.timeSlotList).single()
        // The single row is dated today, formatted as dd/MM/yyyy in the default locale.
        assertEquals(SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date()), today.findViewById<android.widget.TextView>(IdRes.siq_timeslot_date)!!.text.toString())
        slots.onOptionsItemSelected(RoboMenuItem(IdRes.siq_submit))
        // Submitting with no slot picked sends nothing, so the conversation still holds only the
        // bot's message.
        assertEquals(1, server.conversations["conv-today"]!!.size)
        today.findViewById<ViewGroup>(IdRes.siq_timeslot_slots)!!.getChildAt(0).performClick()
        slots.onOptionsItemSelected(RoboMenuItem(IdRes.siq_submit))
        // The chat text is the slot with AM/PM in capitals, with no date or zone.
        card.sent("9:30AM", "WidgetTimeslots", null)
        val value = JSONObject(server.conversations["conv-today"]!!.last().getString("value"))
        assertEquals("9:30am", value.getString("slot"))
        // The value has no usable "tz": absent and empty both count as none here.
        assertNull(value.optString("tz").ifEmpty { null })
    }

    @Test
    fun aPhoneCardWithoutADialCodeKeepsAndSendsTheDevicesOne() {
        val phone = openCard<PhoneInputCardViewHolder>("nocode", "WidgetInputTelephone", """{"value":"9876543210"}""")
        // Rebinding checks that the dial code chosen at the first bind is kept.
        phone.screen.adapter.notifyDataSetChanged()
        val rebound = phone.screen.rows(1)[0] as PhoneInputCardViewHolder
        // The rebound row shows +1 before the number, the dial code the test name ties to the
        // device.
        assertEquals(listOf("+1", "9876543210"), listOf(rebound.ccodeText.text.toString(), rebound.phoneEditText.text.toString()))
        rebound.sendButton.performClick()
        phone.sent("+1 9876543210", "WidgetInputTelephone", "+1 9876543210")
    }

    @Test
    fun recycledDropdownAndRangeCardsShowTheirNewMessage() {
        val picked = openCard<InputDropdownViewHolder>("picked", "WidgetInputDropdown", """{"options":[{"value":"b","label":"Banana","selected":true}]}""")
        val plain = openCard<InputDropdownViewHolder>("plain", "WidgetInputDropdown", """{"options":[{"value":"a","label":"Apple"}]}""")
        // Binding the first holder to the second chat's message replaces its state with the new
        // card's.
        picked.holder.bindMessage(plain.screen.fragment.currentChat, plain.screen.adapter.getMessages()[0])
        picked.holder.dropdownParent.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The old message's preselection does not carry over once the dialog opens.
        assertEquals(listOf<Any>(), picked.holder.selectedItems)
        val search = dialog.findViewById<android.widget.EditText>(R.id.siq_dialog_dropdown_searchview)!!
        val empty = dialog.findViewById<View>(R.id.siq_dropdown_emptyview_text)!!
        // A search matching no label shows the empty view, and clearing the search hides it again.
        search.setText("zz")
        val shown = empty.visibility
        search.setText("")
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(shown, empty.visibility))

        val range = openCard<SliderCardViewHolder>("range1", "WidgetRangeSlider", """{"values":["100","200","500"]}""")
        val other = openCard<SliderCardViewHolder>("range2", "WidgetRangeSlider", """{"values":["5","10","20"]}""")
        // Rebinds the first range card to the other card's message, which has a different value
        // list.
        range.holder.bindMessage(other.screen.fragment.currentChat, other.screen.adapter.getMessages()[0])
        // The label follows the new message's first two values, not the old ones.
        assertEquals("5 - 10", range.holder.sliderIndicatorText.text.toString())
    }
}
