/*
 * Holds SDK-wide UI state: static fields for the foreground flag, the list of live activity hash
 * codes and the resumed SDK activity, and per instance a Handler on the main looper and each
 * module's activity configurations. MobilistenInitProvider creates the instance and hands it to
 * ZohoLiveChat, while the static members are used without any instance. notifyInitListener turns
 * an init outcome into the matching listener callback.
 */
package com.zoho.livechat.android.operation;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.zoho.livechat.android.ModuleType;

import com.zoho.livechat.android.listeners.InitListener;
import com.zoho.livechat.android.modules.common.domain.repositories.entities.SalesIQError;
import com.zoho.livechat.android.provider.MobilistenInitProvider;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

public class ApplicationManager {

    /**
     * ChatActivity sets this when it resumes and clears it when it pauses.
     */
    private static Activity currentActivity;

    /**
     * Whether one of the host app's activities is started (ActivityLifecycleTracker keeps it).
     */
    public static boolean isAppInForeground;

    /**
     * The hash codes of the host app's living activities, oldest first.
     */
    public static final List<Integer> activityHashCodes = new ArrayList<>();

    /**
     * Handed out live by getActivityConfigurations, so callers read and change this same map
     * rather than a copy.
     */
    private final Map<ModuleType, Hashtable<String, Boolean>> activityConfigurations = new ConcurrentHashMap<>();

    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs what is posted to it on the main thread.
     */
    public Handler getUiHandler() {
        return uiHandler;
    }

    /**
     * Per module, the activities (by canonical name) that show its parts or not, as the host sets them.
     */
    public Map<ModuleType, Hashtable<String, Boolean>> getActivityConfigurations() {
        return activityConfigurations;
    }

    public static boolean hasSingleActivity() {
        // Also true while no activity hash code is recorded yet.
        return activityHashCodes.size() <= 1;
    }

    public Application getApplication() {
        // Read from MobilistenInitProvider's static field, which stays null until that provider's
        // onCreate has run.
        return MobilistenInitProvider.application();
    }

    /**
     * The SDK's activity in front, or null.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Tells the listener that init finished: a null error means it succeeded.
     */
    public static Unit notifyInitListener(InitListener listener, SalesIQError error) {
        // A null listener is skipped, and Unit is returned either way.
        if (listener != null) {
            if (error == null) {
                listener.onInitSuccess();
            } else {
                listener.onInitError(error.getCode(), error.getMessage());
            }
        }
        // The Unit return lets Kotlin code use this where a function returning Unit is expected.
        return Unit.INSTANCE;
    }
}
