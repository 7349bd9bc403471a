/*
 * A buy-now-pay-later checkout option; it adds no fields to PaymentOption.
 */
package com.payu.base.models

class BnplOption : PaymentOption()
