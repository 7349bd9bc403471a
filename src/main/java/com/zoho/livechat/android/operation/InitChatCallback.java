/*
 * Adapts an InitListener into a Kotlin Function0 whose invoke passes the listener to
 * ApplicationManager.notifyInitListener with a null second argument and returns that call's
 * result.
 */
package com.zoho.livechat.android.operation;

import com.zoho.commons.InitConfig;
import com.zoho.livechat.android.listeners.InitListener;

import kotlin.jvm.functions.Function0;

public final class InitChatCallback implements Function0 {
    public final InitListener initListener;

    public InitChatCallback(InitListener initListener, InitConfig initConfig) {
        this.initListener = initListener;
    }

    @Override
    public final Object invoke() {
        return ApplicationManager.notifyInitListener(this.initListener, null);
    }
}
