/*
 * Clickable link span that opens its url via LiveChatUtil.openUrl and draws underlined in the
 * accent color of the fragment's context, or black once the fragment has no context.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.ThemeUtils

internal class ContextUrlClickSpan(private val url: String, private val fragment: ChatMessagesFragment) : ClickableSpan() {
    override fun onClick(widget: View) {
        LiveChatUtil.openUrl(url)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Only a null context gives black; any non-null context goes straight to getAccentColor.
        fragment.context?.let {
            ds.color = ThemeUtils.getAccentColor(it)
        } ?: run {
            ds.color = Color.BLACK
        }
        ds.isUnderlineText = true
    }
}
