// Stand-in for the Flutter engine's PluginRegistry: only the callback type that the app implements.
package io.flutter.plugin.common;

public interface PluginRegistry {
    interface PluginRegistrantCallback {
        void registerWith(PluginRegistry registry);
    }
}
