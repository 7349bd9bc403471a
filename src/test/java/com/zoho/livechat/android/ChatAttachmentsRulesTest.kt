/*
 * Checks how the chat screen's file, audio, pre-chat form, request-log, star-rating and upload
 * rows react to a message's status, to the chat's status and to a row being reused. Each test
 * stores messages in the repository or queues operator messages on `server`, then opens
 * `ChatScreen` and reads the bound view holders. It then changes the repository entry,
 * `chat.status` or the adapter's list, and reads the rows again to see them rebind. The tests use
 * `await` wherever a change arrives asynchronously, such as a repository update, a resend reaching
 * `server.conversations`, or a download ending.
 */
package com.zoho.livechat.android

import com.zoho.livechat.android.StandIn.await
import com.zoho.livechat.android.StandIn.server
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.MobilistenInitProvider
import android.view.View
import android.net.Uri
import android.os.Looper
import com.zoho.livechat.android.utils.AudioPlayer
import com.zoho.livechat.android.utils.FileNameUtil
import com.zoho.livechat.android.utils.UploadManager
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.net.ServerSocket
import java.time.Duration
import com.zoho.livechat.android.ui.adapters.viewholder.AudioMessageViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.BotFileUploadViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.FileAttachmentViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.PreChatFormViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.RatingViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.RequestLogViewHolder
import com.zoho.livechat.android.ui.listener.CardActionListener
import com.zoho.livechat.android.utils.LiveChatUtil
import org.json.JSONObject
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The branches the attachment, location, feedback, rating and request holders rest on. */
@RunWith(RobolectricTestRunner::class)
class ChatAttachmentsRulesTest {

    /**
     * A getter, so every use calls `getInstance` again with the current application rather than
     * holding one instance across tests.
     */
    private val repository get() = MessagesRepository.getInstance(MobilistenInitProvider.application())

    @Before
    fun openConversation() {
        StandIn.configure()
        ChatScreen.saveChat("chat-1", "conv-1")
        // Removing conv-1 before opening it again drops messages an earlier test left there, so
        // `rows(n)` and `server.conversations` hold only this test's messages.
        server.conversations.remove("conv-1")
        server.openConversation("conv-1")
    }

    /** The visitor's file, as the chat keeps it while it is sent. */
    private fun visitorFile(status: Message.Status) = Message(
        "f-1", "chat-1", conversationId = "conv-1", sender = "visitor-1", content = "invoice.pdf", messageType = Message.MessageType.File,
        status = status, serverTime = System.currentTimeMillis(), attachment = Message.Attachment(fileName = "invoice.pdf", fileSize = 2048)
    ).also { repository.save(listOf(it)) }

    @Test
    fun aFailedFileIsSentAgainFromItsResendButton() {
        // A Failure status is what gives the row the resend icon that the next lines assert.
        visitorFile(Message.Status.Failure)
        val screen = ChatScreen.open()
        val row = screen.rows(1)[0] as FileAttachmentViewHolder
        // `createdFromResId` checks which drawable resource the icon was built from, not its
        // pixels.
        assertEquals(DrawableIds.salesiq_ic_resend, shadowOf(row.actionIcon.drawable).createdFromResId)

        // On a failed file the download button acts as resend. The test waits for the adapter's
        // copy to turn Sent, then checks that the server holds a message with id f-1.
        row.downloadButton.performClick()
        await { screen.adapter.getMessages()[0].status == Message.Status.Sent }
        assertTrue(server.conversations["conv-1"]!!.any { it.optString("id") == "f-1" })
    }

    @Test
    fun aFilesProgressFillsItsRingAsItMoves() {
        visitorFile(Message.Status.Uploading)
        val screen = ChatScreen.open()
        // Uploading with no progress value yet shows an indeterminate ring.
        assertTrue((screen.rows(1)[0] as FileAttachmentViewHolder).progressBar.isIndeterminate)

        // The change goes through the repository, not the view. The row has to rebind from the
        // stored progress of 40 and turn its ring determinate.
        repository.update("chat-1", "f-1") { it.copy(extras = Message.Extras(progress = 40)) }
        // `laidOut` is called inside the condition so each poll reads the holder as currently
        // bound.
        await { (screen.laidOut()[0] as FileAttachmentViewHolder).progressBar.let { !it.isIndeterminate && it.progress == 40 } }
    }

