/*
 * NavigationHandler passes each fragment it builds to onFragment.
 */
package com.payu.checkoutpro.listeners

import androidx.fragment.app.Fragment

/**
 * Gets each fragment that NavigationHandler built, on the main thread.
 */
interface FragmentListener {
    fun onFragment(fragment: Fragment)
}
