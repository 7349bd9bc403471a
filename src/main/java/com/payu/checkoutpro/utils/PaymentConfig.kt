/*
 * Session-wide mutable singleton state: options grouped by payment type and then by code, and the
 * last quick-pay answer, which is null until one is stored.
 */
package com.payu.checkoutpro.utils

import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.india.Model.QuickPayResponse

/**
 * The checkout session's settings: the payment options it offers, by type and code, and the last
 * quick-pay answer, whose charges and GST the saved cards carry.
 */
object PaymentConfig {
    @JvmField
    var optionsByType: HashMap<PaymentType, HashMap<String, PaymentOption>> = HashMap()

    @JvmField
    var quickPayResponse: QuickPayResponse? = null
}
