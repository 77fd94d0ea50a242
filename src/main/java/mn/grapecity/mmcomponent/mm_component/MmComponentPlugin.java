/*
 * Bridges Dart and the native login screen over the method channel "mm_component". On "open" it
 * starts MMLoginActivity with the call's arguments as string extras, and dispatchResult later
 * sends a code and a JSON payload back as "onResult". The channel is static so the screen can
 * report without holding the plugin, which means onAttachedToEngine must run before any
 * dispatchResult.
 */
package mn.grapecity.mmcomponent.mm_component;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Opens MMLoginActivity when Dart calls "open" on channel "mm_component", and hands the screen's results
 * back to Dart as "onResult".
 */
public class MmComponentPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private static MethodChannel channel;
    private Context context;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        channel = new MethodChannel(binding.getBinaryMessenger(), "mm_component");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("open")) {
            Intent intent = new Intent(context, MMLoginActivity.class);
            // The context is the application context, not an activity, and starting an activity
            // from it needs NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The arguments must be a map; every key and value is turned into a string, so a null
            // value arrives as "null".
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) call.arguments).entrySet()) {
                intent.putExtra(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
            context.startActivity(intent);
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    public static void dispatchResult(int code, JSONObject data) {
        Map<String, Object> result = new HashMap<>();
        result.put("code", code);
        // The JSON goes to Dart as its text, not as a map; a null object becomes "null".
        result.put("data", String.valueOf(data));
        channel.invokeMethod("onResult", result);
    }
}
