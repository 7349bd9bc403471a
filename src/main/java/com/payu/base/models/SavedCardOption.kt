/*
 * Holds a saved card's token and network data; the charge fields stay 0.0 and every reference
 * stays null until a converter sets them, and isTokenTxn starts false.
 */
package com.payu.base.models

/**
 * A card the user saved, paid with its token. additionalCharge and gstPercentageValue are the
 * charge the bank code carries and the GST on it.
 */
class SavedCardOption : PaymentOption() {
    var cardNumber: String? = null
    var bankCode: String? = null
    var cardBinInfo: CardBinInfo? = null
    var cardToken: String? = null
    var isTokenTxn: Boolean = false
    var paymentMode: String? = null
    var userCredential: String? = null
    var additionalCharge: Double = 0.0
    var gstPercentageValue: Double = 0.0
}
