/*
 * Passes authentication of a JwtToken for a given JwtCallType straight to the JwtRepository given
 * at construction. The Continuation and the Object result go through unchanged, so the caller
 * suspends exactly as the repository does and gets its result as is.
 */
package com.zoho.livechat.android.modules.jwt.domain.usecases;

import com.zoho.livechat.android.modules.jwt.domain.entities.JwtCallType;
import com.zoho.livechat.android.modules.jwt.domain.entities.JwtToken;
import com.zoho.livechat.android.modules.jwt.domain.repositories.JwtRepository;

import kotlin.coroutines.Continuation;

public final class AuthenticateUseCase {
    public final JwtRepository repository;

    public AuthenticateUseCase(JwtRepository jwtRepository) {
        this.repository = jwtRepository;
    }

    public final Object authenticate(JwtToken jwtToken, JwtCallType jwtCallType, Continuation continuation) {
        return this.repository.authenticate(jwtToken, jwtCallType, continuation);
    }
}
