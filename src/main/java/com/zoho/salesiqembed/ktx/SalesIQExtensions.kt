package com.zoho.salesiqembed.ktx

import java.io.OutputStream
import java.net.URLEncoder

/**
 * Writes the parameters as a form body (k=v&k2=v2, URL-encoded) and closes the stream.
 */
fun writeParams(outputStream: OutputStream, params: Map<String, String>) {
    outputStream.bufferedWriter().use { writer ->
        writer.write(params.entries.joinToString("&") { (key, value) ->
            URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8")
        })
    }
}
