/*
 * Stamps the payment type onto a built option and returns that same instance, changed in place
 * rather than copied.
 */
package com.payu.checkoutpro.reConverter

import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType

/**
 * The last step of every saved-option converter.
 */
object OptionPostProcessor {
    fun finish(option: PaymentOption, type: PaymentType): PaymentOption {
        option.paymentType = type
        return option
    }
}
