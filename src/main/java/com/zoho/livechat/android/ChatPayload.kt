package com.zoho.livechat.android

/** A chat as the host app is handed it. */
typealias ChatPayload = HashMap<String, Any>
