package mn.grapecity.mostmoney;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import mn.grapecity.mmcomponent.mm_component.MMLoginActivity;

/**
 * Starts the app under Robolectric as the README says (not run by the plain test command). As Android it
 * launches MainActivity, with a VIEW intent for -Dlink; as the Dart side it asks initialLink and, with -Dop,
 * opens the login screen and hands it -Dredirect as the page's navigation.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** Launches MainActivity: with a VIEW intent for link, or the launcher intent when link is null. */
    public static ActivityController<MainActivity> launch(String link) {
        // The launcher intent stands for a normal start, so MainActivity sees no link.
        Intent intent = link == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup runs the activity through create and resume, so the engine and its channels exist
        // on return.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    public static DartExecutor dart(ActivityController<MainActivity> main) {
        // Null until onCreate, which setup has already run.
        return main.get().getFlutterEngine().getDartExecutor();
    }

    /** Dart calls the mm_component plugin's "open"; Android then launches the activity that it started. */
    public static ActivityController<MMLoginActivity> openLogin(DartExecutor dart, Map<String, String> keys) {
        // Robolectric only records the activity that open starts, so it is fetched and built here.
        dart.call("mm_component", "open", keys);
        // Consumes the recorded start; null if open started nothing.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(MMLoginActivity.class, started).setup();
    }

    /** The page that the WebView would load navigates to url: the screen's WebViewClient is asked. */
    public static boolean navigate(MMLoginActivity login, String url) {
        WebView webView = login.webView;
        // true when the screen takes over the URL, false when the WebView would load it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void start() {
        // Without -Dlink, link is null and the launcher intent is used.
        DartExecutor dart = dart(launch(System.getProperty("link")));
        System.out.println("initialLink reply: " + dart.call("mm_deep_link/channel", "initialLink", null));
        // Without -Dop only the deep-link check runs.
        if (System.getProperty("op") == null) {
            return;
        }
        Map<String, String> keys = new HashMap<>();
        // Each row: system property, KEY_* extra, default; a null default leaves the key out when
        // the property is unset.
        String[][] properties = {{"op", "KEY_OPERATION", null}, {"baseUrl", "KEY_BASE_URL", null},
                {"failMode", "KEY_FAIL_MODE", "MODE_TOAST"}, {"entityCode", "KEY_ENTITY_CODE", null},
                {"appVersion", "KEY_APP_VERSION", null}, {"biometricStatus", "KEY_BIOMETRIC_STATUS", null},
                {"appBarMode", "KEY_APPBAR_MODE", "VISIBLE"}};
        for (String[] property : properties) {
            String value = System.getProperty(property[0], property[2]);
            if (value != null) {
                keys.put(property[1], value);
            }
        }
        MMLoginActivity login = openLogin(dart, keys).get();
        System.out.println("login screen loaded: " + shadowOf(login.webView).getLastLoadedUrl());
        String redirect = System.getProperty("redirect");
        if (redirect != null) {
            navigate(login, redirect);
        }
        // sentToDart holds only what Android sent, in order; replies to Dart's calls are not in
        // it.
        for (DartExecutor.Message message : dart.sentToDart) {
            System.out.println("to Dart: " + message);
        }
    }
}
