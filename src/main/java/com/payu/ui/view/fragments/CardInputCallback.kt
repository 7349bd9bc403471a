/*
 * Implemented by the card form; CardInputWatcher calls it after formatting.
 */
package com.payu.ui.view.fragments

/**
 * Told the text of a card field each time it changes, with the field's view id.
 */
interface CardInputCallback {
    fun onFieldTextChanged(value: String, fieldId: Int)
}
