/*
 * Caches messages per chat id in MutableStateFlows, so a screen observing a chat sees every write,
 * and talks to the messages service per conversation id. save, update and remove synchronize on
 * the instance so that two read-modify-writes of a list do not interleave. Reads take no lock and
 * see the last published list. Network methods go through call, which turns HTTP failures and
 * exceptions into ApiResult.Error, and convert the server's maps with toMessage. fetchMessages
 * also stores its page and the chat's sync data; send, edit, deleteRemote and read leave the cache
 * to the caller.
 */
package com.zoho.livechat.android.modules.messages.data.repository

import android.app.Application
import android.util.Base64
import com.zoho.livechat.android.modules.common.JsonSerializer
import com.zoho.livechat.android.modules.common.data.remote.responses.ResponseErrorParser
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse
import com.zoho.livechat.android.modules.common.result.ApiResult
import com.zoho.livechat.android.modules.messages.data.MessagesServiceProvider
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import retrofit2.Response
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * The chats' messages: kept in memory by chat id, each chat's list a flow that its screen watches,
 * and fetched from and sent to the chat server by conversation id.
 */
class MessagesRepository private constructor(private val application: Application?) {

    private val chats = ConcurrentHashMap<String, MutableStateFlow<List<Message>>>()
    /**
     * Per-chat paging state, written only by fetchMessages.
     */
    private val syncData = ConcurrentHashMap<String, MessageSyncData>()
    /**
     * Unsent text per chat id, held only in this map.
     */
    private val drafts = ConcurrentHashMap<String, String>()
    /**
     * Looked up on each use rather than kept in a field.
     */
    private val service get() = MessagesServiceProvider.INSTANCE.messagesService

    /**
     * getOrPut creates an empty flow on first use, so even a read such as messagesNow registers
     * the chat id in chats.
     */
    private fun chat(chatId: String) = chats.getOrPut(chatId) { MutableStateFlow(listOf()) }

    fun messages(chatId: String): Flow<List<Message>> = chat(chatId)

    fun messagesNow(chatId: String): List<Message> = chat(chatId).value

    /**
     * Matches uniqueID only, not id, and returns the first match or null.
     */
    fun findMessage(chatId: String, uniqueId: String): Message? = messagesNow(chatId).find { it.uniqueID == uniqueId }

    /**
     * Adds the messages, or replaces those of the same id. A copy without extras (as the server
     * sends it) keeps what the device stored of the message: its file, length and progress.
     */
    @Synchronized
    fun save(messages: List<Message>) {
        // Messages are grouped by chat, so each chat's list is rewritten once. For example, a
        // stored list [a, b] saved with [b', c] becomes [a, b', c]: b is dropped and b' is
        // appended, so a replaced message moves to the end. Two messages with the same id in one
        // call are both kept.
        messages.groupBy { it.chatId }.forEach { (chatId, added) ->
            val ids = added.map { it.id }.toSet()
            // Taken before the list is rewritten, so a server copy with null extras inherits the
            // stored message's extras, if any.
            val stored = chat(chatId).value.associateBy { it.id }
            chat(chatId).value = chat(chatId).value.filterNot { it.id in ids } +
                added.map { if (it.extras == null) it.copy(extras = stored[it.id]?.extras) else it }
        }
    }

    @Synchronized
    fun update(chatId: String, uniqueId: String, change: (Message) -> Message) {
        // Matches on either uniqueID or id and changes every match. With no match the new list
        // equals the old one, and the StateFlow does not emit it.
        chat(chatId).value = chat(chatId).value.map { if (it.uniqueID == uniqueId || it.id == uniqueId) change(it) else it }
    }

    @Synchronized
    fun remove(chatId: String, predicate: (Message) -> Boolean) {
        // Drops every message the predicate accepts.
        chat(chatId).value = chat(chatId).value.filterNot(predicate)
    }

    /**
     * Scans each chat's current list; a message present in several chats yields each of their ids.
     */
    fun chatIdsOf(uniqueId: String): List<String> = chats.filter { (_, flow) -> flow.value.any { it.uniqueID == uniqueId } }.keys.toList()

    fun syncData(chatId: String): MessageSyncData? = syncData[chatId]

    fun saveDraft(chatId: String, draft: String) {
        drafts[chatId] = draft
    }

    fun draft(chatId: String): String? = drafts[chatId]

    /**
     * Fetches a page of the conversation's newest messages (those older than `before` when given)
     * into the chat, and notes whether older ones are left on the server.
     */
    suspend fun fetchMessages(conversationId: String, chatId: String, before: Long?, limit: Long?): ApiResult<MessageSyncData> {
        // A null limit becomes PAGE_SIZE (20), and a null before asks for the newest page.
        val result = call { service.getMessages(LiveChatUtil.getScreenName(), conversationId, before, limit ?: PAGE_SIZE) }
        // A failure touches neither the cached messages nor the sync data.
        if (!result.isSuccess) return result.error
        val (data, more) = result.data!!
        // The more-data flag is inverted into the second argument, and the first argument is
        // always false. For example, more = true gives false, while false or a missing flag gives
        // true.
        val sync = MessageSyncData(false, more != true).also { syncData[chatId] = it }
        // A null data list saves nothing. Each fetched message is tagged with this chat and
        // conversation.
        save(data.orEmpty().map { it.toMessage(chatId, conversationId) })
        return ApiResult.Success(sync)
    }

