package com.zoho.livechat.android.utils

import kotlinx.coroutines.Job
import java.util.concurrent.ConcurrentHashMap

object LiveChatGlobals {

    /** The jobs sending messages with files, by "chatId_messageUID", so that they can be cancelled. */
    val sendJobs: MutableMap<String, Job> = ConcurrentHashMap()
}
