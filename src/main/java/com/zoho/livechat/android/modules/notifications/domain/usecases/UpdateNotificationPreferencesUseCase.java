/*
 * Use case that forwards preference updates to the repository it was built with, returning the
 * repository's result unchanged, including any value the Continuation later receives.
 */
package com.zoho.livechat.android.modules.notifications.domain.usecases;

import java.util.Map;

import com.zoho.livechat.android.modules.notifications.domain.repositories.NotificationPreferencesRepository;

import kotlin.coroutines.Continuation;

public final class UpdateNotificationPreferencesUseCase {
    public NotificationPreferencesRepository repository;

    public UpdateNotificationPreferencesUseCase(NotificationPreferencesRepository notificationPreferencesRepository) {
        this.repository = notificationPreferencesRepository;
    }

    /**
     * Arguments are not checked here, so null or empty maps reach the repository as given.
     */
    public final Object updatePreferences(Map preferences, boolean enabled, Continuation continuation) {
        return this.repository.updatePreferences(preferences, enabled, continuation);
    }
}
