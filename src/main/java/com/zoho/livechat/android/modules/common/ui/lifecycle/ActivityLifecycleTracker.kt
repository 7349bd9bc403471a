/*
 * Counts activity starts against stops to tell foreground from background, and compares each
 * resumed activity with the current one in ApplicationManager to track the previous one. The count
 * alone sets isAppInForeground, so the app reads as in the foreground only while some activity
 * lies between onStart and onStop. Each resumed window gets the shared keyboard listener, and
 * LauncherManager is refreshed on every resume and once the count reaches zero. start resets the
 * shared ApplicationManager state before it registers a fresh tracker, so that state begins empty.
 */
package com.zoho.livechat.android.modules.common.ui.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.ViewTreeObserver
import com.zoho.livechat.android.modules.common.ui.LauncherManager
import com.zoho.livechat.android.operation.ApplicationManager

/**
 * Follows the host app's activities (MobilistenInitProvider starts it): which one is in front, which
 * was before it, whether the app is in the foreground; it shows the launcher over each activity that
 * comes to the front, takes it away with the activity, and hides it while the keyboard covers it.
 */
class ActivityLifecycleTracker private constructor() : Application.ActivityLifecycleCallbacks {

    /**
     * Set only when a different activity resumes, and cleared when the activity it points to is
     * destroyed.
     */
    private var previousActivity: Activity? = null

    /**
     * Start/stop balance: if A starts (1) and B starts (2), A stopping (1) keeps the app in the
     * foreground, and B stopping (0) moves it to the background.
     */
    private var startedActivities = 0

    /**
     * A single shared instance, so the same object can be removed from and added to any window.
     */
    private val keyboardListener = ViewTreeObserver.OnGlobalLayoutListener { LauncherManager.handleKeyboardVisibility() }

    fun getPreviousActivity(): Activity? = previousActivity

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Hash codes mark the live activities in ApplicationManager; they are added on create and
        // removed on destroy.
        ApplicationManager.activityHashCodes.add(activity.hashCode())
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
        ApplicationManager.isAppInForeground = true
    }

    override fun onActivityResumed(activity: Activity) {
        val current = ApplicationManager.getCurrentActivity()
        // A resume of the activity that is already current, such as a return from the background,
        // leaves previousActivity unchanged.
        if (current != null && current !== activity) previousActivity = current
        ApplicationManager.setCurrentActivity(activity)
        activity.window.decorView.viewTreeObserver.run {
            // Removing the listener first keeps a window that resumes again from holding it twice
            // and calling LauncherManager twice on each layout.
            removeOnGlobalLayoutListener(keyboardListener)
            addOnGlobalLayoutListener(keyboardListener)
        }
        LauncherManager.refreshChatBubble()
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        startedActivities--
        ApplicationManager.isAppInForeground = startedActivities > 0
        // The bubble is refreshed only on the move to the background; a stop while other
        // activities remain started changes nothing here.
        if (!ApplicationManager.isAppInForeground) LauncherManager.refreshChatBubble()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // The launcher's view is taken off the dying activity before the tracker drops its
        // references to it.
        LauncherManager.removeChatView(activity)
        ApplicationManager.activityHashCodes.remove(activity.hashCode())
        if (previousActivity === activity) previousActivity = null
        // Clearing only when this activity is current keeps a newer activity in place, since
        // during navigation the next activity usually resumes before the old one is destroyed.
        if (ApplicationManager.getCurrentActivity() === activity) ApplicationManager.setCurrentActivity(null)
    }

    companion object {
        /**
         * start replaces this with the tracker it registers, so getInstance returns the latest
         * one.
         */
        private var instance = ActivityLifecycleTracker()

        @JvmStatic
        fun getInstance(): ActivityLifecycleTracker = instance

        /** Follows the app's activities from its start, when none lives yet. */
        @JvmStatic
        fun start(application: Application) {
            // Clears state left from any earlier tracker, so the new one counts from zero.
            ApplicationManager.activityHashCodes.clear()
            ApplicationManager.isAppInForeground = false
            ApplicationManager.setCurrentActivity(null)
            instance = ActivityLifecycleTracker().also { application.registerActivityLifecycleCallbacks(it) }
        }
    }
}
