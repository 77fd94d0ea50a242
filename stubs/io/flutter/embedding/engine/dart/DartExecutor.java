// Stand-in for the Flutter engine's DartExecutor as the messenger, with no Dart runtime and no codecs.
// It keeps the handler that Android set on each channel name, so that the Dart side of a run or test can
// call it (call, listen, cancel), and keeps in order what Android sent to Dart (sentToDart).
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();
    public final List<Message> sentToDart = new ArrayList<>();

    @Override
    public void setMessageHandler(String channel, Object handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, String method, Object arguments) {
        // Arguments stay Java objects, unlike Flutter, which encodes them with the channel's
        // codec.
        sentToDart.add(new Message(channel, method, arguments));
    }

    /** Dart calls a method on a MethodChannel; the reply stays empty while Android has not answered. */
    public Reply call(String channel, String method, Object arguments) {
        // A channel without a handler throws NullPointerException here; in Flutter, Dart gets a
        // missing-plugin error instead.
        Reply reply = new Reply();
        ((MethodChannel.MethodCallHandler) handlers.get(channel)).onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    /** Dart listens on an EventChannel: each event or error reaches sentToDart as method "event" or "error". */
    public void listen(String channel, Object arguments) {
        ((EventChannel.StreamHandler) handlers.get(channel)).onListen(arguments, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                send(channel, "event", event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                send(channel, "error", Arrays.asList(errorCode, errorMessage, errorDetails));
            }
        });
    }

    public void cancel(String channel, Object arguments) {
        ((EventChannel.StreamHandler) handlers.get(channel)).onCancel(arguments);
    }

    public static final class Message {
        public final String channel;
        public final String method;
        public final Object arguments;

        Message(String channel, String method, Object arguments) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
        }

        @Override
        public String toString() {
            return channel + " " + method + " " + arguments;
        }
    }

    /** What Android answered to a call from Dart: kind is null until it answers. */
    public static final class Reply implements MethodChannel.Result {
        public String kind;
        public Object value;

        @Override
        public void success(Object result) {
            kind = "success";
            value = result;
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }

        @Override
        public String toString() {
            return kind == null ? "no reply" : kind + " " + value;
        }
    }
}
