/*
 * Turns a picked file or stream into an outgoing attachment message. It resolves a file, reads
 * image bounds or media duration from it, picks a message type and hands everything to the chat
 * view model. UI calls switch to the main dispatcher, while the rest runs in the caller's context.
 * Focus clearing and the action-state reset happen whether or not a message is sent, but not when
 * no file can be obtained.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.zoho.livechat.android.config.ChatState
import com.zoho.livechat.android.modules.messages.domain.entities.AttachmentSource
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.FileNameUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.ktx.isPresent
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun sendAttachment(
    attachmentFile: File?,
    currentTime: Long?,
    inputStream: InputStream?,
    fileName: String,
    fileSize: Long,
    mimeType: String?,
    fragment: ChatMessagesFragment,
    isVoiceNote: Boolean,
) {
    // The same timestamp names the cached copy and later becomes the local message ID.
    val fileTimeStamp = currentTime ?: ChatState.getCurrentTime()
    // An existing file takes priority over the stream. With neither, the function returns early
    // without touching focus or state.
    val file = when {
        attachmentFile != null -> attachmentFile
        isPresent(inputStream) -> attachmentCacheWriter(inputStream!!, fileName, fileTimeStamp)
        else -> null
    }
    if (!isPresent(file)) return

    val tempFile = file!!
    val maxAttachmentSize = 51200000L

    // Pre-compute image dimensions
    var dims: Message.Attachment.Dimension? = null
    // Only bounds are decoded: inJustDecodeBounds fills outWidth and outHeight without allocating
    // pixels.
    if (fileSize <= maxAttachmentSize && mimeType?.contains("image") == true) {
        val opts = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
            inInputShareable = false
            inPurgeable = true
            inPreferredConfig = Bitmap.Config.ALPHA_8
            inDither = true
        }
        BitmapFactory.decodeFile(tempFile.absolutePath, opts)
        dims = FileNameUtil.getDimensions(opts.outWidth, opts.outHeight)
    }

    // Pre-compute video/audio metadata
    var duration = -1L
    var formatedDuration: String? = null
    var videoCorrupted = false
    // A data source failure only marks the file as corrupted. Duration stays -1 and
    // formatedDuration stays null unless the metadata parses as a number.
    if (mimeType != null && (mimeType.contains("video") || mimeType.contains("audio"))) {
        if (isPresent(fragment.context)) {
            val mmr = MediaMetadataRetriever()
            try {
                val fileUri = Uri.fromFile(tempFile)
                mmr.setDataSource(fragment.context, fileUri)
            } catch (thr: Throwable) {
                videoCorrupted = true
                LiveChatUtil.log(thr)
            }
            val durationText = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            val dur = durationText?.toLongOrNull() ?: -1
            if (dur != -1L) {
                duration = dur
                // For 125000 ms this gives 125 s, mm 2 and ss 5, so the result is "02:05". For
                // 754000 ms it gives "12:34".
                val second = duration / 1000
                val mm = second / 60
                val ss = second % 60
                formatedDuration =
                    (if (mm < 10) "0" else "") + mm + ":" + (if (ss >= 10) "" else "0") + ss
            }
            mmr.release()
        }
    }

    val chat = fragment.getChat()
    // Without a chat ID, visitor ID and rchatid nothing is sent, but focus is still cleared below.
    if (isPresent(chat?.chid) && isPresent(chat?.visitorid) && isPresent(chat?.rchatid)) {
        val type = when {
            mimeType?.contains("image") == true -> Message.MessageType.Image
            // A corrupted video falls through to File, while a corrupted audio file stays Audio.
            mimeType?.contains("video") == true && !videoCorrupted -> Message.MessageType.Video
            mimeType?.contains("audio") == true -> Message.MessageType.Audio
            else -> Message.MessageType.File
        }
        val localID = fileTimeStamp.toString()
        val attachment = Message.Attachment(
            fileType = mimeType,
            fileSize = fileSize,
            fileName = fileName,
            filePath = tempFile.absolutePath,
            dimension = dims,
            mimeType = mimeType
        )
        // Large files notify the fragment on the main thread and are passed to the view model with
        // skipSending set instead of being sent.
        val isLargeFile = fileSize >= maxAttachmentSize
        if (isLargeFile) {
            withContext(Dispatchers.Main) {
                fragment.onLargeFileSelected(false)
            }
        }
        fragment.chatViewModel
            .sendMessage(
                acknowledgementKey = chat?.convID,
                chatId = chat?.chid,
                visitorId = chat?.visitorid,
                message = null,
                messageType = type,
                messageUID = localID,
                attachment = attachment,
                extras = Message.Extras(
                    file = tempFile.absolutePath,
                    fileName = tempFile.name,
                    fileSize = fileSize,
                    videoDuration = duration,
                    videoFormatedDuration = formatedDuration,
                    attachmentSource = if(isVoiceNote) AttachmentSource.VoiceNote else AttachmentSource.Attachment
                ),
                file = tempFile,
                skipSending = isLargeFile
            )
    }
    // Clear composer focus on the main thread after dispatch
    withContext(Dispatchers.Main) {
        fragment.chatViewHolder.msgInput.clearFocus()
        fragment.clearComposerFocus()
    }
    // This runs back in the caller's context after the main-thread block returns.
    fragment.chatViewModel.resetMessageActionState()
}
