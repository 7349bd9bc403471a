package com.zoho.livechat.android

import com.zoho.livechat.android.StandIn.await
import com.zoho.livechat.android.StandIn.server
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.MobilistenInitProvider
import android.view.View
import com.zoho.livechat.android.ui.adapters.viewholder.AudioMessageViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.FileAttachmentViewHolder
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

    private val repository get() = MessagesRepository.getInstance(MobilistenInitProvider.application())

    @Before
    fun openConversation() {
        StandIn.configure()
        ChatScreen.saveChat("chat-1", "conv-1")
        server.conversations.remove("conv-1")
        server.openConversation("conv-1")
    }

    /** The visitor's file, as the chat keeps it while it is sent. */
    private fun visitorFile(status: Message.Status) = Message(
        "f-1", "chat-1", conversationId = "conv-1", sender = "visitor-1", content = "invoice.pdf", messageType = Message.MessageType.File,
        status = status, serverTime = System.currentTimeMillis(), attachment = Message.Attachment(fileName = "invoice.pdf", size = 2048)
    ).also { repository.save(listOf(it)) }

    @Test
    fun aFailedFileIsSentAgainFromItsResendButton() {
        visitorFile(Message.Status.Failure)
        val screen = ChatScreen.open()
        val row = screen.rows(1)[0] as FileAttachmentViewHolder
        assertEquals(DrawableIds.salesiq_ic_resend, shadowOf(row.actionIcon.drawable).createdFromResId)

        row.downloadButton.performClick()
        await { screen.adapter.getMessages()[0].status == Message.Status.Sent }
        assertTrue(server.conversations["conv-1"]!!.any { it.optString("id") == "f-1" })
    }

    @Test
    fun aFilesProgressFillsItsRingAsItMoves() {
        visitorFile(Message.Status.Uploading)
        val screen = ChatScreen.open()
        val row = screen.rows(1)[0] as FileAttachmentViewHolder
        assertTrue(row.progressBar.isIndeterminate)

        repository.update("chat-1", "f-1") { it.copy(extras = Message.Extras(progress = 40)) }
        await { !row.progressBar.isIndeterminate && row.progressBar.progress == 40 }
    }

    @Test
    fun anAudioOnceShownPlayableIsSentAgainWhenItFails() {
        val file = File(MobilistenInitProvider.getAppContext().filesDir, "voice.mp3").apply { writeBytes(ByteArray(10)) }
        repository.save(listOf(Message(
            "a-1", "chat-1", conversationId = "conv-1", sender = "visitor-1", content = "voice.mp3", messageType = Message.MessageType.Audio,
            status = Message.Status.Sent, serverTime = System.currentTimeMillis(), attachment = Message.Attachment(fileName = "voice.mp3", size = 10),
            extras = Message.Extras(localFilePath = file.path, localFileSize = 10, mediaDuration = "3000", mediaDurationText = "0:03")
        )))
        val screen = ChatScreen.open()
        val row = screen.rows(1)[0] as AudioMessageViewHolder
        assertEquals(View.VISIBLE, row.actionParent.visibility)

        repository.update("chat-1", "a-1") { it.copy(status = Message.Status.Failure) }
        await { row.downloadProgressParent.visibility == View.VISIBLE }
        assertEquals(DrawableIds.salesiq_ic_resend, shadowOf(row.cancelIcon.drawable).createdFromResId)
        row.downloadProgressParent.performClick()
        await { server.conversations["conv-1"]!!.any { it.optString("id") == "a-1" } }
    }
}
