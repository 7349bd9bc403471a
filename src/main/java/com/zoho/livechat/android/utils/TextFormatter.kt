/*
 * Two text helpers. One runs a message's text through the shared MarkdownParser and wraps the
 * result in a new builder. The other deletes every occurrence of a marker from the given builder
 * in place.
 */
package com.zoho.livechat.android.utils

import android.content.Context
import android.text.SpannableStringBuilder
import com.zoho.livechat.android.parser.MarkdownParser

/** Formats a message's text for a one-line preview. */
object TextFormatter {

    /** The text with its markdown (*bold*, _italic_) applied. */
    @JvmStatic
    fun applyMarkdown(
        context: Context, text: SpannableStringBuilder, linkColor: Int, quoteColor: Int, bulletColor: Int,
        singleLine: Boolean, textSize: Float, trim: Boolean, markdowns: List<String>?
    ): SpannableStringBuilder = SpannableStringBuilder(MarkdownParser.getInstance().parse(text))

    /** The text without its markers (such as the "___" of a blank to fill). */
    @JvmStatic
    fun processMarker(text: SpannableStringBuilder, marker: String): SpannableStringBuilder {
        // The builder passed in is changed and returned. Each search resumes where the last
        // deletion happened, so text joined by a removal is checked again: "a______b" with "___"
        // loses both copies and becomes "ab".
        var index = text.indexOf(marker)
        while (index >= 0) {
            text.delete(index, index + marker.length)
            index = text.indexOf(marker, index)
        }
        return text
    }
}
