package com.zoho.livechat.android.modules.messages.domain.entities

/** What a visitor can do to a message; the order is the order offered. */
enum class MessageAction { Reply, Edit, Copy, Delete, Retry, Read }
