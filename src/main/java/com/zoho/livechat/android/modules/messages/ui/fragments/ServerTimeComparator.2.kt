package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.modules.messages.domain.entities.Message

private class ServerTimeComparator : Comparator<Message?> {
    override fun compare(o1: Message?, o2: Message?): Int {
        // Arguments are swapped, giving newest serverTime first; null messages or times sort last.
        return compareValues(o2?.serverTime, o1?.serverTime)
    }
}
