/*
 * Process-wide singleton whose one mutable slot, apiLayer, is null until the host sets it; config
 * and primaryColor may be null too.
 */
package com.payu.ui

/**
 * Holds the checkout session the payment UI runs in. The card form reads the merchant's primary
 * colour from its config; with no session set, the UI keeps its own colours.
 */
object SdkUiInitializer {
    var apiLayer: ApiLayer? = null

    class ApiLayer(val config: Config?)

    /** primaryColor is a colour string such as "#1565C0". */
    class Config(val primaryColor: String?)
}
