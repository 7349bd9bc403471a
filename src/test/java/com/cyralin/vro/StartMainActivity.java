/*
 * Runs as a test only to start MainActivity under Robolectric and print each channel method's
 * answer; it asserts nothing. The data directory reports this machine's disk, so the storage
 * answers are its figures.
 */
package com.cyralin.vro;

import android.os.Environment;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** Starts the app (README: "Start the app") and prints what channel "sp_chanel" answers Dart. */
@RunWith(RobolectricTestRunner.class)
public class StartMainActivity {
    @Test
    public void start() {
        // The device's data partition is this machine's disk.
        File disk = new File("/");
        // Byte totals from the root filesystem are turned into block counts: total, free and
        // usable.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        Object[][] calls = {
                {"total_storage", null}, {"available_storage", null}, {"audio_focus", null},
                {"remove_audio_focus", null}, {"app_send_to_background", null},
                {"open_intent", Collections.singletonMap("intent", "android.settings.SETTINGS")},
                {"battery_level", null}};
        for (Object[] call : calls) {
            String answer;
            try {
                // String.valueOf prints a null answer as "null".
                answer = String.valueOf(dart.invokeFromDart("sp_chanel", (String) call[0], call[1]));
            } catch (IllegalStateException e) {
                // An unhandled method throws; its message is printed so the remaining calls still
                // run.
                answer = e.getMessage();
            }
            // Each line reads like: sp_chanel open_intent {intent=android.settings.SETTINGS} ->
            // answer.
            System.out.println("sp_chanel " + call[0] + (call[1] == null ? "" : " " + call[1]) + " -> " + answer);
        }
    }
}
