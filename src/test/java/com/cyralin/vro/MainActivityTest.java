/*
 * Robolectric tests that start MainActivity and call its Flutter method channel as Dart would,
 * through the engine's DartExecutor, checking storage figures, audio focus, sending the task to
 * the background, opening intents by action and the refusal of unknown methods. Each test builds a
 * fresh activity; the call helper carries calls to the activity, and calls the activity makes
 * toward Dart are read back with receivedOnDart.
 */
package com.cyralin.vro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Environment;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String CHANNEL = "sp_chanel";

    private MainActivity activity;
    private DartExecutor dart;

    @Before
    public void startApp() {
        // setup() takes the activity through create, start and resume, so the engine and its
        // channel exist before any call.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    private Object call(String method, Object arguments) {
        // Returns whatever the activity answered for the call.
        return dart.invokeFromDart(CHANNEL, method, arguments);
    }

    private ShadowAudioManager audio() {
        return shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
    }

    @Test
    public void theLauncherStartsMainActivity() {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage("com.cyralin.vro");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void storageAnswersTheDataDirectorysByteCounts() {
        // Total 1000, free 300, available 250 blocks: the answers are byte counts as strings, and
        // expecting 250 rather than 300 shows the available answer comes from the available count,
        // not the free one.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250);

        assertEquals(String.valueOf(1000L * ShadowStatFs.BLOCK_SIZE), call("total_storage", null));
        assertEquals(String.valueOf(250L * ShadowStatFs.BLOCK_SIZE), call("available_storage", null));
    }

    @Test
    public void audioFocusIsRequestedAbandonedAndItsChangesReachDart() {
        assertEquals(true, call("audio_focus", null));
        ShadowAudioManager.AudioFocusRequest request = audio().getLastAudioFocusRequest();
        // The request was made with an AudioFocusRequest object, whose listener the shadow keeps
        // below.
        assertNotNull(request.audioFocusRequest);

        AudioManager.OnAudioFocusChangeListener system = request.listener;
        system.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        system.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        system.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        List<MethodCall> sent = dart.receivedOnDart(CHANNEL);
        // Three changes but two calls: the transient gain is not passed on to Dart.
        assertEquals(2, sent.size());
        assertEquals("listen_audio_focus", sent.get(0).method);
        assertEquals("AUDIOFOCUS_LOSS_TRANSIENT", sent.get(0).arguments);
        assertEquals("AUDIOFOCUS_GAIN", sent.get(1).arguments);

        assertEquals(true, call("remove_audio_focus", null));
        // Abandoning uses the very request object that gained focus.
        assertSame(request.audioFocusRequest, audio().getLastAbandonedAudioFocusRequest());
    }

    @Test
    public void removingFocusThatWasNeverRequestedAbandonsNothing() {
        assertEquals(true, call("remove_audio_focus", null));
        // The answer is true even though there was nothing to abandon.
        assertNull(audio().getLastAbandonedAudioFocusRequest());
    }

    @Test
    public void appSendToBackgroundMovesTheTaskBack() {
        assertEquals(true, call("app_send_to_background", null));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void openIntentStartsTheActivityForTheAction() {
        // checkActivities(true) makes startActivity throw when no activity matches; otherwise
        // Robolectric accepts any intent.
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName viewer = new ComponentName(activity, "com.example.Viewer");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter("com.example.VIEW");
        // Implicit intents passed to startActivity match only filters with the default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);

        assertEquals(true, call("open_intent", Collections.singletonMap("intent", "com.example.VIEW")));
        assertEquals("com.example.VIEW", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void openIntentAnswersFalseWhenNothingHandlesTheAction() {
        shadowOf(activity.getApplication()).checkActivities(true);

        assertEquals(false, call("open_intent", Collections.singletonMap("intent", "com.example.NONE")));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anyOtherMethodIsNotImplemented() {
        // A method the activity does not handle surfaces here as an IllegalStateException.
        assertThrows(IllegalStateException.class, () -> call("battery_level", null));
    }
}
