/*
 * Answers calls that arrive from Dart on the "sp_chanel" method channel. registerChannel builds
 * the channel and one AudioFocusManager bound to it, then routes every call to handleMethodCall
 * with that manager, the context and the activity. Each handled method catches its own exceptions
 * and still replies with success, using an empty string, false or null as the failure value. Dart
 * therefore never receives an error result, and unknown method names get notImplemented.
 */
package com.cyralin.vro.method_channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;

import androidx.core.content.ContextCompat;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;

public final class NativeMethodHandler {
    public static void handleMethodCall(
            Context context,
            Activity activity,
            AudioFocusManager audioFocus,
            MethodCall call,
            MethodChannel.Result result
    ) {
        // A null method name becomes the empty string, which matches no case and ends in
        // notImplemented.
        switch (call.method != null ? call.method : "") {
            case "total_storage": {
                // The reply is the byte count as a decimal string, for example "64000000000", or
                // "" if StatFs fails.
                String msg = "";
                try {
                    StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
                    long totalBytes = stat.getTotalBytes();
                    msg = String.valueOf(totalBytes);
                } catch (Exception e) {
                }
                result.success(msg);
                return;
            }
            case "audio_focus": {
                boolean focus = false;
                try {
                    audioFocus.requestFocus();
                    // true only means requestFocus returned without throwing, not that the system
                    // granted focus.
                    focus = true;
                } catch (Exception e) {
                }
                result.success(focus);
                return;
            }
            case "available_storage": {
                String msg = "";
                try {
                    final File path = Environment.getDataDirectory();
                    final StatFs stat = new StatFs(path.getPath());
                    long availableBytes = stat.getAvailableBytes();
                    msg = String.valueOf(availableBytes);
                } catch (Exception e) {
                }
                result.success(msg);
                return;
            }
            case "remove_audio_focus": {
                boolean focus = false;
                try {
                    audioFocus.abandonFocus();
                    focus = true;
                } catch (Exception e) {
                }
                result.success(focus);
                return;
            }
            case "app_send_to_background": {
                // Stays null when there is no activity, so Dart can tell that case apart from
                // false, which means moveTaskToBack threw; otherwise it holds the result of
                // moveTaskToBack.
                Boolean isSent = null;
                try {
                    if (activity != null) {
                        isSent = activity.moveTaskToBack(true);
                    }
                } catch (Exception e) {
                    isSent = false;
                }
                result.success(isSent);
                return;
            }
            case "open_intent": {
                boolean val = false;
                try {
                    // The "intent" argument is used as the intent action; an action that no
                    // activity handles makes startActivity throw, so the reply is false.
                    String intentId = call.argument("intent");
                    Intent intent = new Intent(intentId);
                    ContextCompat.startActivity(context, intent, null);
                    val = true;
                } catch (Exception e) {
                }
                result.success(val);
                return;
            }
            default:
                result.notImplemented();
        }
    }

    public final void registerChannel(Context context, FlutterEngine engine, Activity activity) {
        MethodChannel channel = new MethodChannel(
                engine.getDartExecutor().getBinaryMessenger(),
                "sp_chanel"
        );
        // There is one manager per registration, and its focusRequested flag persists across
        // calls, so "audio_focus" and "remove_audio_focus" pair up through this same instance.
        AudioFocusManager audioFocus = new AudioFocusManager(channel, context);
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                handleMethodCall(context, activity, audioFocus, call, result);
            }
        });
    }
}
