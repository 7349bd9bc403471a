/*
 * Rewrites its field's text in place, then always reports the final text with editText's id.
 */
package com.payu.ui.view

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.payu.ui.view.fragments.CardInputCallback

/**
 * Formats a card field as it is typed and hands its text to the callback. Every separatorSpacing-th
 * character is the separator, so a spacing of 3 with '/' gives "MM/YY". The separator '\u0000'
 * means none: the text is passed on as typed.
 */
class CardInputWatcher(
    private val editText: EditText,
    private val separatorSpacing: Int,
    private val separator: Char,
    private val callback: CardInputCallback
) : TextWatcher {
    /**
     * Set around s.replace. The afterTextChanged call that replace triggers then returns at once,
     * so the callback runs once per edit, with the formatted text.
     */
    private var formatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        if (formatting) return
        if (separator != '\u0000') {
            val formatted = StringBuilder()
            for (c in s) {
                if (c == separator) continue
                // Places the separator at every position that is a multiple of separatorSpacing,
                // counting from 1. With 3 and '/', "122" becomes "12/2", and a trailing "12/"
                // becomes "12". A spacing of 0 throws ArithmeticException.
                if ((formatted.length + 1) % separatorSpacing == 0) formatted.append(separator)
                formatted.append(c)
            }
            if (formatted.toString() != s.toString()) {
                formatting = true
                s.replace(0, s.length, formatted)
                formatting = false
            }
        }
        callback.onFieldTextChanged(s.toString(), editText.id)
    }
}
