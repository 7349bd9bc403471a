package com.zoho.livechat.android.operation;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.zoho.livechat.android.listeners.InitListener;
import com.zoho.livechat.android.modules.common.domain.repositories.entities.SalesIQError;
import com.zoho.livechat.android.provider.MobilistenInitProvider;

import kotlin.Unit;

public class ApplicationManager {

    private static Activity currentActivity;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs what is posted to it on the main thread.
     */
    public Handler getUiHandler() {
        return uiHandler;
    }

    public Application getApplication() {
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
        if (listener != null) {
            if (error == null) {
                listener.onInitSuccess();
            } else {
                listener.onInitError(error.getCode(), error.getMessage());
            }
        }
        return Unit.INSTANCE;
    }
}
