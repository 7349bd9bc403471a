/*
 * Lists the three JwtCallType values that JwtRepository.authenticate accepts, and keeps them in an
 * EnumEntries list built once from values().
 */
package com.zoho.livechat.android.modules.jwt.domain.entities;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum JwtCallType {
    Initialisation,
    Renewal,
    ApiCallValidation;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
