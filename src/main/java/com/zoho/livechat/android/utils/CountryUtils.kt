/*
 * Builds Country entries from libphonenumber's supported regions and looks them up by text or by
 * ISO code.
 */
package com.zoho.livechat.android.utils

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.zoho.livechat.android.models.Country
import java.util.Locale

/** The countries with their dial codes, by name, from the phone numbering plan's regions. */
object CountryUtils {

    private val phoneNumbers get() = PhoneNumberUtil.getInstance()

    @JvmStatic
    fun getCountries(): ArrayList<Country> = phoneNumbers.supportedRegions
        .map { Country(Locale("", it).getDisplayCountry(Locale.ENGLISH), "+" + phoneNumbers.getCountryCodeForRegion(it)) }
        .sortedBy { it.name }.toCollection(ArrayList())

    /** The countries whose name or dial code holds the query, e.g. "ind" or "+91". */
    @JvmStatic
    fun searchCountries(query: String): ArrayList<Country> =
        getCountries().filter { it.name.contains(query, true) || it.dialCode.contains(query) }.toCollection(ArrayList())

    /** The dial code of the country of that ISO code ("in": "+91"), or null for an unknown one. */
    @JvmStatic
    fun getDialCodeForCountry(isoCode: String?): String? =
        phoneNumbers.getCountryCodeForRegion(isoCode.orEmpty().uppercase()).takeIf { it != 0 }?.let { "+$it" }
}
