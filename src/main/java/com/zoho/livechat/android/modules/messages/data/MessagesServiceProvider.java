/*
 * A singleton whose getMessagesService asks the shared Retrofit instance to create a
 * MessagesService proxy on each call; nothing is cached here.
 */
package com.zoho.livechat.android.modules.messages.data;

import com.zoho.livechat.android.modules.common.JsonSerializer;
import com.zoho.livechat.android.modules.messages.data.remote.services.MessagesService;

public final class MessagesServiceProvider {
    public static final MessagesServiceProvider INSTANCE = new MessagesServiceProvider();

    public final MessagesService getMessagesService() {
        return JsonSerializer.getRetrofit().create(MessagesService.class);
    }
}
