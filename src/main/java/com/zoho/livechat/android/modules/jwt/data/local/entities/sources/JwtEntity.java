/*
 * Holds a single JwtToken in a public mutable field, also reachable through a getter and setter.
 */
package com.zoho.livechat.android.modules.jwt.data.local.entities.sources;

import com.zoho.livechat.android.modules.jwt.domain.entities.JwtToken;

public final class JwtEntity {
    public JwtToken jwt;

    public final JwtToken getJwt() {
        return this.jwt;
    }

    public final void setJwt(JwtToken jwtToken) {
        this.jwt = jwtToken;
    }
}
