/*
 * Exercises each action of the chat screen from end to end. A ChatScreen is opened on a saved
 * chat, inputs are driven through its views, and Robolectric shadows answer permissions, activity
 * results and dialogs. The server's state is then read back with await. Every test starts from
 * conversation conv-1, saved as chat-1 and opened again empty; some tests save a further chat of
 * their own. The helpers at the end open a row's operations sheet by long press and pick a file
 * through the attach button, answering the permission prompt and the picker. Rows come newest
 * first: with two messages, row 0 is the later one.
 */
package com.zoho.livechat.android

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spanned
import android.text.style.ClickableSpan
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.webkit.MimeTypeMap
import com.zoho.livechat.android.modules.conversations.ui.ConversationQueueUi
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.zoho.livechat.android.modules.messages.ui.fragments.ZoomableImageLoadListener
import com.zoho.livechat.android.modules.messages.ui.helpers.DragElevationCallback
import com.zoho.livechat.android.ui.customviews.ZoomableImageView
import com.zoho.livechat.android.ui.adapters.viewholder.BaseChatViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.FileAttachmentViewHolder
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import java.io.File
import java.io.OutputStream
import java.nio.file.Files
import java.time.Duration
import java.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.StandIn.await
import com.zoho.livechat.android.StandIn.server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** One test per job of the chat screen's actions, from ChatActivity against the stand-in chat server. */
@RunWith(RobolectricTestRunner::class)
class ChatActionsJobsTest {

    @Before
    fun openConversation() {
        // conv-1 is removed and opened again, so messages left by an earlier test are gone before
        // any new ones are added.
        StandIn.configure()
        ChatScreen.saveChat("chat-1", "conv-1")
        server.conversations.remove("conv-1")
        server.openConversation("conv-1")
    }

    @Test
    fun theOperationsSheetRepliesEditsAndDeletes() {
        // The visitor's own message gets all four operations. Its id is kept so replies, edits and
        // deletion can be checked against it.
        val hi = server.addMessage("conv-1", "visitor-1", null, "Hi", null).getString("id")
        val screen = ChatScreen.open()
        assertEquals(listOf("Reply", "Edit", "Copy", "Delete"), screen.operations(1, 0).map { it.title })

        screen.operations(1, 0).single { it.title == "Reply" }.view.performClick()
        assertEquals(View.VISIBLE, screen.fragment.chatViewHolder.editReplyLayout.visibility)
        // The sent message carries reply_to set to the id of the message replied to.
        screen.send("Yes")
        await { server.conversations["conv-1"]!!.any { it.optString("text") == "Yes" && it.optString("reply_to") == hi } }

        // With two rows, row 1 is the older "Hi". Edit loads its text into the composer, and
        // sending then replaces that same message's text on the screen and on the server instead
        // of adding a new one.
        screen.operations(2, 1).single { it.title == "Edit" }.view.performClick()
        assertEquals("Hi", screen.fragment.chatViewHolder.msgInput.text.toString())
        screen.send("Hi all")
        await { screen.text(screen.rows(2)[1]) == "Hi all" }
        assertEquals("Hi all", server.conversations["conv-1"]!!.first { it.getString("id") == hi }.getString("text"))

        screen.operations(2, 1).single { it.title == "Delete" }.view.performClick()
        // Idling lets the confirmation dialog show. Its positive button removes the message from
        // the server as well.
        shadowOf(Looper.getMainLooper()).idle()
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals("Delete message?", confirm.findViewById<TextView>(R.id.title)!!.text.toString())
        confirm.findViewById<View>(R.id.positive_button)!!.performClick()
        screen.rows(1)
        assertFalse(server.conversations["conv-1"]!!.any { it.getString("id") == hi })
    }

