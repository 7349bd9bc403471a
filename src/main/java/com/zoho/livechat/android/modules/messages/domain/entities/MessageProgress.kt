package com.zoho.livechat.android.modules.messages.domain.entities

/** How far a message's file has been sent or fetched, in percent. */
data class MessageProgress(val messageId: String, val progress: Int)
