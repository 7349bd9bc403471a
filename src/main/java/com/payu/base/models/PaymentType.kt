/*
 * Checkout payment kinds; also the outer key of PaymentConfig.optionsByType.
 */
package com.payu.base.models

/**
 * The kinds of payment the checkout offers; custom notes name them as their categories.
 */
enum class PaymentType {
    CARD, WALLET, BNPL
}