    @Test
    fun closingTheReplyPanelCollapsesItAndClearsTheComposersFocus() {
        server.addMessage("conv-1", "op-1", "Ann", "Hello", null)
        val screen = ChatScreen.open()
        screen.operations(1, 0).single { it.title == "Reply" }.view.performClick()
        val holder = screen.fragment.chatViewHolder
        holder.msgInput.requestFocus()

        // Closing hides the panel, empties the quoted text and takes focus from the composer. A
        // second of looper time lets the close finish before the checks.
        holder.editOrReplyClose.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, holder.editReplyLayout.visibility)
        assertEquals("", holder.editOrReplyMessageSubText.text.toString())
        assertFalse(holder.msgInput.hasFocus())
    }

    @Test
    fun aRowSwipedToTheEndIsRepliedToAndComesBack() {
        server.addMessage("conv-1", "op-1", "Ann", "Hello", null)
        val screen = ChatScreen.open()
        val row = screen.rows(1)[0].itemView
        val recycler = screen.fragment.chatViewHolder.chatMessagesRecyclerView
        // Touches start a quarter of the row's width in, at the row's vertical middle.
        val (x, y) = row.width / 4f to (row.top + row.bottom) / 2f
        // Each step is drawn, as the screen's frames draw the row where it is dragged
        val frame = Canvas(Bitmap.createBitmap(1080, 2000, Bitmap.Config.ARGB_8888))
        // Down, a 40 px move, a jump to 800 px, then release: the row is dragged toward the end
        // and let go.
        listOf(MotionEvent.ACTION_DOWN to x, MotionEvent.ACTION_MOVE to x + 40, MotionEvent.ACTION_MOVE to x + 800, MotionEvent.ACTION_UP to x + 800).forEach { (action, at) ->
            recycler.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at, y, 0))
            recycler.draw(frame)
        }
        // After release the row is animated back. A second of looper time and one more draw let it
        // land at translation 0, while the reply panel opens quoting the row's text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        recycler.draw(frame)

        assertEquals(View.VISIBLE, screen.fragment.chatViewHolder.editReplyLayout.visibility)
        assertEquals("Hello", screen.fragment.chatViewHolder.editOrReplyMessageSubText.text.toString())
        assertEquals(0f, row.translationX)
    }

    @Test
    fun aScreenshotOfTheHostScreenIsSentAsTheVisitorsImage() {
        // A separate activity acts as the host whose screen is captured. It is created and resumed
        // but not made visible. Its blue background lets the sent picture be checked by colour.
        val host = Robolectric.buildActivity(Activity::class.java).create().start().resume()
        host.get().window.decorView.setBackgroundColor(Color.BLUE)
        val screen = ChatScreen.open()
        // A host screen not laid out yet has nothing to show: nothing goes, and the app goes on
        val crashes = mutableListOf<Throwable>()
        // Exceptions reaching this thread's handler during the broadcast are collected instead of
        // ending the run. The handler is removed right after, so later code is unaffected.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        screen.broadcast("checkandshareScreenshot")
        Thread.currentThread().uncaughtExceptionHandler = null
        assertEquals(listOf<Throwable>(), crashes)
        assertTrue(server.conversations["conv-1"]!!.isEmpty())

        // visible() attaches the host's window and idling lays it out, so the second broadcast has
        // a picture to send.
        host.visible()
        shadowOf(Looper.getMainLooper()).idle()
        screen.broadcast("checkandshareScreenshot")

        await { server.conversations["conv-1"]!!.any { it.optString("type") == "Image" && it.optString("file_name").endsWith("screenshot.png") } }
        // The server keeps the file Base64-encoded. Decoded, it is a PNG whose middle pixel is the
        // host's blue.
        val png = Base64.getDecoder().decode(server.conversations["conv-1"]!!.last().getString("file"))
        val picture = BitmapFactory.decodeByteArray(png, 0, png.size)
        assertEquals(Color.BLUE, picture.getPixel(picture.width / 2, picture.height / 2))
    }

    @Test
    fun attachmentsArePickedOrTakenThenCachedMeasuredTypedAndSent() {
        val screen = ChatScreen.open()
        val picked = screen.pickFile("photo.png", "image/png") { Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        await { screen.adapter.getMessages().isNotEmpty() }
        // The picked image becomes one Image message. Its dimension is read from the file as 30 by
        // 20, its cached copy at filePath holds the same bytes, and its row shows the picked name.
        val image = screen.adapter.getMessages().single()
        assertEquals(Message.MessageType.Image, image.messageType)
        assertEquals(Message.Attachment.Dimension(30, 20), image.attachment!!.dimension)
        assertEquals(picked.readBytes().toList(), File(image.attachment!!.filePath!!).readBytes().toList())
        assertEquals("photo.png", (screen.rows(1)[0] as FileAttachmentViewHolder).nameText.text.toString())
        await { server.conversations["conv-1"]!!.any { it.optString("file_name") == "photo.png" && it.optString("type") == "Image" } }

        // The permission is granted on the shadow, and the result is handed straight to the
        // fragment. The camera intent it starts is answered with an 8 by 6 bitmap in the "data"
        // extra, which goes out as a second image.
        shadowOf(screen.activity.application).grantPermissions(Manifest.permission.CAMERA)
        screen.fragment.onRequestPermissionsResult(302, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val camera = shadowOf(screen.activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        shadowOf(screen.activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)))
        await { server.conversations["conv-1"]!!.count { it.optString("type") == "Image" } == 2 }
    }

    @Test
    fun theFirstFileOfAChatNotOpenYetIsUploadedAndTheChatReportedOpened() {
        // rchatid is cleared, so the chat counts as not yet open.
        ChatScreen.saveChat("chat-2", "conv-2").rchatid = null
        val screen = ChatScreen.open("chat-2")
        // "Hello" is 5 bytes, so the upload reports size "5". Its name keeps the picked name after
        // a prefix ending in an underscore.
        screen.pickFile("notes.txt", "text/plain") { it.write("Hello".toByteArray()) }

        // The start result for conv-2 must succeed and carry the chat's id.
        await { ConversationQueueUi.startResults["conv-2"]?.isSuccess == true }
        assertEquals("chat-2", ConversationQueueUi.startResults["conv-2"]!!.data!!["id"])
        val upload = server.uploads.single()
        assertEquals("chat-2" to "5", upload["chat_id"] to upload["size"])
        assertTrue(upload["file_name"]!!.endsWith("_notes.txt"))
    }

    @Test
    fun theScreenSyncsItsTranscriptResetsTheUnreadCountAsksForFeedbackAndSendsTheLogsAsked() {
        // The chat starts with 3 unread messages; opening it sets the count to 0.
        ChatScreen.saveChat("chat-3", "conv-3").unreadCount = 3
        server.openConversation("conv-3")
        // A feedback entry rated 1 is already on the server before the screen opens.
        server.addMessage("conv-3", "visitor-1", null, null, null).put("type", "Feedback").put("attachment", JSONObject().put("rating", 1))
        val screen = ChatScreen.open("chat-3")
        assertEquals(0, LiveChatUtil.getChat("chat-3").unreadCount)

        // One sync runs at a time: the screen's first one ends before the network comes back
        await { screen.fragment.chatViewModel.isInitialTranscriptCallCompleted && screen.adapter.getMessages().isNotEmpty() }
        // The rating the chat held before it opened is not asked about again
        assertNull(ShadowDialog.getLatestDialog())
        server.addMessage("conv-3", "op-1", "Ann", "Back online?", null)
        server.addMessage("conv-3", "visitor-1", null, null, null).put("type", "Feedback").put("attachment", JSONObject().put("rating", 3))
        // The network status broadcast makes the screen fetch the transcript again, bringing in
        // the new message and the entry rated 3.
        screen.broadcast("networkstatus")
        await { screen.adapter.getMessages().any { it.content == "Back online?" } }
        // The visitor's rating comes to the open chat: they are asked what they think
        await { ShadowDialog.getLatestDialog()?.window?.decorView?.let { (it as ViewGroup).children().any { view -> view is EditText } } == true }
        val feedback = ShadowDialog.getLatestDialog() as AlertDialog

        val views = (feedback.window!!.decorView as ViewGroup).children()
        assertTrue(views.any { it is TextView && it.text.toString() == "Tell us more" })
        (views.first { it is EditText } as EditText).setText("Quick and kind")
        // Submitting sends the conversation id, the rating and the written text together as
        // strings, and the dialog closes.
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { server.feedbacks.any { it == mapOf("conversation_id" to "conv-3", "rating" to "3", "feedback" to "Quick and kind") } }
        assertFalse(feedback.isShowing)

        // The logged line ends up in the text file that the logs dialog sends, Base64-encoded on
        // the server.
        LiveChatUtil.log("Socket connected")
        screen.fragment.onRequestLogClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Send logs", shadowOf(dialog).title.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { server.conversations["conv-3"]!!.any { it.optString("type") == "File" && it.optString("file_name").endsWith(".txt") && String(Base64.getDecoder().decode(it.optString("file"))).contains("Socket connected") } }
        assertFalse(dialog.isShowing)
    }

    @Test
    fun linksOpenADraggedRowIsSetBackAndAnImageThatFailsIsCleared() {
        server.addMessage("conv-1", "op-1", "Ann", "See https://example.com/help", null)
        server.addMessage("conv-1", "op-1", "Ann", "Hello", null)
        val screen = ChatScreen.open()
        val rows = screen.rows(2)
        // Row 1 is the older message, the one with the link. Its text holds a single
        // ClickableSpan, and clicking it starts an activity for that address.
        val text = (rows[1] as BaseChatViewHolder).getMessageTextView()!!
        (text.text as Spanned).getSpans(0, text.length(), ClickableSpan::class.java).single().onClick(text)
        assertEquals(Uri.parse("https://example.com/help"), shadowOf(screen.activity.application).nextStartedActivity.data)

        val recycler = screen.fragment.chatViewHolder.chatMessagesRecyclerView
        // Row 1 sits at elevation 2. While row 0 is swiped 40 px and active, the callback raises
        // row 0 to 3, above row 1, and moves it by 40. clearView sets both values back to 0.
        ViewCompat.setElevation(rows[1].itemView, 2f)
        val drag = DragElevationCallback()
        drag.onDraw(Canvas(), recycler, rows[0].itemView, 40f, 0f, ItemTouchHelper.ACTION_STATE_SWIPE, true)
        assertEquals(3f, ViewCompat.getElevation(rows[0].itemView))
        assertEquals(40f, rows[0].itemView.translationX)
        drag.clearView(rows[0].itemView)
        assertEquals(0f, ViewCompat.getElevation(rows[0].itemView))
        assertEquals(0f, rows[0].itemView.translationX)

        // A failed load is reported as handled (true) and leaves the view with no drawable, so the
        // red drawable set beforehand is gone.
        val image = ZoomableImageView(screen.activity).apply { setImageDrawable(ColorDrawable(Color.RED)) }
        assertTrue(ZoomableImageLoadListener(image).onLoadFailed(null, "https://example.com/a.png", DrawableImageViewTarget(image), true))
        assertNull(image.drawable)
    }
}

