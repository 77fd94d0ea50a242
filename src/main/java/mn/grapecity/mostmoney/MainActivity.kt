/*
 * Relays deep links from Android intents to Flutter and ties an NFC HCE receiver to the activity's
 * visible lifetime. The link that launched the activity is saved in onCreate and returned to Dart
 * when it calls initialLink over the method channel. Links that arrive later through onNewIntent
 * go to Dart as events, but only while Dart listens on the event channel. The NFC plugin's shared
 * receiver is registered in onStart and removed in onStop.
 */
package mn.grapecity.mostmoney

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import mn.grapecity.nfc.NfcPlugin

class MainActivity: FlutterFragmentActivity() {
    /**
     * Both channel names must match the names the Dart side opens, or calls and events never
     * arrive.
     */
    private val CHANNEL = "mm_deep_link/channel"
    private val EVENTS = "mm_deep_link/events"

    private var eventChannel: EventChannel? = null

    private var methodChannel: MethodChannel? = null

    /**
     * Never registered with the system; onNewIntent calls its onReceive directly, and it is
     * non-null only while Dart listens on EVENTS.
     */
    private var linksReceiver: BroadcastReceiver? = null

    /**
     * Set once in onCreate and not updated by later intents, so initialLink keeps returning the
     * launch link.
     */
    private var startString: String? = null

    companion object {
        @JvmField
        internal val TAG = MainActivity::class.simpleName
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        Log.d(TAG, "configureFlutterEngine: step-1")
        GeneratedPluginRegistrant.registerWith(flutterEngine)

        MethodChannel(flutterEngine.dartExecutor, CHANNEL).setMethodCallHandler(object : MethodChannel.MethodCallHandler {
            override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
                if (call.method.equals("initialLink")) {
                    Log.d(TAG, "configureFlutterEngine: step-2")
                    // Replies with the launch link, or null when there was none.
                    result.success(startString)
                } else {
                    result.notImplemented()
                }
            }
        })


        EventChannel(flutterEngine.dartExecutor, EVENTS).setStreamHandler(object : EventChannel.StreamHandler {
            override fun onCancel(args: Any?) {
                Log.d(TAG, "configureFlutterEngine: step-5")
                // Dropping the receiver makes onNewIntent ignore links until Dart listens again.
                linksReceiver = null
            }
            override fun onListen(args: Any?, events: EventChannel.EventSink) {
                Log.d(TAG, "configureFlutterEngine: step-4")
                linksReceiver = createChangeReceiver(events)
            }
        })


    }

    /**
     * Each forwarded intent becomes one stream event in Dart: its data string goes out through
     * success, and an intent with no data goes out as an UNAVAILABLE error.
     */
    fun createChangeReceiver(events: EventChannel.EventSink): BroadcastReceiver? {
        Log.d(TAG, "createChangeReceiver: step-1")

        return object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.d(TAG, "createChangeReceiver->onReceive: step-1")
                val dataString = intent.dataString
                if (dataString == null) {
                    Log.d(TAG, "createChangeReceiver->onReceive: step-2")
                    events.error("UNAVAILABLE", "Link unavailable", null)
                } else {
                    Log.d(TAG, "createChangeReceiver->onReceive: step-3 intent.dataString=" + dataString)
                    events.success(dataString)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Null when the launch intent carried no data URI.
        startString = this.intent.data?.toString()

        Log.d(TAG, "onCreate: step-1 startString=" + startString + " isTaskRoot()=>" + isTaskRoot)
    }

    override fun onNewIntent(intent: Intent) {
        Log.d(TAG, "onNewIntent: step-1")
        super.onNewIntent(intent)
        // Forward VIEW intents (deep links) to the active links receiver.
        if (Intent.ACTION_VIEW == intent.action) {

            Log.d(TAG, "onNewIntent: step-2.1 linksReceiver:" + linksReceiver )
            Log.d(TAG, "onNewIntent: step-2.2 intent.dataString:" + intent.dataString)
            Log.d(TAG, "onNewIntent: step-2.3 intent.data:" + intent.data)

            if (linksReceiver != null) {
                linksReceiver!!.onReceive(applicationContext, intent)
            }

        }
    }

    override fun onStart() {
        Log.d(TAG, "onStart!!!!!!!")

        super.onStart()
        val filter = IntentFilter()
        filter.addAction("mn.grapecity.mostmoney.action.NOTIFY_HCE_DATA")
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from
        // other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(NfcPlugin.hceNotificationsReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(NfcPlugin.hceNotificationsReceiver, filter)
        }

    }

    override fun onStop() {
        Log.d(TAG, "onStop!!!!!!!")

        super.onStop()
        // Pairs with the registration in onStart; without it the receiver would stay registered
        // after the activity stops.
        unregisterReceiver(NfcPlugin.hceNotificationsReceiver)
    }
}
