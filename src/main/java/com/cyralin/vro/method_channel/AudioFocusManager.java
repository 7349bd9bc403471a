/*
 * Requests and abandons audio focus for music playback, and reports focus changes to Dart over the
 * given method channel as "listen_audio_focus" with a string naming the change. On API 26 and
 * later, one prebuilt AudioFocusRequest is used for both the request and the release. Older
 * releases pass the listener directly with STREAM_MUSIC instead. The focusRequested flag links the
 * two calls, so abandonFocus does nothing unless requestFocus has run since the last release. The
 * AudioManager is looked up lazily on first use.
 */
package com.cyralin.vro.method_channel;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class AudioFocusManager {

    public final Context context;
    public final Lazy<AudioManager> audioManagerLazy;
    /**
     * Set by every request and cleared on release, so a second abandon without a new request is
     * skipped.
     */
    public boolean focusRequested = false;
    public final AudioManager.OnAudioFocusChangeListener focusChangeListener;
    /**
     * Null below API 26, where the builder is unavailable; both methods check for null before
     * using it.
     */
    public final AudioFocusRequest focusRequest;
    public final MethodChannel channel;

    public AudioFocusManager(MethodChannel methodChannel, Context context) {
        this.channel = methodChannel;
        this.context = context;
        this.audioManagerLazy = LazyKt.lazy(() ->
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE)
        );

        // Forwards audio focus changes to the Flutter side
        this.focusChangeListener = focusChange -> {
            // Focus codes not listed here send nothing, and any exception thrown by invokeMethod
            // is swallowed.
            try {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        methodChannel.invokeMethod("listen_audio_focus", "AUDIOFOCUS_GAIN");
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        methodChannel.invokeMethod("listen_audio_focus", "AUDIOFOCUS_LOSS");
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        methodChannel.invokeMethod("listen_audio_focus", "AUDIOFOCUS_LOSS_TRANSIENT");
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        methodChannel.invokeMethod("listen_audio_focus", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                        break;
                }
            } catch (Exception e) {
            }
        };


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setFocusGain(AudioManager.AUDIOFOCUS_GAIN)
                    .setOnAudioFocusChangeListener(focusChangeListener)
                    .build();
        } else {
            this.focusRequest = null;
        }
    }

    public AudioManager getAudioManager() {
        return audioManagerLazy.getValue();
    }

    public void requestFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && focusRequest != null) {
            getAudioManager().requestAudioFocus(focusRequest);
        } else {
            getAudioManager().requestAudioFocus(
                    focusChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN
            );
        }
        // Set even though the request result is ignored, so a denied request still lets
        // abandonFocus run.
        focusRequested = true;
    }

    public void abandonFocus() {
        if (focusRequested) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && focusRequest != null) {
                getAudioManager().abandonAudioFocusRequest(focusRequest);
            } else {
                getAudioManager().abandonAudioFocus(focusChangeListener);
            }
            focusRequested = false;
        }
    }
}
