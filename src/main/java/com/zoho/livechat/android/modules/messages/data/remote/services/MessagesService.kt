package com.zoho.livechat.android.modules.messages.data.remote.services

/**
 * The chat server's message calls (Retrofit).
 */
interface MessagesService
