/*
 * Wraps a JwtRepository supplied at construction and keeps it in a public final field.
 */
package com.zoho.livechat.android.modules.jwt.domain.usecases;

import com.zoho.livechat.android.modules.jwt.domain.repositories.JwtRepository;

public final class GetJwtTokenUseCase {
    public final JwtRepository repository;

    public GetJwtTokenUseCase(JwtRepository jwtRepository) {
        this.repository = jwtRepository;
    }
}
