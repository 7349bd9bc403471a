/*
 * Contract for triggering a visitor by screen name and uvid, with a force flag.
 */
package com.zoho.livechat.android.modules.uts.data.repository;

import kotlin.coroutines.Continuation;

public interface UtsTriggerRepository {
    Object triggerVisitor(String screenName, String uvid, boolean force, Continuation continuation);
}
