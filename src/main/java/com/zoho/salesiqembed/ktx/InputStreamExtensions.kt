@file:JvmName("InputStreamExtensions")

package com.zoho.salesiqembed.ktx

import java.io.InputStream

/**
 * The whole stream as UTF-8 text, closing it; "" when there is no stream.
 */
fun readAsString(inputStream: InputStream?): String =
    inputStream?.bufferedReader()?.use { it.readText() }.orEmpty()
