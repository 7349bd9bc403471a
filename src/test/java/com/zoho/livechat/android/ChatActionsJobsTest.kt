package com.zoho.livechat.android

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.StandIn.await
import com.zoho.livechat.android.StandIn.server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** One test per job of the chat screen's actions, from ChatActivity against the stand-in chat server. */
@RunWith(RobolectricTestRunner::class)
class ChatActionsJobsTest {

    @Before
    fun openConversation() {
        StandIn.configure()
        ChatScreen.saveChat("chat-1", "conv-1")
        server.conversations.remove("conv-1")
        server.openConversation("conv-1")
    }

    @Test
    fun theOperationsSheetRepliesEditsAndDeletes() {
        val hi = server.addMessage("conv-1", "visitor-1", null, "Hi", null).getString("id")
        val screen = ChatScreen.open()
        assertEquals(listOf("Reply", "Edit", "Copy", "Delete"), screen.operations(1, 0).map { it.title })

        screen.operations(1, 0).single { it.title == "Reply" }.view.performClick()
        assertEquals(View.VISIBLE, screen.fragment.chatViewHolder.editReplyLayout.visibility)
        screen.send("Yes")
        await { server.conversations["conv-1"]!!.any { it.optString("text") == "Yes" && it.optString("reply_to") == hi } }

        screen.operations(2, 1).single { it.title == "Edit" }.view.performClick()
        assertEquals("Hi", screen.fragment.chatViewHolder.msgInput.text.toString())
        screen.send("Hi all")
        await { screen.text(screen.rows(2)[1]) == "Hi all" }
        assertEquals("Hi all", server.conversations["conv-1"]!!.first { it.getString("id") == hi }.getString("text"))

        screen.operations(2, 1).single { it.title == "Delete" }.view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals("Delete message?", confirm.findViewById<TextView>(R.id.title)!!.text.toString())
        confirm.findViewById<View>(R.id.positive_button)!!.performClick()
        screen.rows(1)
        assertFalse(server.conversations["conv-1"]!!.any { it.getString("id") == hi })
    }
}

/** A row of the operations sheet: its title and its view. */
class Operation(val title: String, val view: View)

/** Presses the message of that row (of count) long, and gives the rows of the operations sheet that shows. */
fun ChatScreen.operations(count: Int, row: Int): List<Operation> {
    rows(count)[row].itemView.findViewById<View>(IdRes.siq_message_parent)!!.performLongClick()
    var sheet: DialogFragment? = null
    await { sheet = fragment.childFragmentManager.findFragmentByTag("message_operations") as DialogFragment?; sheet?.dialog?.isShowing == true }
    val list = sheet!!.dialog!!.findViewById<RecyclerView>(R.id.recycler_view)!!
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
    list.layout(0, 0, 1080, 2000)
    shadowOf(Looper.getMainLooper()).idle()
    return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        .map { Operation(it.findViewById<TextView>(R.id.title)!!.text.toString(), it) }
}
