/*
 * Uses the ContentProvider start-up hook to capture the Application. onCreate stores the
 * application in a static field, gives ZohoLiveChat a new ApplicationManager and starts
 * ActivityLifecycleTracker. The two static accessors then hand that application to the rest of the
 * SDK.
 */
package com.zoho.livechat.android.provider;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.modules.common.ui.lifecycle.ActivityLifecycleTracker;
import com.zoho.livechat.android.operation.ApplicationManager;

/**
 * Starts the SDK with the host app: Android creates it from the manifest before the application
 * starts. It serves no data.
 */
public class MobilistenInitProvider extends ContentProvider {

    /**
     * Null until onCreate runs. application() and getAppContext() both return this same object.
     */
    private static Application application;

    @Override
    public boolean onCreate() {
        application = (Application) getContext().getApplicationContext();
        ZohoLiveChat.setApplicationManager(new ApplicationManager());
        ActivityLifecycleTracker.start(application);
        // Returning true reports the provider as loaded.
        return true;
    }

    public static Application application() {
        return application;
    }

    public static Context getAppContext() {
        return application;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every data operation does nothing. query and getType return null, insert returns no URI,
        // and delete and update report zero rows.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
