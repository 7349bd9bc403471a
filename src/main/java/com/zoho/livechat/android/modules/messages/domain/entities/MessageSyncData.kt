package com.zoho.livechat.android.modules.messages.domain.entities

/**
 * What is known of a chat's messages on the server: more of them below, all of them above.
 */
data class MessageSyncData(
    val hasMoreDataAvailableAtBottom: Boolean?,
    val isAllMessagesReceivedFromTop: Boolean? = null
)
