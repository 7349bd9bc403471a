/*
 * Card type codes; PaymentUtils.getCardTypeFor matches refs against these names.
 */
package com.payu.base.models

/**
 * Credit or debit card. SavedCardConverter reads the charges by ordinal: CC first, DC second.
 */
enum class CardType {
    CC, DC
}
