/*
 * Holds run-time state beside the stored settings: a map from activity hash code to that
 * activity's launcher window, and a read-only flow of whether the launcher is suppressed. clear
 * wipes every stored setting through ChatConfig.
 */
package com.zoho.livechat.android.config

import android.app.Activity
import android.widget.FrameLayout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.concurrent.ConcurrentHashMap

/**
 * What the SDK keeps while it runs, beside its settings (ChatConfig): the launcher window shown over
 * each activity and whether the launcher is kept off the screen; it also reads the clock and forgets
 * the settings.
 */
object ChatState {

    @JvmStatic
    fun getCurrentTime(): Long = System.currentTimeMillis()

    /**
     * Private, so only this object can change it; others see it as a read-only StateFlow.
     */
    private val launcherSuppressedState = MutableStateFlow<Boolean?>(false)

    /** The launcher window shown over each activity, by the activity's hash code. */
    private val launcherViews = ConcurrentHashMap<Int, FrameLayout>()

    /** Forgets the SDK's settings. */
    @JvmStatic
    fun clear() {
        // Removes every key, not only the launcher's; before the SDK starts, the ?. chain skips
        // the call.
        ChatConfig.getPreferences()?.edit()?.clear()?.apply()
    }

    /** True while the launcher is kept off the screen; it is not shown then, nor removed. */
    @JvmStatic
    fun getLauncherSuppressedState(): StateFlow<Boolean?> = launcherSuppressedState

    @JvmStatic
    fun getLauncherView(activity: Activity?): FrameLayout? = activity?.let { launcherViews[it.hashCode()] }

    @JvmStatic
    fun setLauncherView(activity: Activity, view: FrameLayout?) {
        // ConcurrentHashMap rejects null values, so a null view removes the entry instead of
        // storing null.
        if (view == null) launcherViews.remove(activity.hashCode()) else launcherViews[activity.hashCode()] = view
    }

    @JvmStatic
    fun clearLauncherView(activity: Activity?) {
        activity?.let { launcherViews.remove(it.hashCode()) }
    }
}
