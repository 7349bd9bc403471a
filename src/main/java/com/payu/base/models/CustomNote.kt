package com.payu.base.models

/**
 * A note the merchant shows with the payment types it names, or with every type when none is named.
 */
class CustomNote(val customNote: String, val customNoteCategory: ArrayList<PaymentType>)
