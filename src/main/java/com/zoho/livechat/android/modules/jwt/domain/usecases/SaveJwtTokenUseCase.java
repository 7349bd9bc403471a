/*
 * Saves a JwtToken by calling the JwtRepository given at construction synchronously, and returns
 * the repository's ApiResult unchanged, so any success or failure reported there reaches the
 * caller as is.
 */
package com.zoho.livechat.android.modules.jwt.domain.usecases;

import com.zoho.livechat.android.modules.common.result.ApiResult;
import com.zoho.livechat.android.modules.jwt.domain.entities.JwtToken;
import com.zoho.livechat.android.modules.jwt.domain.repositories.JwtRepository;

public final class SaveJwtTokenUseCase {
    public final JwtRepository repository;

    public SaveJwtTokenUseCase(JwtRepository jwtRepository) {
        this.repository = jwtRepository;
    }

    public final ApiResult saveToken(JwtToken jwtToken) {
        return this.repository.saveToken(jwtToken);
    }
}
