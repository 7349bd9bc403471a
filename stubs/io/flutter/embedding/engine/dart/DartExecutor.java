// Stand-in for the Flutter embedding's DartExecutor. It is the messenger between the Android
// handlers and the Dart side, which it plays itself: invokeFromDart sends a call to a channel's
// handler and returns its reply, and receivedOnDart lists what the Android side sent to Dart.
// Messages are handed on at once on the calling thread; no codec runs.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, List<MethodCall>> received = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call) {
        // Calls are only recorded, never encoded or delivered; the real send encodes them to bytes
        // for Dart.
        received.computeIfAbsent(channel, name -> new ArrayList<>()).add(call);
    }

    /**
     * Dart's invokeMethod: returns the handler's reply. A notImplemented reply, or a channel with no
     * handler, throws as Dart's MissingPluginException does.
     */
    public Object invokeFromDart(String channel, String method, Object arguments) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        String missing = "MissingPluginException(No implementation found for method " + method
                + " on channel " + channel + ")";
        if (handler == null) {
            throw new IllegalStateException(missing);
        }
        Object[] reply = new Object[1];
        boolean[] notImplemented = new boolean[1];
        handler.onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void notImplemented() {
                notImplemented[0] = true;
            }
        });
        if (notImplemented[0]) {
            throw new IllegalStateException(missing);
        }
        // A reply given after onMethodCall returns is lost and null comes back; real Dart code
        // awaits the reply.
        return reply[0];
    }

    /** The calls that the Android side sent to Dart on this channel, oldest first. */
    public List<MethodCall> receivedOnDart(String channel) {
        return received.getOrDefault(channel, new ArrayList<>());
    }
}
