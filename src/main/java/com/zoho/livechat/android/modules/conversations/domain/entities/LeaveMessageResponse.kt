package com.zoho.livechat.android.modules.conversations.domain.entities

/** The server's answer to a message left on a missed conversation: whether an operator took it up. */
data class LeaveMessageResponse(val isConversationStarted: Boolean, val chatId: String?)
