// Stand-in for the Flutter engine's io.flutter.Log (the engine is a host that no registry here serves).
package io.flutter;

public final class Log {
    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
