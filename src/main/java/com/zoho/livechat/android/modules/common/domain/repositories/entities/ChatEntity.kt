/*
 * Value holder for a chat's ids and status, compared by content because it is a data class.
 */
package com.zoho.livechat.android.modules.common.domain.repositories.entities

data class ChatEntity(val chatId: String?, val conversationId: String?, val status: Int)
