package com.zoho.livechat.android.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.zoho.livechat.android.provider.MobilistenInitProvider;

public class ChatConfig {

    /**
     * The SDK's settings; null before the SDK has started.
     */
    public static SharedPreferences getPreferences() {
        Context context = MobilistenInitProvider.getAppContext();
        return context == null ? null : context.getSharedPreferences("siq_session", Context.MODE_PRIVATE);
    }
}
