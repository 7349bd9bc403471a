/*
 * Card network codes; PaymentUtils.getCardScheme maps any code it cannot match to UNKNOWN.
 */
package com.payu.base.models

/**
 * The card networks, under the codes that saved options carry. AMEX asks for a four-digit CVV, and
 * SMAE cards have neither expiry nor CVV.
 */
enum class CardScheme {
    VISA, MAST, MAES, SMAE, AMEX, DINR, JCB, RUPAY, UNKNOWN
}
