// Stand-in for the Flutter engine's BinaryMessenger, without codecs: channels hand it their handlers by
// name, and what Android sends to Dart as method name and arguments.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, Object handler);

    /**
     * Flutter's send takes encoded bytes instead.
     */
    void send(String channel, String method, Object arguments);
}
