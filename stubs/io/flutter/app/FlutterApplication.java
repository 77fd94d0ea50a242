// Stand-in for the Flutter engine's FlutterApplication: a plain Application.
package io.flutter.app;

import android.app.Application;

/**
 * Empty here; Flutter's onCreate starts its loader.
 */
public class FlutterApplication extends Application {
}
