/*
 * Holds one application-wide coroutine scope on the main dispatcher and the launcher's mutex, and
 * makes a fresh background scope on each request.
 */
package com.zoho.livechat.android.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.Mutex

object AppCoroutineScopes {

    /**
     * SupervisorJob keeps one failing child from cancelling its siblings or the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * The scope of work that outlives screens. It runs on the main thread, whose Looper the SDK's
     * timers need.
     */
    @JvmStatic
    fun getApplicationScope(): CoroutineScope = scope

    object Mutexes {
        /**
         * One process-wide Mutex; it is not reentrant, so relocking it while held suspends
         * forever.
         */
        private val launcherMutex = Mutex()

        /** Keeps the launcher's window changes from interleaving. */
        @JvmStatic
        fun getLauncherMutex(): Mutex = launcherMutex
    }

    /** A scope for work kept off the main thread. */
    @JvmStatic
    fun backgroundScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
}
