package com.zoho.livechat.android.modules.conversations.data.local

/**
 * The bot that a triggered chat waits for.
 */
data class WaitingChatDetails(val botId: String?, val botName: String?, val isIntelligentTrigger: Boolean)
