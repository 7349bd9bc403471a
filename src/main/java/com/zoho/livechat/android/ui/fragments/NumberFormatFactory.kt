package com.zoho.livechat.android.ui.fragments

import java.text.NumberFormat
import java.util.Locale

/**
 * Factory for creating NumberFormat instances.
 */
object NumberFormatFactory : () -> NumberFormat {
    /**
     * The default locale is read on each call, so later locale changes apply to new formats.
     */
    override fun invoke(): NumberFormat =  NumberFormat.getInstance(Locale.getDefault())
}