    /** Sends the message to its conversation; the answer is the message as the server keeps it. */
    suspend fun send(conversationId: String, message: Message): ApiResult<Message> {
        // The body starts with id, sender, text and reply_to. A card answer adds type, value and
        // extra; a file adds type, name, MIME type and content, and the later map wins on type.
        // The file is read whole before call runs, so a read error is thrown to the caller rather
        // than returned.
        val body = mapOf("id" to message.id, "sender" to message.sender, "text" to message.content, "reply_to" to message.repliedTo?.uniqueID)
            .plus(message.respondedMessage?.let { mapOf("type" to message.messageType.name, "value" to it.value, "extra" to it.extra) }.orEmpty())
            .plus(message.attachment?.filePath?.let { path ->
                // A file travels with its name, MIME type and content (Base64)
                mapOf("type" to message.messageType.name, "file_name" to message.attachment.fileName, "mime_type" to message.attachment.mimeType,
                    "file" to Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP))
            }.orEmpty())
        val result = call { service.sendMessage(LiveChatUtil.getScreenName(), conversationId, body) }
        // The reply is rebuilt under the sent message's chat id. Its status and time come from
        // toMessage and it has no extras, so a later save restores them from the stored copy.
        return if (result.isSuccess) ApiResult.Success(result.data!!.first!!.toMessage(message.chatId, conversationId)) else result.error
    }

    /** Changes the text of a message sent before; the answer is the message as the server keeps it. */
    suspend fun edit(conversationId: String, chatId: String, uniqueId: String, text: String?): ApiResult<Message> {
        // uniqueId goes in the path as the message id; only the text is sent.
        val result = call { service.editMessage(LiveChatUtil.getScreenName(), conversationId, uniqueId, mapOf("text" to text)) }
        return if (result.isSuccess) ApiResult.Success(result.data!!.first!!.toMessage(chatId, conversationId)) else result.error
    }

    /**
     * Only the server copy is deleted; the cached message stays until remove is called.
     */
    suspend fun deleteRemote(conversationId: String, uniqueId: String): ApiResult<Any?> =
        call { service.deleteMessage(LiveChatUtil.getScreenName(), conversationId, uniqueId) }

    suspend fun read(conversationId: String, uniqueId: String): ApiResult<Any?> =
        call { service.readMessage(LiveChatUtil.getScreenName(), conversationId, uniqueId) }

    /** The answer's data and whether more is available, or the server's error. */
    private suspend fun <T> call(request: suspend () -> Response<SalesIQRestResponse<T>>): ApiResult<Pair<T?, Boolean?>> = try {
        // Any exception from the request, network failures included, becomes an Error that carries
        // it.
        val response = request()
        val body = response.body()
        // On success the pair holds the body's data and more-data flag, both null when the body is
        // missing. When the error body cannot be parsed, the HTTP code and message are used
        // instead.
        if (response.isSuccessful) ApiResult.Success(body?.data to body?.moreDataAvailable)
        else ResponseErrorParser.parseError(response, JsonSerializer.getGson())
            ?.let { ApiResult.Error(it.code, it.message) } ?: ApiResult.Error(response.code(), response.message())
    } catch (e: Exception) {
        // Cancellation is rethrown so that the coroutine still stops instead of reporting an
        // error.
        if (e is kotlinx.coroutines.CancellationException) throw e
        ApiResult.Error(null, e.message, e)
    }

    /**
     * Builds a Message from one server map. Its status is always Sent and extras is left null.
     */
    private fun Map<String, Any?>.toMessage(chatId: String, conversationId: String): Message {
        // attachment and meta are converted by turning their maps back into JSON and reading that
        // into the classes.
        val gson = JsonSerializer.getGson()
        // Any event makes this an info message, whatever its type field says. A missing or unknown
        // type falls back to Text, and a missing time gives 0.
        val event = this["event"] as String?
        return Message(
            id = this["id"].toString(),
            chatId = chatId,
            conversationId = conversationId,
            sender = this["sender"] as String?,
            displayName = this["display_name"] as String?,
            content = this["text"] as String?,
            messageType = if (event != null) Message.MessageType.InfoMessage
                else Message.MessageType.values().find { it.name == this["type"] } ?: Message.MessageType.Text,
            attachment = this["attachment"]?.let { gson.fromJson(gson.toJsonTree(it), Message.Attachment::class.java) },
            status = Message.Status.Sent,
            serverTime = (this["time"] as Number?)?.toLong() ?: 0,
            infoMessage = event?.let { Message.InfoMessage(it, this["display_name"] as String?) },
            meta = this["meta"]?.let { JsonSerializer.getGson().run { fromJson(toJson(it), Message.Meta::class.java) } },
            respondedMessage = (this["value"] as String?)?.let { Message.RespondedMessage(it, this["extra"] as String?) }
        )
    }

    /**
     * getInstance reuses the cached repository only for the very same Application object. Any
     * other object replaces it with a new, empty repository, dropping cached messages and drafts.
     */
    companion object {
        /** How many messages a fetch brings at most, unless told. */
        const val PAGE_SIZE = 20L

        /**
         * Guarded by the lock that getInstance synchronizes on.
         */
        private var instance: MessagesRepository? = null

        /** One repository for the application. */
        @JvmStatic
        @Synchronized
        fun getInstance(application: Application?): MessagesRepository =
            instance?.takeIf { it.application === application } ?: MessagesRepository(application).also { instance = it }
    }
}