/** Picks a file of that name and type, written by write, through the composer's attach button and the file picker. */
fun ChatScreen.pickFile(name: String, type: String, write: (OutputStream) -> Unit): File {
    // Written in a fresh temporary directory, so the file's name is exactly the one given.
    val file = File(Files.createTempDirectory("picked").toFile(), name).apply { outputStream().use(write) }
    // Registers the extension's MIME type, so a type looked up from the file's extension is the
    // one given.
    shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(file.extension, type)
    fragment.chatViewHolder.actionButton.performClick()
    // The permission's answer comes to the activity, which hands it to the fragment that asked
    val asked = shadowOf(activity).lastRequestedPermission
    activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
    // Once the permission is granted, a picker is started for a result. It is answered with the
    // file's Uri, as if the file were chosen.
    val picker = shadowOf(activity).nextStartedActivityForResult
    shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    return file
}

/** The views under this one, depth first. */
fun ViewGroup.children(): List<View> = (0 until childCount).map { getChildAt(it) }.flatMap { listOf(it) + ((it as? ViewGroup)?.children() ?: listOf()) }

/** A row of the operations sheet: its title and its view. */
class Operation(val title: String, val view: View)

/** Presses the message of that row (of count) long, and gives the rows of the operations sheet that shows. */
fun ChatScreen.operations(count: Int, row: Int): List<Operation> {
    // A sheet left open is closed first, as a tap outside it does
    (fragment.childFragmentManager.findFragmentByTag("message_operations") as DialogFragment?)?.takeIf { it.isAdded }?.dismiss()
    /**
     * Waits until the dismissed sheet has left the fragment manager, so the lookup after the long
     * press cannot find the old sheet.
     */
    await { fragment.childFragmentManager.findFragmentByTag("message_operations") == null }
    rows(count)[row].itemView.findViewById<View>(IdRes.siq_message_parent)!!.performLongClick()
    var sheet: DialogFragment? = null
    /**
     * The lookup is repeated on every poll, because the sheet is added and shown only after the
     * long press returns.
     */
    await { sheet = fragment.childFragmentManager.findFragmentByTag("message_operations") as DialogFragment?; sheet?.dialog?.isShowing == true }
    val list = sheet!!.dialog!!.findViewById<RecyclerView>(R.id.recycler_view)!!
    /**
     * The list is measured and laid out at 1080 px wide and up to 2000 px tall, because
     * findViewHolderForAdapterPosition finds only rows that have been laid out. Idling then runs
     * any pending posts.
     */
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
    list.layout(0, 0, 1080, 2000)
    shadowOf(Looper.getMainLooper()).idle()
    /**
     * One Operation per adapter row, in adapter order, titled from the row's title view.
     */
    return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        .map { Operation(it.findViewById<TextView>(R.id.title)!!.text.toString(), it) }
}
