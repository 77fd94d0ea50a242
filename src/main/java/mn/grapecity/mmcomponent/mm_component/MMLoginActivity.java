/*
 * Hosts a web-based login and account flow in a WebView and reports the outcome through
 * MmComponentPlugin.dispatchResult. onCreate sets up the back button, collects device details into
 * a LoginModel, and builds a page URL from the intent's operation. It then loads that URL, or an
 * offline notice when DetectConnection reports no connection. The page drives the flow by
 * navigating to marker paths such as /success, /failed, /goto, /fingerprint, /loginfp and
 * /sendpinfp, which shouldOverrideUrlLoading intercepts to parse the query into JSON, update the
 * "KEY_PREPS_NAME" preferences, show messages, start a biometric or device-credential check, and
 * finish. Results go out as 50001 from success handling, 50002 from failures and 50003 for
 * navigation requests, while a stored remember-me flag and counter decide which biometric options
 * the login page is offered.
 */
package mn.grapecity.mmcomponent.mm_component;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import io.flutter.Log;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class MMLoginActivity extends AppCompatActivity {

    /**
     * Page URL built by setupWebView for the current operation; the biometric login path reloads
     * it with "&from=biometric" appended.
     */
    public String url;
    public String baseUrl;
    /**
     * Set from KEY_OPERATION in setupWebView; it selects the page to load, and when it equals
     * "KEY_BIOMETRIC_STATUS" the alert's OK button also closes the activity.
     */
    public String operation;
    /**
     * "MODE_ALERT" makes showMessage use a dialog and any other value a toast; it is read from the
     * intent in setupWebView, so showMessage depends on that having run.
     */
    public String failMode;
    /**
     * Text form of a boolean from the intent, parsed with Boolean.parseBoolean wherever it is
     * used, so anything other than "true" in any letter case counts as false.
     */
    public String biometricStatus;
    /**
     * Assigned only in the /success handler, from the "biometric" query parameter.
     */
    public Boolean biometricEnabled;

    public String entityCode;
    /**
     * Set only for the login operation; the registration branch of the biometric prompt loads it
     * with "?fpenable=true" added.
     */
    public String fingerprintUrl;

    public String appVersion;
    public WebView webView;

    public LoginModel loginModel;

    public String appBarMode;

    public ImageButton backButton;


    public static String getDeviceIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress();
                        boolean isIPv4 = ip.indexOf(':') < 0;

                        if (isIPv4) {
                            return ip;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return "";
    }

    @SuppressLint("HardwareIds")
    public void initLoginModel() {
        appVersion = getIntent().getStringExtra("KEY_APP_VERSION");
        loginModel = new LoginModel();
        loginModel.setDeviceIp(getDeviceIp());
        loginModel.setDeviceMac(getMacAddress());
        loginModel.setDeviceId(Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
        loginModel.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
        loginModel.setAppVersion(appVersion);
        loginModel.setOsType("ANDROID");
        loginModel.setOsVersion(Build.VERSION.RELEASE);
        loginModel.setEntityCode(getIntent().getStringExtra("KEY_ENTITY_CODE"));
    }

    /**
     * Shows the message either as a dialog titled with title and a single button labelled okay,
     * or, outside "MODE_ALERT", as a long toast of result alone.
     */
    public void showMessage(String title, String result, String okay) {
        if(failMode.equals("MODE_ALERT")) {
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(title);
            dialog.setMessage(result);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, okay, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Checks the activity's operation, not the page's op parameter, so dismissing
                    // an alert closes the whole screen only for the biometric status flow.
                    if(operation.equals("KEY_BIOMETRIC_STATUS")) {
                        finish();
                    }
                    dialog.dismiss();
                }
            });
            // The colour is applied in onShow because getButton returns the dialog's button only
            // once the dialog has been shown.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    button.setTextColor(Color.rgb(15, 60, 106));
                }
            });

            dialog.show();
        }
        else {
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks biometric availability and either runs the prompt or reports why it cannot. On
     * success of the prompt it either reloads the login URL (isLoginFingerprint) or opens the
     * fingerprint registration page. The json created here with code 101 is shared by the
     * availability-error cases, each of which adds a desc and dispatches 50002; the HW_UNAVAILABLE
     * case adds no "biometric" flag. Any other return value of canAuthenticate matches no case, so
     * nothing is shown or dispatched.
     */
    public void authenticateBiometric(WebView webView, boolean rememberme, boolean biometricSts, boolean isLoginFingerprint) {
        BiometricManager bm = BiometricManager.from(getApplicationContext());
        int canAuthenticate = bm.canAuthenticate();
        JSONObject json = new JSONObject();
        try {
            json.put("code", 101);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (canAuthenticate) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                // The main-thread executor lets the callbacks below load pages into the WebView
                // and show dialogs directly.
                Executor executor = ContextCompat.getMainExecutor(MMLoginActivity.this);
                BiometricPrompt biometricPrompt = new BiometricPrompt(MMLoginActivity.this, executor, new BiometricPrompt.AuthenticationCallback() {

                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        // Only a lockout fills this object; every other error, such as the user
                        // pressing the negative button, dispatches an empty JSON object with
                        // 50002.
                        JSONObject json = new JSONObject();
                        if (errorCode == BiometricPrompt.ERROR_LOCKOUT) {
                            try {
                                json.put("code", 101);
                                json.put("biometric", false);
                                json.put("desc", "Хурууны хээгээр нэвтрэх бүртгэл цуцлагдлаа.");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        MmComponentPlugin.dispatchResult(50002, json);
                    }

                    // A single unmatched finger leaves the prompt open and dispatches nothing;
                    // only errors and success end it.
                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                    }

                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        if (isLoginFingerprint) {
                            // Logging in by fingerprint needs stored credentials, so without
                            // remember-me the user is warned and a failure with code 101 is
                            // dispatched instead of loading the page.
                            if (!rememberme) {
                                JSONObject json = new JSONObject();
                                try {
                                    showMessage("Анхааруулга", "Нэвтрэх мэдээлэл сануулаагүй тул хурууны хээгээр нэвтрэх боломжгүй.", "OK");
                                    json.put("code", 101);
                                    json.put("biometric", false);
                                    json.put("desc", "Нэвтрэх мэдээлэл сануулаагүй тул хурууны хээгээр нэвтрэх боломжгүй.");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                MmComponentPlugin.dispatchResult(50002, json);
                                return;
                            } else {
                                webView.loadUrl(url + "&from=biometric");
                            }

                        } else {
                            // The local variable shadows the field of the same name, so the field
                            // itself is not changed.
                            String fingerprintUrl = MMLoginActivity.this.fingerprintUrl + "?fpenable=true";
                            webView.loadUrl(fingerprintUrl);
                        }
                    }
                });
                BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                        .setTitle("Нэвтрэх")
                        .setDescription("Хурууны хээгээ баталгаажуулна уу")
                        .setNegativeButtonText("Болих")
                        .build();

                // The prompt opens only when the path's own condition holds: login needs
                // biometricSts true, registration needs rememberme true. Otherwise nothing is
                // shown and nothing is dispatched.
                if (isLoginFingerprint) {
                    if (biometricSts) {
                        biometricPrompt.authenticate(promptInfo);
                    }
                } else {
                    if (rememberme) {
                        biometricPrompt.authenticate(promptInfo);
                    }
                }
                break;

            //If device doesn't have required hardware
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                try {
                    json.put("desc", "Хурууны хээ дэмжихгүй төхөөрөмж");
                    json.put("biometric", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showMessage("Анхааруулга", "Хурууны хээ дэмжихгүй төхөөрөмж", "OK");
                MmComponentPlugin.dispatchResult(50002, json);
                break;

            //if feature is not available at the moment
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                try {
                    json.put("desc", "Хурууны хээ дэмжихгүй төхөөрөмж");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showMessage("Анхааруулга", "Хурууны хээ дэмжихгүй төхөөрөмж", "OK");
                MmComponentPlugin.dispatchResult(50002, json);
                break;

            //Given when no biometric is enrolled
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                try {
                    json.put("desc", "Та хурууны хээгээ гар утсан дээрээ тохируулсны дараа хурууны хээгээр нэвтэрнэ үү.");
                    json.put("biometric", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showMessage("Анхааруулга", "Та хурууны хээгээ гар утсан дээрээ тохируулсны дараа хурууны хээгээр нэвтэрнэ үү.", "OK");
                MmComponentPlugin.dispatchResult(50002, json);
                break;
        }
    }

    /**
     * Reads KEY_APPBAR_MODE and shows or hides the back button; a value other than "VISIBLE" or
     * "INVISIBLE" leaves the button as the layout defines it. It needs only the layout, so
     * onCreate calls it right after setContentView.
     */
    public void setupAppBar(){
        appBarMode = getIntent().getStringExtra("KEY_APPBAR_MODE");
        Log.d("appBarMode", appBarMode);
        backButton = findViewById(R.id.btn);
        if (appBarMode.equals("VISIBLE")){
            Log.d("appBarMode:VISIBLEGGGGGGGG", appBarMode);
            backButton.setVisibility(View.VISIBLE);
            backButton.setBackgroundColor(Color.RED);
            // Tapping the button dispatches a "navigate":"back" request with 50003 and then closes
            // the screen.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("navigate", "back");
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    MmComponentPlugin.dispatchResult(50003, json);
                    finish();
                }
            });
        }else if (appBarMode.equals("INVISIBLE")) {
            Log.d("appBarMode:INVISIBLEGGGGGGGG", appBarMode);
            backButton.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView() {
        // All intent extras used by the page flow are read here, so this method must run before
        // anything that calls showMessage.
        operation = getIntent().getStringExtra("KEY_OPERATION");
        biometricStatus = getIntent().getStringExtra("KEY_BIOMETRIC_STATUS");
        baseUrl = getIntent().getStringExtra("KEY_BASE_URL");
        failMode = getIntent().getStringExtra("KEY_FAIL_MODE");
        entityCode = getIntent().getStringExtra("KEY_ENTITY_CODE");

        SharedPreferences sharedPrefs = getSharedPreferences("KEY_PREPS_NAME", MODE_PRIVATE);
        String rememberedMobile = sharedPrefs.getString("mobile", null);
        boolean isRememberMe = sharedPrefs.getBoolean("rememberme", false);

        // The stored mobile is prefilled only when remember-me was saved; otherwise an empty value
        // is sent.
        if (!isRememberMe) {
            rememberedMobile = "";
        }

        switch (operation) {
            case "KEY_NAVIGATION_LOGIN":
                url = baseUrl + "/login.aspx?deviceId=" + loginModel.deviceId + "&deviceName=" + loginModel.deviceName + "&deviceIp=" + loginModel.deviceIp + "&deviceMac=" + loginModel.deviceMac + "&osType=" + loginModel.osType + "&appVersion=" + loginModel.appVersion + "&osVersion=" + loginModel.osVersion + "&mobile=" + rememberedMobile + "&rememberme=" + isRememberMe + "&entityCode=" + entityCode;
                fingerprintUrl = baseUrl + "/fingerprint.aspx";
                // Counts how many times the login page has been opened. While the stored count is
                // below 4 the page is told "biometricType=true" and the count goes up, e.g. stored
                // 2 gives the flag and stores 3. From 4 on, "biometricType=enabled" is added only
                // when biometricStatus is true. The /success handler stores 4 once biometrics are
                // enabled, which moves straight to the second branch.
                int notLoggedInCount = sharedPrefs.getInt("count",0);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                if (notLoggedInCount < 4){
                    url += "&biometricType=true";
                    editor.putInt("count", notLoggedInCount+1);
                    editor.apply();
                }else{
                    boolean isBiometricStatus = Boolean.parseBoolean(biometricStatus);
                    if (isBiometricStatus){
                        url += "&biometricType=enabled";
                    }
                }
                break;
            case "KEY_NAVIGATION_CHANGEPIN":
                url = baseUrl + "/changepin.aspx";
                break;
            case "KEY_NAVIGATION_PIN":
                url = baseUrl + "/p2p.aspx";
                break;
            case "KEY_NAVIGATION_CHANGEMOBILE":
                url = baseUrl + "/changemobile.aspx";
                break;
            // Any other operation throws a NullPointerException from throw null, and a null
            // operation fails the switch the same way; both happen outside the try below, so they
            // leave onCreate.
            default:
                throw null;
        }
        try {
            webView = findViewById(R.id.webView1);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setGeolocationEnabled(true);

            WebChromeClient webChromeClient = new WebChromeClient() {
            };
            webView.setWebChromeClient(webChromeClient);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            // A one-element array lets the anonymous key listener keep and update the previous
            // history URL between calls, since captured locals must stay effectively final.
            final String[] lastUrl = new String[1];
            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // The previous entry's URL is remembered on every key event, before checking
                    // whether the event is Back.
                    WebBackForwardList webBackForwardList = webView.copyBackForwardList();
                    if (webBackForwardList.getCurrentIndex() > 0)
                    {
                        lastUrl[0] = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1).getUrl();
                    }

                    // Check if the key event was the Back button and if there`s history
                    if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) && ((WebView)view).canGoBack()) {
                        // When the previous page is the verification page, Back jumps two entries
                        // instead of one. For example, history login, verifytan, result at index 2
                        // loads entry 0. This loads that URL as a new page rather than moving back
                        // in history.
                        if(lastUrl[0].contains("/verifytan.aspx")) {
                            ((WebView) view).loadUrl(webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 2).getUrl());
                        } else {
                            ((WebView) view).goBack();
                        }
                        // Returning true consumes Back so the activity's onKeyDown never sees it;
                        // false passes it on, which dispatches a back navigation and closes the
                        // screen.
                        return true;
                    }
                    else {
                        return false;
                    }
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                    super.onPageStarted(view, url, bitmap);
                }
                @Override
                public void onPageFinished(WebView view, String url) {

                }

                @Override
                public void onLoadResource(WebView view, String url) {

                }

                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                    Uri uri = Uri.parse(url);
                    JSONObject data = null;
                    if (url.contains("/success")) {
                        Log.d("success", url);
                        // The page's op parameter, not the activity's operation, chooses how
                        // success is handled.
                        String m_op = uri.getQueryParameter("op");
                        if("KEY_NAVIGATION_LOGIN".equals(m_op)) {
                            SharedPreferences sharedPrefs = getSharedPreferences("KEY_PREPS_NAME", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            String mobile = uri.getQueryParameter("mobile");
                            // Boolean.parseBoolean treats a missing parameter as false, which
                            // clears the stored mobile below.
                            boolean rememberme = Boolean.parseBoolean(uri.getQueryParameter("rememberme"));
                            editor.putBoolean("rememberme", rememberme);
                            if(rememberme) {
                                // The mobile is rewritten only when it differs from the stored
                                // one; in both cases a true "biometric" parameter sets the counter
                                // to 4. The contains check matches any URL with "biometric"
                                // anywhere in it, including "from=biometric".
                                String prev_mobile = sharedPrefs.getString("mobile", "");
                                if(prev_mobile.equals(mobile)) {
                                    if(url.contains("biometric")) {
                                        biometricEnabled = Boolean.parseBoolean(uri.getQueryParameter("biometric"));
                                        if(biometricEnabled) {
                                            editor.putInt("count", 4);
                                        }
                                    }
                                }
                                else {
                                    editor.putString("mobile", mobile);
                                    if(url.contains("biometric")) {
                                        biometricEnabled = Boolean.parseBoolean(uri.getQueryParameter("biometric"));
                                        if(biometricEnabled) {
                                            editor.putInt("count", 4);
                                        }
                                    }
                                }
                            }
                            else {
                                editor.putString("mobile", "");
                            }
                            // Preferences are written before the result is dispatched and the
                            // activity finishes.
                            editor.apply();
                            try {
                                data = parseQueryParams(url);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // The desc text is toasted only when it is non-empty; the whole query
                            // still goes out as JSON with 50001.
                            if(url.contains("desc")) {
                                String message = uri.getQueryParameter("desc");
                                if (message.length() > 0) {
                                    Toast.makeText(MMLoginActivity.this, message, Toast.LENGTH_LONG).show();
                                }
                            }
                            MmComponentPlugin.dispatchResult(50001, data);
                            finish();
                        }
                        else if("KEY_NAVIGATION_FORGETPIN".equals(m_op) || "KEY_NAVIGATION_CHANGEMOBILE".equals(m_op)) {
                            String result = uri.getQueryParameter("desc");
                            try {
                                data = parseQueryParams(url);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                            MmComponentPlugin.dispatchResult(50001, data);
                        }
                        else {
                            String result = uri.getQueryParameter("desc");
                            try {
                                data = parseQueryParams(url);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(MMLoginActivity.this, result, Toast.LENGTH_LONG).show();
                            MmComponentPlugin.dispatchResult(50001, data);
                            finish();
                        }
                        return true;
                    }
                    else if(url.contains("/failed")) {
                        SharedPreferences sharedPrefs = getSharedPreferences("KEY_PREPS_NAME", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        String op = uri.getQueryParameter("op");
                        String result;
                        // Both failure kinds dispatch the parsed query with 50002; they differ
                        // only in the dialog title, and closing the screen afterwards depends on
                        // the activity's operation, as in showMessage.
                        if ("KEY_BIOMETRIC_STATUS".equals(op)) {

                            try {
                                data = parseQueryParams(url);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            result = uri.getQueryParameter("desc");
                            showMessage("Алдаа!", result, "OK");
                        }
                        else {
                            try {
                                data = parseQueryParams(url);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            result = uri.getQueryParameter("desc");
                            showMessage("Анхааруулга", result, "OK");
                        }
                        MmComponentPlugin.dispatchResult(50002, data);
                        editor.commit();
                    }
                    else if (url.contains("/goto")) {
                        // Passes the page's requested destination to the caller with 50003 and
                        // closes the screen.
                        String navigate = uri.getQueryParameter("navigate");
                        JSONObject json = new JSONObject();
                        try {
                            json.put("navigate", navigate);
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                        MmComponentPlugin.dispatchResult(50003, json);
                        finish();
                    }
                    else if(url.contains("/fingerprint")) {
                        Log.d("Fingerprint", url);
                        // Registration path: uses isRememberMe as read when the page was set up,
                        // not the current stored value.
                        boolean isBiometricStatus = Boolean.parseBoolean(biometricStatus);
                        authenticateBiometric(webView, isRememberMe, isBiometricStatus, false);
                    }
                    else if(url.contains("?redirect=")) {
                        // Shows the desc message and still lets the WebView load the redirect URL.
                        String result = uri.getQueryParameter("desc");
                        showMessage("Анхааруулга", result, "OK");
                        return false;
                    }
                    else if (url.contains("/sendpinfp")) {
                        // Asks the system to confirm the device lock credential; the outcome
                        // returns to onActivityResult under request code 50005. When no secure
                        // lock is set the intent is null and nothing happens.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            KeyguardManager km = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
                            Intent authIntent = km.createConfirmDeviceCredentialIntent("Пин код имэйлдэх", "хурууны хээгээ уншуулна уу");
                            if (authIntent != null && authIntent.resolveActivity(MMLoginActivity.this.getPackageManager()) != null) {
                                startActivityForResult(authIntent, 50005);
                            }
                        }
                    }
                    else if(url.contains("/loginfp")) {
                        // Login path: reads remember-me fresh from preferences, so a value saved
                        // during this session counts.
                        SharedPreferences sharedPrefs = getSharedPreferences("KEY_PREPS_NAME", MODE_PRIVATE);
                        boolean rememberme = sharedPrefs.getBoolean("rememberme", false);
                        boolean isBiometricStatus = Boolean.parseBoolean(biometricStatus);
                        authenticateBiometric(webView, rememberme, isBiometricStatus, true);
                    }
                    else {
                        return false;
                    }
                    return true;
                }
            });
            // Offline, a blank page is loaded first and then an inline HTML notice, so the login
            // URL is not requested.
            if(!DetectConnection.checkInternetConnection(this)) {
                webView.loadUrl("about:blank");
                webView.loadDataWithBaseURL(null, "<html><body style=\"background-color: #f9fafa;\"><div align=\"center\" style=\"font-size:18px; " +
                        "font-weight: bold; margin-top: 40%;\" >Холболт тасарлаа</div>" +
                        "<div align=\"center\" style=\"font-size:16px; margin-top: 20px \" >" +
                        "Интернет холболтоо шалгана уу</div></body>", "text/html", "UTF-8", null);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.invalidate();
            }
            else {
                webView.loadUrl(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast
                    .makeText(this, getResources().getString(R.string.mm_error_occurred), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Takes the text after the last "?", splits it on "&" and "=", and URL-decodes each key and
     * value into a JSON object. For example "…/success?op=A&desc=Hi%20there" gives
     * {"op":"A","desc":"Hi there"}. With no "?" the whole URL is treated as the query. A value
     * containing "=" keeps only its first part, so "t=a=b" gives "a". A repeated key keeps its
     * last value because JSONObject.put replaces it.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public JSONObject parseQueryParams(String url) throws  UnsupportedEncodingException {
        String pattern = "\\?";
        String[] splitResult = url.split(pattern);

        String query = splitResult[splitResult.length - 1];
        String[] pairs = query.split("&");
        JSONObject data = new JSONObject();
        for(String pair: pairs) {
            String[] keyValue = pair.split("=");
            try {
                // a parameter without a value (e.g. "desc=") is stored as an empty string
                data.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8.name()), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8.name()) : "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    @SuppressLint("HardwareIds")
    public String getMacAddress() {
        WifiManager wifiMan = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String macAddress = null;
        if (wifiMan.isWifiEnabled()) {
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            macAddress = wifiInf.getMacAddress();
        } else {
            wifiMan.setWifiEnabled(true);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();

            macAddress = wifiInf.getMacAddress();
            wifiMan.setWifiEnabled(false);
        }
        return macAddress;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 50005 && resultCode == RESULT_OK) {
            String openPage = baseUrl + "/secquestion.aspx?fpenable=true";
            webView.loadUrl(openPage);

        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mm_login_activity);
        setupAppBar();
        initLoginModel();
        setupWebView();

        // Draws an opaque black status bar on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.BLACK);
        }

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("navigate", "back");
        }catch (JSONException e){
            e.printStackTrace();
        }
        MmComponentPlugin.dispatchResult(50003, json);
        return super.onKeyDown(keyCode, event);

    }

}
