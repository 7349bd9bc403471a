/*
 * Holds the one local HTTP server that all tests share and restarts the SDK against it. configure
 * rebuilds the app's state and writes the server URL and the visitor's identifiers into the SDK
 * preferences. jwt builds tokens that the server accepts, and await runs Robolectric's main looper
 * while a test waits for a later result.
 */
package com.zoho.livechat.android

import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import chatserver.StandInChatServer
import com.zoho.livechat.android.config.ChatConfig
import com.zoho.livechat.android.constants.ApiConstants
import com.zoho.livechat.android.provider.MobilistenInitProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Base64

/** The tests' stand-in chat server, and the SDK started (as Android does) with its settings pointed at it. */
object StandIn {
    val server by lazy { StandInChatServer() }

    fun configure(visitorId: String = "visitor-1") {
        // Each test starts the app anew: the screens an earlier one left open keep their own broadcast manager
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(MobilistenInitProvider::class.java)
        ChatConfig.getPreferences().edit()
            .putString(ApiConstants.SERVER_URL, server.url())
            .putString("screen_name", "acme")
            .putString("app_id", "app-1")
            .putString("annon_id", visitorId)
            .putString("lsid", "ls-1")
            .commit()
    }

    fun jwt(claims: String): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        // The third part is a fixed non-empty string; the server only checks that it is present,
        // while the first two parts must decode to JSON.
        return listOf("""{"alg":"HS256"}""", claims).joinToString(".") { encoder.encodeToString(it.toByteArray()) } + ".c2ln"
    }

    /** Runs the main thread's work until the condition holds, for 30 s at most. */
    fun await(condition: () -> Boolean) {
        val end = System.nanoTime() + 30_000_000_000
        while (!condition()) {
            check(System.nanoTime() < end) { "Timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
