/*
 * Stateless helpers that turn gateway codes into checkout types and build the params an option
 * adds to a request.
 */
package com.payu.checkoutpro.utils

import com.payu.base.models.CardScheme
import com.payu.base.models.CardType

/**
 * Matching is by enum constant name, so renaming a CardScheme or CardType constant changes which
 * codes match. For example, getCardTypeFor("DC1234") fails the CC prefix test, passes the DC test
 * and returns DC, while getCardScheme(null) matches no constant and returns UNKNOWN.
 */
object PaymentUtils {
    /** The parameters an option adds to the payment request: here one key and its value. */
    fun buildOtherParams(key: String, value: String?): HashMap<String, Any?> = hashMapOf(key to value)

    /** The network whose code this is, ignoring case; UNKNOWN for any other code. */
    fun getCardScheme(code: String?): CardScheme =
        CardScheme.values().firstOrNull { it.name.equals(code, ignoreCase = true) } ?: CardScheme.UNKNOWN

    /** The card type a card ref begins with ("cc..." or "dc..."); a ref that names neither counts as credit. */
    fun getCardTypeFor(cardRef: String): CardType =
        CardType.values().firstOrNull { cardRef.startsWith(it.name, ignoreCase = true) } ?: CardType.CC
}