    @Test
    fun anAudioOnceShownPlayableIsSentAgainWhenItFails() {
        // A real 10-byte file whose size matches both `localFileSize` and `fileSize` of 10. With
        // it, the Sent audio row shows `actionParent`.
        val file = File(MobilistenInitProvider.getAppContext().filesDir, "voice.mp3").apply { writeBytes(ByteArray(10)) }
        repository.save(listOf(Message(
            "a-1", "chat-1", conversationId = "conv-1", sender = "visitor-1", content = "voice.mp3", messageType = Message.MessageType.Audio,
            status = Message.Status.Sent, serverTime = System.currentTimeMillis(), attachment = Message.Attachment(fileName = "voice.mp3", fileSize = 10),
            extras = Message.Extras(localFilePath = file.path, localFileSize = 10, mediaDuration = "3000", mediaDurationText = "0:03")
        )))
        val screen = ChatScreen.open()
        assertEquals(View.VISIBLE, (screen.rows(1)[0] as AudioMessageViewHolder).actionParent.visibility)

        // Only the status changes. The row must swap to `downloadProgressParent` with the resend
        // icon, and a tap there must send a-1 to the server.
        repository.update("chat-1", "a-1") { it.copy(status = Message.Status.Failure) }
        await { (screen.laidOut()[0] as AudioMessageViewHolder).downloadProgressParent.visibility == View.VISIBLE }
        val row = screen.laidOut()[0] as AudioMessageViewHolder
        assertEquals(DrawableIds.salesiq_ic_resend, shadowOf(row.cancelIcon.drawable).createdFromResId)
        row.downloadProgressParent.performClick()
        await { server.conversations["conv-1"]!!.any { it.optString("id") == "a-1" } }
    }

    /** An operator's message of that type, with its meta as the server sends it. */
    private fun operatorMessage(type: String, text: String, meta: String? = null) =
        server.addMessage("conv-1", "op-1", "Ann", text, null).put("type", type).apply { meta?.let { put("meta", JSONObject(it)) } }

    @Test
    fun theFormAndRequestLogButtonsShowOnlyWhileTheyCanBeUsedAndReachTheScreen() {
        // RequestLog is added first and PreChatForm second, and `rows(2)` returns them as (form,
        // log), newest first.
        operatorMessage("RequestLog", "")
        operatorMessage("PreChatForm", "Tell us who you are", """{"hideInput":true}""")
        // `status` is set on the chat object before the screen opens. With 5 the form shows its
        // button and the log hides it; with 2, set below, both flip.
        val chat = LiveChatUtil.getChat("chat-1")!!.apply { status = 5 }
        val screen = ChatScreen.open()
        val (form, log) = screen.rows(2)
        form as PreChatFormViewHolder
        log as RequestLogViewHolder
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(form.logButton.visibility, log.logButton.visibility))
        // The request-log row shows the `livechat_requestlog_info` string, not the message's empty
        // text.
        assertEquals(screen.activity.getString(R.string.livechat_requestlog_info), screen.text(log))

