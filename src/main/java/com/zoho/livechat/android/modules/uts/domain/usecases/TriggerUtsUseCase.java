package com.zoho.livechat.android.modules.uts.domain.usecases;

import com.zoho.livechat.android.modules.uts.data.repository.UtsTriggerRepository;
import com.zoho.livechat.android.utils.LiveChatUtil;

import kotlin.coroutines.Continuation;

public final class TriggerUtsUseCase {
    public final UtsTriggerRepository repository;

    public TriggerUtsUseCase(UtsTriggerRepository utsTriggerRepository) {
        this.repository = utsTriggerRepository;
    }

    /**
     * Forwards every argument unchanged, including force. The result or suspension marker comes
     * straight from the repository.
     */
    public final Object trigger(String screenName, String uvid, boolean force, Continuation continuation) {
        return this.repository.triggerVisitor(screenName, uvid, force, continuation);
    }

    /**
     * The visitor opened the screen at uriPath: triggers the visitor's UTS call, forced unless this
     * is a back navigation.
     */
    public final Object execute(String uriPath, String referrer, boolean isBackNavigation, Continuation continuation) {
        return trigger(LiveChatUtil.getScreenName(), LiveChatUtil.getAnnonID(), !isBackNavigation, continuation);
    }
}
