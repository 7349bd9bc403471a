package com.zoho.livechat.android.modules.messages.ui.fragments

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.ThemeUtils

/**
 * Clickable link span that opens its url via LiveChatUtil.openUrl and draws underlined in the
 * accent color taken from the fragment's activity, with no fallback color.
 */
internal class UrlClickSpan(private val url: String, private val fragment: ChatMessagesFragment) : ClickableSpan() {
    override fun onClick(widget: View) {
        LiveChatUtil.openUrl(url)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = ThemeUtils.getAccentColor(fragment.activity)
        ds.isUnderlineText = true
    }
}
