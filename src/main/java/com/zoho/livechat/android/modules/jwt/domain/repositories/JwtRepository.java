/*
 * Declares the JWT repository contract. getJwtToken, saveToken, clearJwtToken and the status and
 * state getters return an ApiResult directly. authenticate and logout take a Kotlin Continuation
 * and return Object, which is how a suspend function looks from Java.
 */
package com.zoho.livechat.android.modules.jwt.domain.repositories;

import com.zoho.livechat.android.modules.common.result.ApiResult;
import com.zoho.livechat.android.modules.jwt.domain.entities.JwtCallType;
import com.zoho.livechat.android.modules.jwt.domain.entities.JwtToken;

import kotlin.coroutines.Continuation;

public interface JwtRepository {
    ApiResult getJwtToken();

    ApiResult getJwtStatus();

    ApiResult clearJwtToken();

    Object authenticate(JwtToken jwtToken, JwtCallType jwtCallType, Continuation continuation);

    ApiResult getAuthState();

    ApiResult getRefreshState();

    ApiResult saveToken(JwtToken jwtToken);

    Object logout(Continuation continuation);
}
