/*
 * Mutable fields shared by every checkout option subclass; all start null or false, and
 * OptionPostProcessor.finish sets paymentType as the last step.
 */
package com.payu.base.models

/**
 * A payment option shown at checkout. otherParams holds what the option adds to the payment
 * request, as PaymentUtils.buildOtherParams builds it.
 */
open class PaymentOption {
    var bankName: String? = null
    var otherParams: Any? = null
    var isBankDown: Boolean = false
    var paymentType: PaymentType? = null
    var subText: String? = null
    var phoneNumber: String? = null
    var pgAppVersion: String? = null
}
