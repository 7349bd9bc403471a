/*
 * Process-wide maps keyed by audio url, which AudioPlayer writes and rows read. One holds the last
 * position of each audio, the other the one listener to notify.
 */
package com.zoho.livechat.android.utils

import java.util.concurrent.ConcurrentHashMap

/** Where each audio (by its url) was left, and the row that follows its playback. */
object AudioPlaybackTracker {

    fun interface PlaybackListener {
        /** progress: the position, in milliseconds; isEnd: the playback stopped there. */
        fun onProgressChanged(progress: Int, isEnd: Boolean)
    }

    /**
     * Concurrent maps; this object never removes an entry from them.
     */
    private val progresses = ConcurrentHashMap<String, Int>()
    private val listeners = ConcurrentHashMap<String, PlaybackListener>()

    /**
     * A url never set gives 0, the start.
     */
    @JvmStatic
    fun getProgress(url: String): Int = progresses[url] ?: 0

    @JvmStatic
    fun setProgress(url: String, progress: Int) {
        progresses[url] = progress
    }

    @JvmStatic
    fun getListener(url: String): PlaybackListener? = listeners[url]

    @JvmStatic
    fun setListener(url: String, listener: PlaybackListener) {
        // Replaces any earlier listener for the url, so only the row set last is told.
        listeners[url] = listener
    }
}
