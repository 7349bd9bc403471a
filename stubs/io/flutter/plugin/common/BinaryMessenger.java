// Stand-in for the Flutter embedding's BinaryMessenger: it carries method calls as objects
// between a channel's Android side and Dart, without the real one's byte encoding.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /**
     * Real send takes a ByteBuffer.
     */
    void send(String channel, MethodCall call);
}
