package com.zoho.livechat.android.modules.jwt.domain.entities

/**
 * The token that the host app signs the visitor in with.
 */
data class JwtToken(val token: String)
