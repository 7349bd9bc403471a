/*
 * Holds a single MediaPlayer for the url in currentUrl. updatePlayback loads a new url, releasing
 * the old player, then seeks, starts and posts tick. Every 200 ms tick writes the position to
 * AudioPlaybackTracker and tells that url's listener. When the audio ends, finish releases
 * everything and reports position 0 with isEnd true.
 */
package com.zoho.livechat.android.utils

import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.zoho.livechat.android.provider.MobilistenInitProvider

/**
 * Plays one chat audio at a time, keyed by its url, and tells its row (AudioPlaybackTracker) how
 * far it has come, every fifth of a second, and where it stopped.
 */
object AudioPlayer {

    private var player: MediaPlayer? = null
    private var currentUrl: String? = null
    /**
     * Uses the main looper, so tick and the listeners it calls run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            // Returns without reposting once nothing is loaded, which ends the chain.
            val url = currentUrl ?: return
            val position = player?.currentPosition ?: return
            AudioPlaybackTracker.setProgress(url, position)
            AudioPlaybackTracker.getListener(url)?.onProgressChanged(position, false)
            handler.postDelayed(this, 200)
        }
    }

    @JvmStatic
    fun getCurrentUrl(): String? = currentUrl

    @JvmStatic
    fun isPlaying(url: String?): Boolean = url != null && url == currentUrl && player?.isPlaying == true

    /**
     * Plays the audio from position (milliseconds), in place of any other; position -1 pauses it
     * where it is.
     */
    @JvmStatic
    fun updatePlayback(messageId: String?, url: String, uri: Uri, position: Int) {
        // Removed first so that only one tick chain runs, however often this is called.
        handler.removeCallbacks(tick)
        if (position == -1) {
            // A pause for another url is ignored. Either way tick stays removed, so progress
            // updates stop.
            if (url == currentUrl) player?.pause()
            return
        }
        if (url != currentUrl) {
            player?.release()
            player = MediaPlayer().apply {
                setDataSource(MobilistenInitProvider.getAppContext(), uri)
                prepare()
                setOnCompletionListener { finish(url) }
            }
            currentUrl = url
        }
        // The same url reuses its player: paused at 5000, a call with 5000 seeks there and
        // resumes.
        player?.seekTo(position)
        player?.start()
        handler.post(tick)
    }

    /** The audio played to its end: its row shows it from the start again. */
    private fun finish(url: String) {
        handler.removeCallbacks(tick)
        player?.release()
        player = null
        currentUrl = null
        AudioPlaybackTracker.setProgress(url, 0)
        AudioPlaybackTracker.getListener(url)?.onProgressChanged(0, true)
    }
}
