/*
 * Sorts messages by serverTime, newest first, for example 9 before 5. Null messages or times go
 * last, because compareValues treats null as smallest.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.modules.messages.domain.entities.Message

internal class ServerTimeComparator : Comparator<Message?> {
    override fun compare(o1: Message?, o2: Message?): Int =
        compareValues(o2?.serverTime, o1?.serverTime)
}
