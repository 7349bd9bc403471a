/*
 * Clickable link span that opens its url through LiveChatUtil.openUrl and draws as underlined text
 * in the theme's accent color, falling back to black when the fragment's context fails the isValid
 * check.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.ThemeUtils
import com.zoho.salesiqembed.ktx.isValid

internal class ConditionalUrlSpan(private val url: String, private val fragment: ChatMessagesFragment) : ClickableSpan() {
    override fun onClick(widget: View) {
        LiveChatUtil.openUrl(url)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Checked at every draw, since the fragment may be detached by then.
        if (fragment.context.isValid()) {
            ds.color = ThemeUtils.getAccentColor(fragment.context)
        } else {
            ds.color = Color.BLACK
        }
        ds.isUnderlineText = true
    }
}
