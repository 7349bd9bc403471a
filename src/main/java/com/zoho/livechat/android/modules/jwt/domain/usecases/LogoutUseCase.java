/*
 * Passes logout straight to the JwtRepository given at construction, handing its Continuation
 * through, so the repository's suspending result becomes this call's result.
 */
package com.zoho.livechat.android.modules.jwt.domain.usecases;

import com.zoho.livechat.android.modules.jwt.domain.repositories.JwtRepository;

import kotlin.coroutines.Continuation;

public final class LogoutUseCase {
    public final JwtRepository repository;

    public LogoutUseCase(JwtRepository jwtRepository) {
        this.repository = jwtRepository;
    }

    public final Object logout(Continuation continuation) {
        return this.repository.logout(continuation);
    }
}
