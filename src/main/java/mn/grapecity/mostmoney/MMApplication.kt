/*
 * Application subclass that runs FlutterApplication startup and implements the plugin-registrant
 * callback without registering any plugins.
 */
package mn.grapecity.mostmoney

import io.flutter.app.FlutterApplication
import io.flutter.plugin.common.PluginRegistry


class MMApplication: FlutterApplication(), PluginRegistry.PluginRegistrantCallback {

    override fun onCreate() {
        super.onCreate()
    }

    override fun registerWith(registry: PluginRegistry?) {
    }

}
