/*
 * Attaches both Flutter plugins to the engine in a fixed order, MmComponentPlugin first, so each
 * opens its channel on the engine's messenger.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;
import mn.grapecity.mmcomponent.mm_component.MmComponentPlugin;
import mn.grapecity.nfc.NfcPlugin;

/**
 * Registers the app's Flutter plugins on the engine.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new MmComponentPlugin());
        flutterEngine.getPlugins().add(new NfcPlugin());
    }
}