        val taps = mutableListOf<String>()
        // Delegates everything to the fragment and overrides only the two clicks, so `taps`
        // records which button reached the listener, in order.
        val listener = object : CardActionListener by screen.fragment {
            override fun onFormClick() { taps += "form" }
            override fun onRequestLogClick() { taps += "log" }
        }
        form.listener = listener
        log.listener = listener
        // Clicked while status is still 5, when only the form's button is visible.
        form.logButton.performClick()
        chat.status = 2
        // `notifyDataSetChanged` followed by `rows(2)` rebinds at the new status. The assertions
        // then read the same `form` and `log` references, which holds because the rows rebind
        // those holders.
        screen.adapter.notifyDataSetChanged()
        screen.rows(2)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(form.logButton.visibility, log.logButton.visibility))
        log.logButton.performClick()
        assertEquals(listOf("form", "log"), taps)
    }

    @Test
    fun starsAndTheUploadButtonShowOnlyOnTheLastMessageOfAnOpenChat() {
        // Level 10 is the star count that shows once this rating becomes the last message.
        operatorMessage("WidgetStarRating", "Rate us", """{"input_card":{"level":10}}""")
        operatorMessage("WidgetFileUpload", "Your invoice, please")
        val chat = LiveChatUtil.getChat("chat-1")!!
        val screen = ChatScreen.open()
        val (upload, rating) = screen.rows(2)
        upload as BotFileUploadViewHolder
        rating as RatingViewHolder
        // While the upload is newest, the rating hides its stars and shows its time, and the
        // upload shows its button.
        assertEquals(View.GONE, rating.starContainer.visibility)
        assertEquals(View.VISIBLE, rating.timeTextView.visibility)
        assertEquals(View.VISIBLE, upload.buttonText.visibility)

        // Status 4 hides the upload button even though the upload is still the last message.
        chat.status = 4
        screen.adapter.notifyDataSetChanged()
        screen.rows(2)
        assertEquals(View.GONE, upload.buttonText.visibility)

        // Back at status 2, the upload is dropped from both the server's list and the adapter.
        // That makes the rating the last message: all 10 stars show and the time hides.
        chat.status = 2
        server.conversations["conv-1"]!!.removeAt(1)
        screen.adapter.setMessages(screen.adapter.getMessages().drop(1))
        val last = screen.rows(1)[0] as RatingViewHolder
        assertEquals(10, last.starParents.count { it.visibility == View.VISIBLE })
        assertEquals(View.GONE, last.timeTextView.visibility)
    }

    @Test
    fun aPlayingAudiosRowReusedForADownloadingOneShowsItAndCancelsIt() {
        val file = File(MobilistenInitProvider.getAppContext().filesDir, "voice.mp3").apply { writeBytes(ByteArray(10)) }
        // Robolectric's `ShadowMediaPlayer` needs media info registered for this data source
        // before the file can play. The 65000 ms duration matches `mediaDuration`.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MobilistenInitProvider.getAppContext(), Uri.fromFile(file)), ShadowMediaPlayer.MediaInfo(65000, 0))
        repository.save(listOf(Message(
            "a-1", "chat-1", conversationId = "conv-1", sender = "visitor-1", content = "voice.mp3", messageType = Message.MessageType.Audio,
            status = Message.Status.Sent, serverTime = System.currentTimeMillis(), attachment = Message.Attachment(fileName = "voice.mp3", fileSize = 10),
            extras = Message.Extras(localFilePath = file.path, localFileSize = 10, mediaDuration = "65000", mediaDurationText = "1:05")
        )))
        val row = ChatScreen.open().rows(1)[0] as AudioMessageViewHolder
        // Tapping `downloadParent` on the audio with a local file starts playback. `url` keeps the
        // current URL so playback can be ended at the end of the test.
        row.downloadParent.performClick()
        val url = AudioPlayer.getCurrentUrl()!!

        // Another audio, its download held open, in the same row: the first one's playback leaves it be, and its cancel stops the download
        val download = FileNameUtil.getFileFromDisk("held.mp3").apply { delete() }
        // `ServerSocket(0)` takes a free port. The download's request waits unanswered until
        // `accept` below, so a-2 stays in progress while the row is rebound.
        ServerSocket(0).use { held ->
            UploadManager.getInstance().download("chat-1", "a-2", "http://127.0.0.1:${held.localPort}/held.mp3", download.name, 3)
            // Rebinding the playing row with a-2, which has no local file, is the reuse under
            // test.
            row.bindMessage(LiveChatUtil.getChat("chat-1"), Message("a-2", "chat-1", sender = "op-1", content = "held.mp3",
                messageType = Message.MessageType.Audio, status = Message.Status.Sent, attachment = Message.Attachment(fileName = "held.mp3", fileSize = 3)))
            // Idling the main looper runs the row's posted updates. After that `durationText`
            // shows a-2's size of 3 B, not the playing audio's time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
            assertEquals("3 B", row.durationText.text.toString())
            // This tap cancels a-2. The server then answers with the 3 bytes, and once a-2 is no
            // longer in progress the file must not exist, which shows the cancel took effect.
            row.downloadProgressParent.performClick()
            held.accept().use { it.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 3\r\n\r\nabc".toByteArray()) }
            await { !UploadManager.getInstance().isInProgress("a-2") }
        }
        assertFalse(download.exists())
        // Passes the saved URL and file back to `AudioPlayer.updatePlayback` with -1 once the
        // download checks are done.
        AudioPlayer.updatePlayback(null, url, Uri.fromFile(file), -1)
    }

    @Test
    fun aDownloadedFileStaysDownloadedWhenItsChatIsFetchedAgain() {
        // The server's copy names its sender Ann. The repository copy below has the same id, no
        // name, and a 2-byte local file matching `fileSize` 2.
        val id = server.addMessage("conv-1", "op-1", "Ann", null, null).put("type", "File")
            .put("attachment", JSONObject("""{"fileName":"a.pdf","fileSize":2,"url":"https://files.example/a.pdf"}""")).getString("id")
        val file = File(MobilistenInitProvider.getAppContext().filesDir, "a.pdf").apply { writeBytes(ByteArray(2)) }
        repository.save(listOf(Message(id, "chat-1", conversationId = "conv-1", sender = "op-1", messageType = Message.MessageType.File,
            status = Message.Status.Sent, attachment = Message.Attachment(fileName = "a.pdf", fileSize = 2), extras = Message.Extras(localFilePath = file.path, localFileSize = 2))))
        val screen = ChatScreen.open()
        // The server's copy, which names its sender, has replaced the stored one
        await { screen.adapter.getMessages().singleOrNull()?.displayName == "Ann" }
        // `iconParent` being visible means the row still treats the file as downloaded after the
        // server copy replaced the stored one.
        assertEquals(View.VISIBLE, (screen.laidOut()[0] as FileAttachmentViewHolder).iconParent.visibility)
    }
}
