/*
 * A wallet checkout option; it adds no fields to PaymentOption.
 */
package com.payu.base.models

class WalletOption : PaymentOption()
