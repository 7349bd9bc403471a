/*
 * Contract for notification preferences: read the last ApiResult, or update preferences through a
 * coroutine Continuation.
 */
package com.zoho.livechat.android.modules.notifications.domain.repositories;

import java.util.Map;

import com.zoho.livechat.android.modules.common.result.ApiResult;

import kotlin.coroutines.Continuation;

public interface NotificationPreferencesRepository {
    ApiResult getLastResult();

    Object updatePreferences(Map preferences, boolean enabled, Continuation continuation);
}
