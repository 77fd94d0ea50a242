/*
 * Sends HCE data to Dart on channel "nfc": the static receiver forwards each broadcast's "hcedata"
 * extra as "onHceData", using the channel that onAttachedToEngine sets. No call handler is set, so
 * the channel only carries messages toward Dart.
 */
package mn.grapecity.nfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

/**
 * The nfc plugin: forwards the HCE notifications that MainActivity receives to Dart on channel "nfc".
 */
public class NfcPlugin implements FlutterPlugin {
    private static MethodChannel channel;

    public static final BroadcastReceiver hceNotificationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            channel.invokeMethod("onHceData", intent.getStringExtra("hcedata"));
        }
    };

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "nfc");
    }
}
