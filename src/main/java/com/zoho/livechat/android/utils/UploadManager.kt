/*
 * Runs one download thread per message id, each registered in a concurrent map. A second request
 * for an id that is already running is ignored, and cancel can reach the running thread. The copy
 * loop writes progress to MessagesRepository after every buffer. Each thread removes its map entry
 * before its final repository update, whether it finished or failed. Cancelling interrupts the
 * thread, and the loop checks for that between reads.
 */
package com.zoho.livechat.android.utils

import android.media.MediaMetadataRetriever
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.ui.adapters.viewholder.AudioMessageViewHolder
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

/**
 * Fetches messages' files into the app's files, each on a thread of its own. While a file comes,
 * its message's progress (in percent) changes in the chat's store; once it is whole, the message
 * keeps where it lies and its size (an audio, its length too). A stopped or failed transfer leaves no file.
 */
class UploadManager private constructor() {

    /**
     * Keyed by message id. An entry lives from the moment it is registered until its thread ends
     * either way, and isInProgress reads exactly that.
     */
    private val transfers = ConcurrentHashMap<String, Thread>()

    fun isInProgress(messageId: String?): Boolean = messageId != null && transfers.containsKey(messageId)

    fun download(chatId: String, messageId: String, url: String, fileName: String, size: Long) {
        val repository = MessagesRepository.getInstance(MobilistenInitProvider.application())
        val file = FileNameUtil.getFileFromDisk(fileName)
        // Applies a change to the message's extras, starting from an empty Extras when the message
        // has none.
        val update = { change: (Message.Extras) -> Message.Extras ->
            repository.update(chatId, messageId) { it.copy(extras = change(it.extras ?: Message.Extras())) }
        }
        val transfer = Thread {
            try {
                val connection = LiveChatUtil.getCommonHeaders(URL(url).openConnection() as HttpURLConnection)
                connection.inputStream.use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var done = 0L
                        while (!Thread.currentThread().isInterrupted) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            done += read
                            // maxOf keeps the percentage at 100 or below and avoids dividing by
                            // zero: with size 20000 and 8192 bytes done it gives 40, and with size
                            // 0 it gives 100.
                            update { it.copy(progress = (done * 100 / maxOf(size, done)).toInt()) }
                        }
                    }
                }
                // An interrupt ends the loop without an exception, so this throw sends a cancelled
                // transfer into the catch, which deletes the partial file.
                if (Thread.currentThread().isInterrupted) throw InterruptedException("Stopped")
                // The entry goes before the duration is read and the final update is written, so
                // isInProgress already reads false during those steps.
                transfers.remove(messageId)
                // Only Audio messages have their length read, and it is taken from the finished
                // file.
                val duration = repository.findMessage(chatId, messageId)?.takeIf { it.messageType == Message.MessageType.Audio }?.let { durationOf(file) }
                update {
                    it.copy(progress = null, localFilePath = file.path, localFileSize = file.length(),
                        mediaDuration = duration, mediaDurationText = duration?.let { AudioMessageViewHolder.formatDurationMillis(duration) })
                }
            } catch (e: Exception) {
                LiveChatUtil.log(e)
                file.delete()
                transfers.remove(messageId)
                update { it.copy(progress = null) }
            }
        }
        // putIfAbsent checks and registers in one atomic step; on a duplicate call the thread is
        // built but never started.
        if (transfers.putIfAbsent(messageId, transfer) == null) transfer.start()
    }

    /** An audio file's length, in milliseconds. */
    private fun durationOf(file: File): String? = MediaMetadataRetriever().run {
        try {
            setDataSource(file.path)
            extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        } finally {
            // release runs even when setDataSource throws, and that exception still reaches the
            // caller.
            release()
        }
    }

    /** Stops the message's transfer. */
    fun cancel(messageId: String) {
        // Does nothing when no transfer runs. interrupt only sets the flag the loop checks, so a
        // read that is already blocking finishes first.
        transfers[messageId]?.interrupt()
    }

    companion object {
        /**
         * Created eagerly, so every caller shares one transfers map.
         */
        private val instance = UploadManager()

        @JvmStatic
        fun getInstance(): UploadManager = instance
    }
}
