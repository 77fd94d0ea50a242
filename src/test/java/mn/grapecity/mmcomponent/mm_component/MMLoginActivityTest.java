/*
 * Drives the login screen under Robolectric: each test launches the main activity, has its Dart
 * side call open with KEY_* values, then checks the URL the WebView loads, feeds page navigations
 * to the screen's WebViewClient and reads what reached Dart as onResult. Preferences persist
 * across openings within one test, and several tests rely on that. As the assertions expect,
 * success pages report 50001, failures 50002, and goto or back 50003.
 */
package mn.grapecity.mmcomponent.mm_component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import mn.grapecity.mostmoney.Start;

@RunWith(RobolectricTestRunner.class)
public class MMLoginActivityTest {
    private static final String BASE = "https://bank.test/mm";
    /**
     * Replaced on each open, so after a second open in one test, lastResult reads only from the
     * newest launch's executor.
     */
    private DartExecutor dart;

    /** Dart opens the screen for op; keyValues override the KEY_* values. */
    private MMLoginActivity open(String op, String... keyValues) {
        Map<String, String> keys = new HashMap<>();
        keys.put("KEY_OPERATION", op);
        keys.put("KEY_BASE_URL", BASE);
        keys.put("KEY_FAIL_MODE", "MODE_TOAST");
        keys.put("KEY_ENTITY_CODE", "MM");
        keys.put("KEY_APP_VERSION", "2.1");
        keys.put("KEY_BIOMETRIC_STATUS", "true");
        keys.put("KEY_APPBAR_MODE", "VISIBLE");
        // keyValues are read as key, value pairs; an odd count would index past the end.
        for (int i = 0; i < keyValues.length; i += 2) {
            keys.put(keyValues[i], keyValues[i + 1]);
        }
        // Each call launches a fresh main activity whose engine attaches MmComponentPlugin, so the
        // open call has a handler.
        dart = Start.dart(Start.launch(null));
        return Start.openLogin(dart, keys).get();
    }

    private static SharedPreferences prefs() {
        // The preferences file that tests seed before opening and read afterwards for the
        // remembered mobile, the remember-me flag and the opening count.
        return RuntimeEnvironment.getApplication().getSharedPreferences("KEY_PREPS_NAME", Context.MODE_PRIVATE);
    }

    private static Uri loaded(MMLoginActivity login) {
        return Uri.parse(shadowOf(login.webView).getLastLoadedUrl());
    }

    /** The code and the data of the last result that reached Dart. */
    private String lastResult() {
        // Only the newest message counts; with none sent the index is -1 and get throws.
        DartExecutor.Message message = dart.sentToDart.get(dart.sentToDart.size() - 1);
        assertEquals("mm_component onResult", message.channel + " " + message.method);
        Map<?, ?> result = (Map<?, ?>) message.arguments;
        return result.get("code") + " " + result.get("data");
    }

