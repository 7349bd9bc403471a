/*
 * Supplies a new, empty ArrayList on every call, so callers never share one.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

private object NewListSupplier : Function0<ArrayList<Any>> {
    override fun invoke(): ArrayList<Any> = ArrayList()
}
