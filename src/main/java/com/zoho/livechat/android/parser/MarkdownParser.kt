/*
 * Converts one level of chat markdown into a Spannable. Each regex token's text is appended, and a
 * StyleSpan covers it when it was a starred or underscored pair.
 */
package com.zoho.livechat.android.parser

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** Turns the chat's markdown (*bold*, _italic_) into styled text. */
class MarkdownParser private constructor() {

    fun parse(text: CharSequence): Spannable {
        val result = SpannableStringBuilder()
        // Each token is a starred pair, an underscored pair, a run of plain text, or a lone marker
        // that is kept as text. For "a *b* _c" the tokens are "a ", "*b*", " ", "_" and "c", which
        // gives "a b _c" with only b bold. Styles do not nest, because a pair's inner text is
        // appended as is: "*x_y_*" shows "x_y_" in bold with no italic. Empty input gives an empty
        // result.
        Regex("""\*([^*]+)\*|_([^_]+)_|[^*_]+|[*_]""").findAll(text).forEach { match ->
            val start = result.length
            val (bold, italic) = match.destructured
            result.append(bold.ifEmpty { italic.ifEmpty { match.value } })
            if (bold.isNotEmpty() || italic.isNotEmpty()) {
                result.setSpan(StyleSpan(if (bold.isNotEmpty()) Typeface.BOLD else Typeface.ITALIC), start, result.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return result
    }

    fun parseName(sender: Message.Sender): Spannable = parse(sender.displayName)

    companion object {
        private val parser by lazy { MarkdownParser() }

        @JvmStatic
        fun getInstance(): MarkdownParser = parser
    }
}