    @Test
    public void loginOpensWithDeviceDetails() {
        Uri url = loaded(open("KEY_NAVIGATION_LOGIN"));

        // Clearing the query leaves the scheme, host and path, so the page is checked apart from
        // its parameters.
        assertEquals(BASE + "/login.aspx", url.buildUpon().clearQuery().toString());
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, url.getQueryParameter("deviceName"));
        assertEquals(MMLoginActivity.getDeviceIp(), url.getQueryParameter("deviceIp"));
        // The four values are joined into one string for a single assertion; osType is expected to
        // be ANDROID, and the others come from KEY_APP_VERSION, the platform release and
        // KEY_ENTITY_CODE.
        assertEquals("ANDROID 2.1 " + Build.VERSION.RELEASE + " MM", url.getQueryParameter("osType") + " "
                + url.getQueryParameter("appVersion") + " " + url.getQueryParameter("osVersion") + " " + url.getQueryParameter("entityCode"));
        // With fresh preferences the leading space shows mobile is an empty string rather than
        // absent; rememberme is false, and biometricType is "true" while KEY_BIOMETRIC_STATUS is
        // "true".
        assertEquals(" false true", url.getQueryParameter("mobile") + " " + url.getQueryParameter("rememberme") + " " + url.getQueryParameter("biometricType"));
        // The count starts from the default 0 and is expected to be 1 after this single opening.
        assertEquals(1, prefs().getInt("count", 0));
    }

    @Test
    public void rememberedMobileIsKeptOnlyWhenRemembered() {
        prefs().edit().putString("mobile", "99112233").putBoolean("rememberme", true).commit();
        assertEquals("99112233", loaded(open("KEY_NAVIGATION_LOGIN")).getQueryParameter("mobile"));

        prefs().edit().putBoolean("rememberme", false).commit();
        // The stored mobile is still there, but with the flag false the URL is expected to carry
        // an empty mobile.
        assertEquals("", loaded(open("KEY_NAVIGATION_LOGIN")).getQueryParameter("mobile"));
    }

    @Test
    public void biometricTypeFollowsOpeningCount() {
        // With a stored count of 3, opening is expected to send "true" and raise the count to 4.
        prefs().edit().putInt("count", 3).commit();
        assertEquals("true", loaded(open("KEY_NAVIGATION_LOGIN")).getQueryParameter("biometricType"));
        assertEquals(4, prefs().getInt("count", 0));

        // The next opening starts from count 4 and is expected to send "enabled" instead.
        assertEquals("enabled", loaded(open("KEY_NAVIGATION_LOGIN")).getQueryParameter("biometricType"));
        // With biometrics off for this opening the parameter is expected to be left out, so
        // getQueryParameter returns null.
        assertNull(loaded(open("KEY_NAVIGATION_LOGIN", "KEY_BIOMETRIC_STATUS", "false")).getQueryParameter("biometricType"));
    }

    @Test
    public void otherOperationsOpenTheirPages() {
        assertEquals(BASE + "/changepin.aspx", loaded(open("KEY_NAVIGATION_CHANGEPIN")).toString());
        assertEquals(BASE + "/p2p.aspx", loaded(open("KEY_NAVIGATION_PIN")).toString());
        assertEquals(BASE + "/changemobile.aspx", loaded(open("KEY_NAVIGATION_CHANGEMOBILE")).toString());
    }

    @Test
    public void loginSuccessRemembersAndReturnsQuery() throws Exception {
        MMLoginActivity login = open("KEY_NAVIGATION_LOGIN");

        // true means the client takes over the navigation instead of letting the WebView load the
        // success URL.
        assertTrue(Start.navigate(login, BASE + "/success?op=KEY_NAVIGATION_LOGIN&mobile=99112233&rememberme=true&biometric=true&desc=Done"));

        // Expected: the query's mobile and flag are stored, and the count reads 4 after one
        // opening plus this success with biometric=true.
        assertEquals("99112233 true 4", prefs().getString("mobile", null) + " " + prefs().getBoolean("rememberme", false) + " " + prefs().getInt("count", 0));
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // The expected text is built through JSONObject, so its key order and escaping match a
        // payload holding every query parameter in query order.
        assertEquals("50001 " + new JSONObject("{\"op\":\"KEY_NAVIGATION_LOGIN\",\"mobile\":\"99112233\",\"rememberme\":\"true\",\"biometric\":\"true\",\"desc\":\"Done\"}"), lastResult());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginSuccessWithoutRememberMeClearsMobile() {
        prefs().edit().putString("mobile", "99112233").putBoolean("rememberme", true).commit();

        Start.navigate(open("KEY_NAVIGATION_LOGIN"), BASE + "/success?op=KEY_NAVIGATION_LOGIN&mobile=99112233&rememberme=false");

        // The leading space means mobile is expected to be stored as an empty string, not removed,
        // since a removed key would print "null".
        assertEquals(" false", prefs().getString("mobile", null) + " " + prefs().getBoolean("rememberme", true));
    }

    @Test
    public void successOfOtherOperationsClosesExceptForgetPinAndChangeMobile() {
        MMLoginActivity forget = open("KEY_NAVIGATION_CHANGEPIN");
        // Here the query's op is FORGETPIN, which differs from the operation the screen opened
        // with.
        Start.navigate(forget, BASE + "/success?op=KEY_NAVIGATION_FORGETPIN&desc=Sent");
        assertEquals("50001 {\"op\":\"KEY_NAVIGATION_FORGETPIN\",\"desc\":\"Sent\"}", lastResult());
        // FORGETPIN success still reports 50001 but is expected to leave the screen open.
        assertFalse(forget.isFinishing());

        // This open replaces dart, so the next lastResult cannot see the FORGETPIN message.
        MMLoginActivity pin = open("KEY_NAVIGATION_PIN");
        Start.navigate(pin, BASE + "/success?op=KEY_NAVIGATION_PIN&desc=Paid");
        assertEquals("Paid", ShadowToast.getTextOfLatestToast());
        assertEquals("50001 {\"op\":\"KEY_NAVIGATION_PIN\",\"desc\":\"Paid\"}", lastResult());
        assertTrue(pin.isFinishing());
    }

    @Test
    public void failureShowsAlertOrToastAndSends50002() {
        // MODE_ALERT overrides the default MODE_TOAST, so the failure text is expected in a
        // dialog's message view.
        Start.navigate(open("KEY_NAVIGATION_LOGIN", "KEY_FAIL_MODE", "MODE_ALERT"), BASE + "/failed?op=KEY_NAVIGATION_LOGIN&desc=Wrong");
        assertEquals("Wrong", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("50002 {\"op\":\"KEY_NAVIGATION_LOGIN\",\"desc\":\"Wrong\"}", lastResult());

        // Default toast mode; the query's op is expected to pass into the result unchanged.
        Start.navigate(open("KEY_NAVIGATION_LOGIN"), BASE + "/failed?op=KEY_BIOMETRIC_STATUS&desc=Locked");
        assertEquals("Locked", ShadowToast.getTextOfLatestToast());
        assertEquals("50002 {\"op\":\"KEY_BIOMETRIC_STATUS\",\"desc\":\"Locked\"}", lastResult());
    }

    @Test
    public void gotoSends50003AndCloses() {
        MMLoginActivity login = open("KEY_NAVIGATION_LOGIN");

        Start.navigate(login, BASE + "/goto?navigate=register");

        assertEquals("50003 {\"navigate\":\"register\"}", lastResult());
        assertTrue(login.isFinishing());
    }

    @Test
    public void biometricsWithoutHardwareSends50002() {
        ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(false);

        Start.navigate(open("KEY_NAVIGATION_LOGIN"), BASE + "/fingerprint");

        // The desc text is not pinned, so only the start and end of the JSON are checked: code 101
        // and biometric false.
        assertTrue(lastResult().startsWith("50002 {\"code\":101,\"desc\":"));
        assertTrue(lastResult().endsWith("\"biometric\":false}"));
    }

    @Test
    public void fingerprintSuccessEnablesBiometricLogin() {
        prefs().edit().putBoolean("rememberme", true).commit();
        MMLoginActivity login = open("KEY_NAVIGATION_LOGIN");

        Start.navigate(login, BASE + "/fingerprint");
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // Idling the main looper runs anything the prompt callback posted before the load is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(BASE + "/fingerprint.aspx?fpenable=true", loaded(login).toString());
    }

    @Test
    public void biometricLoginNeedsRememberedLogin() {
        prefs().edit().putBoolean("rememberme", true).commit();
        MMLoginActivity login = open("KEY_NAVIGATION_LOGIN");
        // Captured before navigating, since biometric login is expected to reload this URL with
        // from=biometric appended.
        String loginUrl = login.url;
        Start.navigate(login, BASE + "/loginfp");
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(loginUrl + "&from=biometric", loaded(login).toString());

        // Same screen with remember-me now off: biometric login is expected to fail with code 101
        // instead of loading a page.
        prefs().edit().putBoolean("rememberme", false).commit();
        Start.navigate(login, BASE + "/loginfp");
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastResult().startsWith("50002 {\"code\":101,\"biometric\":false,"));
    }

    @Test
    public void deviceCredentialOpensSecurityQuestion() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        ComponentName confirm = new ComponentName("com.android.settings", "com.android.settings.ConfirmCredential");
        // Registers an activity that answers ACTION_CONFIRM_DEVICE_CREDENTIAL in the default
        // category, so the started intent can resolve under Robolectric.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(confirm);
        IntentFilter credential = new IntentFilter(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL);
        credential.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(confirm, credential);
        MMLoginActivity login = open("KEY_NAVIGATION_LOGIN");

        Start.navigate(login, BASE + "/sendpinfp");
        // The credential check is expected to start for a result with request code 50005;
        // RESULT_OK then stands for a confirmed credential.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(50005, asked.requestCode);
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, null);

        assertEquals(BASE + "/secquestion.aspx?fpenable=true", loaded(login).toString());
    }

    @Test
    public void backButtonSendsBackAndClosesOrIsHidden() {
        MMLoginActivity login = open("KEY_NAVIGATION_LOGIN");
        login.backButton.performClick();
        assertEquals("50003 {\"navigate\":\"back\"}", lastResult());
        assertTrue(login.isFinishing());

        // KEY_APPBAR_MODE INVISIBLE is expected to take the button out of layout, as GONE rather
        // than INVISIBLE.
        assertEquals(View.GONE, open("KEY_NAVIGATION_LOGIN", "KEY_APPBAR_MODE", "INVISIBLE").backButton.getVisibility());
    }

    @Test
    public void onlyBackKeySendsBack() {
        MMLoginActivity login = open("KEY_NAVIGATION_LOGIN");
        // Counted first so the next assertion proves the volume key sent nothing.
        int sent = dart.sentToDart.size();
        login.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(sent, dart.sentToDart.size());

        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals("50003 {\"navigate\":\"back\"}", lastResult());
    }

    @Test
    public void webViewBackGoesBackAndSkipsTanPage() {
        MMLoginActivity login = open("KEY_NAVIGATION_LOGIN");
        String loginUrl = login.url;
        // On a device the WebView hands its key events to this listener; Robolectric's WebView does not.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(login.webView, "mListenerInfo"), "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // History now holds the login page, then the menu page.
        play(login, loginUrl, BASE + "/menu.aspx");
        assertTrue(keys.onKey(login.webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(loginUrl, login.webView.getUrl());

        // After verifytan and done, back is expected to reload the login URL rather than step back
        // onto verifytan, so the last loaded URL is checked.
        play(login, BASE + "/verifytan.aspx", BASE + "/done.aspx");
        assertTrue(keys.onKey(login.webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(loginUrl, shadowOf(login.webView).getLastLoadedUrl());
    }

    /** The bank's pages load: each enters the WebView's history. */
    private static void play(MMLoginActivity login, String... urls) {
        for (String url : urls) {
            login.webView.loadUrl(url);
            // The load records the last loaded URL, and the push adds the history entry that back
            // navigation works on.
            shadowOf(login.webView).pushEntryToHistory(url);
        }
    }

    @Test
    public void offlineShowsOfflinePage() {
        // No active network makes DetectConnection.checkInternetConnection return false.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        MMLoginActivity login = open("KEY_NAVIGATION_LOGIN");

        // The offline page is expected to come from loadDataWithBaseURL: the last loaded URL is
        // about:blank, and its data holds the offline message.
        assertEquals("about:blank", shadowOf(login.webView).getLastLoadedUrl());
        assertTrue(shadowOf(login.webView).getLastLoadDataWithBaseURL().data.contains("Интернет холболтоо шалгана уу"));
    }

    @Test
    public void parseQueryParamsDecodesQuery() throws Exception {
        // Percent-encoded UTF-8 is expected to decode to the Cyrillic text below; "mobile=" with
        // nothing after and "flag" with no = both give an empty string.
        JSONObject data = new MMLoginActivity().parseQueryParams(BASE + "/success?desc=%D0%90%D0%BC%D0%B6%20ok&mobile=&flag");

        assertEquals("{\"desc\":\"Амж ok\",\"mobile\":\"\",\"flag\":\"\"}", data.toString());
        // encoded &, =, ? and % stay inside the value
        assertEquals("{\"desc\":\"10% & tax=1?\"}", new MMLoginActivity().parseQueryParams(BASE + "/success?desc=10%25%20%26%20tax%3D1%3F").toString());
    }
}
