/*
 * Small Kotlin extensions that turn nullable values into plain defaults and checks, write
 * form-encoded request bodies, test whether a context or argument bundle is usable, and set a
 * toolbar's subtitle from a string resource. Each is a single expression with no shared state.
 */
package com.zoho.salesiqembed.ktx

import android.os.Bundle
import android.app.Activity
import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import com.zoho.livechat.android.models.SalesIQChat
import java.io.OutputStream
import java.net.URLEncoder

/**
 * Writes the parameters as a form body (k=v&k2=v2, URL-encoded) and closes the stream.
 */
fun writeParams(outputStream: OutputStream, params: Map<String, String>) {
    // use closes the writer and with it the stream, even when encoding throws; an empty map writes
    // an empty body.
    outputStream.bufferedWriter().use { writer ->
        writer.write(params.entries.joinToString("&") { (key, value) ->
            URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8")
        })
    }
}

fun Any?.isNotNull(): Boolean = this != null

fun Any?.isNull(): Boolean = this == null

fun String?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()

fun Boolean?.orFalse(): Boolean = this ?: false

fun Boolean?.isTrue(): Boolean = this == true

/** Whether these arguments open an article: they carry its id. */
fun Bundle.isArticleOpen(): Boolean = !getString("article_id").isNullOrEmpty()

fun Int?.orDefault(default: Int): Int = this ?: default

fun Int?.orZero(): Int = this ?: 0

fun Boolean?.toBooleanOrFalse(): Boolean = this ?: false

fun Int?.toIntOrZero(): Int = this ?: 0

fun Long?.toLongOrZero(): Long = this ?: 0L

/** A context to show in: there is one, and an activity that is not finishing. */
fun Context?.isValid(): Boolean = this != null && (this !is Activity || !isFinishing)

/** A value that says something: not null, empty or "null". */
fun String?.isValid(): Boolean = !isNullOrBlank() && this != "null"

fun isPresent(value: Any?): Boolean = value != null

/** The text's number; 0 for none or anything else. */
fun String?.toLongValue(): Long = this?.trim()?.toLongOrNull() ?: 0L

/**
 * Surrounding spaces are trimmed; text that is not a whole number, or overflows Int, gives 0: " 12
 * " is 12, "1.5" is 0.
 */
fun String?.toIntValue(): Int = this?.trim()?.toIntOrNull() ?: 0

/** A conversation is unavailable once the SDK no longer holds its chat (deleted or never known). */
val SalesIQChat?.isUnavailable: Boolean get() = this == null

fun Toolbar.showSubtitle(@StringRes text: Int) {
    // The resource is resolved through the toolbar's own context.
    subtitle = context.getString(text)
}
