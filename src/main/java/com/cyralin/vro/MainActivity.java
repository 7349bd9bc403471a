/*
 * Wires the native method channel into the Flutter engine before the default engine setup runs.
 */
package com.cyralin.vro;

import com.cyralin.vro.method_channel.NativeMethodHandler;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;

public final class MainActivity extends FlutterFragmentActivity {
    @Override
    public void configureFlutterEngine(FlutterEngine engine) {
        // The activity is passed twice, once as the context and once as the activity.
        new NativeMethodHandler().registerChannel(this, engine, this);
        super.configureFlutterEngine(engine);
    }
}
