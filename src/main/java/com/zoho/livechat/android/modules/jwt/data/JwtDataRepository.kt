/*
 * Holds one in-memory token for the visitor, plus flags for whether a token was accepted, whether
 * a renewal is in flight and which call type last succeeded. authenticate posts a token and, only
 * on success, stores it and sets those flags. logout posts the stored token and clears everything
 * on success. saveToken stores a token without contacting the server and without touching the
 * flags.
 */
package com.zoho.livechat.android.modules.jwt.data

import com.zoho.livechat.android.modules.common.result.ApiResult
import com.zoho.livechat.android.modules.jwt.data.local.entities.sources.JwtEntity
import com.zoho.livechat.android.modules.jwt.data.remote.JwtRemoteDataSource
import com.zoho.livechat.android.modules.jwt.domain.entities.JwtCallType
import com.zoho.livechat.android.modules.jwt.domain.entities.JwtToken
import com.zoho.livechat.android.modules.jwt.domain.repositories.JwtRepository
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * The SDK's JwtRepository: it keeps the visitor's token (JwtEntity) and signs the visitor in and
 * out at the chat server with it.
 */
class JwtDataRepository private constructor() : JwtRepository {

    private val remote by lazy { JwtRemoteDataSource() }
    private val local = JwtEntity()

    @Volatile
    private var authenticated = false

    @Volatile
    private var refreshing = false

    @Volatile
    private var lastCallType: JwtCallType? = null

    /**
     * Returns an Error with a null code when no token was ever saved, or after clearJwtToken.
     */
    override fun getJwtToken(): ApiResult<JwtToken> =
        local.jwt?.let { ApiResult.Success(it) } ?: ApiResult.Error(null, "No token is saved")

    /**
     * The call type of the last authentication that succeeded; null while the visitor is not signed in.
     */
    override fun getJwtStatus(): ApiResult<JwtCallType> = ApiResult.Success(lastCallType)

    /**
     * Resets the token and both sign-in fields but not refreshing, which only authenticate
     * manages.
     */
    override fun clearJwtToken(): ApiResult<Unit> {
        local.jwt = null
        authenticated = false
        lastCallType = null
        return ApiResult.Success(Unit)
    }

    override fun getAuthState(): ApiResult<Boolean> = ApiResult.Success(authenticated)

    /**
     * True while a renewal is being authenticated.
     */
    override fun getRefreshState(): ApiResult<Boolean> = ApiResult.Success(refreshing)

    /**
     * authenticated and lastCallType keep whatever values they had before.
     */
    override fun saveToken(jwtToken: JwtToken): ApiResult<Unit> {
        local.jwt = jwtToken
        return ApiResult.Success(Unit)
    }

    /**
     * Signs in with the token; once the server accepts it, it is the saved token.
     */
    override suspend fun authenticate(jwtToken: JwtToken, jwtCallType: JwtCallType): ApiResult<*> {
        // refreshing is true only while a Renewal request runs. The finally block resets it even
        // when the request throws, so getRefreshState does not stay true.
        refreshing = jwtCallType == JwtCallType.Renewal
        val result = try {
            remote.postJwtToken(LiveChatUtil.getScreenName(), LiveChatUtil.getAppID(), jwtToken.token).toApiResult()
        } finally {
            refreshing = false
        }
        // On failure, the previously saved token and flags stay as they were.
        if (result.isSuccess) {
            local.jwt = jwtToken
            authenticated = true
            lastCallType = jwtCallType
        }
        return result
    }

    /**
     * Signs the saved token out; once the server agrees, the token is cleared.
     */
    override suspend fun logout(): ApiResult<*> {
        // Without a saved token, no request is made.
        val token = local.jwt ?: return ApiResult.Error(null, "No token is saved")
        return remote.postJwtLogout(LiveChatUtil.getScreenName(), LiveChatUtil.getAppID(), token.token).toApiResult()
            .also { if (it.isSuccess) clearJwtToken() }
    }

    companion object {
        /**
         * Built on first access; the constructor is private, so this is the only instance.
         */
        @JvmStatic
        val instance: JwtDataRepository by lazy { JwtDataRepository() }
    }
}
