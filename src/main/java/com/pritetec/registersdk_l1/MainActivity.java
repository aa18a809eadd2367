/*
 * Runs the screen that drives a fingerprint scanner through Scanner_Device_Service: it starts or
 * binds the service, turns the launching intent into a request, and reacts to the messages the
 * service posts back through handleServiceMessage. onCreate picks a mode from the intent action
 * and the static regsdk flags (device-only screen, embedded call, or capture request from another
 * app), sizes the window to match, wires the buttons and starts the polling timers.
 * handleScanIntent checks a capture request with parseConfig and sends it to the service handler;
 * answers come back as numbered messages and end either in setResult plus finish or, for embedded
 * calls, in ResultHolder. State is shared through regsdk, the static deviceStatus and
 * captureProgress, and the handler that startSession registers with regsdk. onDestroy removes that
 * handler only if this instance started the current session.
 */
package com.pritetec.registersdk_l1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.multidex.MultiDex;
import androidx.preference.PreferenceManager;

import com.pritetec.authsupport.Gender;
import com.pritetec.authsupport.MatchingStrategy;
import com.pritetec.authsupport.MetaDetails;
import com.pritetec.authsupport.RequestDetails;
import com.pritetec.authsupport.TemplateContent;
import com.pritetec.authsupport.UsesDetails;
import com.pritetec.helperlib.RDNativeHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import dalvik.system.ZipPathValidator;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import unnamed.StringDecryptor;

public class MainActivity extends AppCompatActivity {

    TextView messageText;
    Button captureButton, registerButton, abortButton;
    ImageView settingsIcon;
    private ImageView connectionIcon, fingerImage;
    /**
     * requestId and templateName come from parseConfig. requestId is read first from the root
     * element and then overwritten from the device element when that element carries the
     * attribute.
     */
    private String requestId, templateName;
    /**
     * Filled by parseConfig from attributes of the first matching element. Each is 0 when the
     * attribute is missing or empty, except sensorMode, which is -1 when the attribute is missing
     * so that parseConfig can report the request as unusable.
     */
    private int fingerCount, retryMode, qualityFlag, checkFlag,
            sensorMode;
    /**
     * Position of the finger being captured in a multi-finger request. It starts at 0 and is
     * changed only by the message 9 success path, which advances it by one after each accepted
     * capture.
     */
    int fingerIndex;
    /**
     * Result bundle held back while the user chooses between Submit and Retry. Message 29 fills
     * it, and the capture button hands it to setResult when captureReady is true.
     */
    private Bundle pendingResult;
    /**
     * True only between a message 29 that held a result and the user pressing Submit or Retry.
     * While it is set, the capture and abort buttons act as Submit and Retry.
     */
    private boolean captureReady;
    /**
     * Trimmed request XML from the last capture request. Retry sends it again as message 2, so a
     * retried capture uses the same parameters.
     */
    private String lastCode;

    /**
     * Static so it survives recreation of the activity. It is cleared before the second permission
     * request, so a second denial finishes the activity instead of asking again; onResume sets it
     * back to true.
     */
    private static boolean permissionRequestAllowed = true;
    /**
     * Static guard so that onNewIntent and onResume do not stack a second message dialog from
     * handleIntentExtras while one is still open.
     */
    private static boolean alertShowing;
    /**
     * Set in onCreate and onResume. Dialog and toast code checks isFinishing on it before showing
     * anything.
     */
    private Activity hostActivity;
    /**
     * Delay attribute from the request in milliseconds, default 5000. handleScanIntent only
     * accepts values from 1000 to 180000, and it sets the countdown used between fingers.
     */
    private int delayMs = 0;
    /**
     * Finger names split from the request attribute; null when the attribute is absent or empty.
     * handleScanIntent checks every entry against eleven allowed names before capture starts.
     */
    String[] fingerList;
    /**
     * dialogMode is true when the window was shrunk or resized into a floating box, not shown full
     * screen. awaitingCapture is true while a capture request waits for the user to press Capture
     * for each finger.
     */
    private boolean dialogMode = false, awaitingCapture = false;

    /**
     * Time of the last accepted capture click. It is volatile because it is read and written from
     * click handlers that may race with other threads.
     */
    private volatile long lastClickTime = 0;
    /**
     * The same connection object is passed to every bindService call in onCreate, onStart and
     * onResume.
     */
    private final ServiceConnection serviceConnection = new BindingConnection(this);
    protected static final String defaultText = "";
    /**
     * Set when parseDeviceXml throws on the request XML. handleScanIntent then rejects the request
     * even though parseConfig succeeded.
     */
    private boolean xmlParseFailed = false;

    /**
     * Last device status posted by the service in message 0 or 1. It is static, so it outlives the
     * activity instance and is read by the menu, onResume and the result paths.
     */
    static DeviceStatus deviceStatus;
    Context appContext;
    /**
     * refreshTask is a StatusUpdateTask run on pollTimer every second, scanTask is a ScanTask run
     * on scanTimer; neither class is part of this file.
     */
    TimerTask refreshTask;
    TimerTask scanTask;
    Timer pollTimer;

    int counter = 0;
    /**
     * One shared permission dialog. Each new one cancels the previous dialog if it is showing, so
     * at most one stays on screen.
     */
    private AlertDialog alertDialog;
    /**
     * One shared error dialog, replaced the same way by showErrorDialog and cancelled in
     * onDestroy.
     */
    private AlertDialog errorDialog;

    /**
     * Copy of the message text taken each time an important status is shown.
     */
    String statusText = "";
    int unchangedCount;
    /**
     * Set when onCreate has already decided to finish. It skips UI setup, and onStart and onResume
     * use it to avoid starting a session.
     */
    private boolean closing = false;
    Timer scanTimer;

    /**
     * Records whether the activity started in landscape. It picks the 80%-by-20% window instead of
     * the 50%-by-50% one.
     */
    private boolean landscapeMode = false;
    /**
     * Static, volatile progress or countdown value shared with other classes: 0 when idle, 1 after
     * message 220, 3 when a multi-finger capture starts, and 10 to 20 between fingers.
     */
    static volatile int captureProgress;
    /**
     * Extra attribute of the request. When fingerCount is 0 it must be at least six characters
     * long or handleScanIntent rejects the request.
     */
    private String extraData = "";
    /**
     * Time this instance started its session, stored in regsdk as well. onDestroy compares the two
     * to decide whether this instance still owns the handler.
     */
    private long startTime = 0;

    protected static final String placeholderText = "";
    /**
     * Timeout attribute clamped by parseConfig to the range 10000 to 40000 ms, with 20000 when
     * absent or empty.
     */
    private int timeoutMs = 20000;

    /**
     * Posts to the UI thread, so timer and service callbacks can call it. Any failure, including a
     * null hostActivity, is swallowed.
     */
    final void showToast(String message) {
        runOnUiThread(() -> {
            try {
                if (!hostActivity.isFinishing()) Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
            } catch (Exception ignored) { }
        });
    }

    /**
     * Sets the connection icon and returns true when there is no usable network, false when
     * connected. The icon shows "not connected" on any failure.
     */
    public boolean updateConnectionIcon() {
        boolean isConnected = false;
        try {
            // The system service name comes from a fixed string, and the result is cast to
            // ConnectivityManager.
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(StringDecryptor.decrypt(""));
            if (null == connMgr) {
                connectionIcon.setImageResource(R.mipmap.ic_notconn);
                return true;
            } else {
                // Below API 23 the deprecated NetworkInfo is used. From API 23 on, the active
                // Network's capabilities are checked for cellular, Wi-Fi, VPN or Ethernet
                // transport.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
                    if (null == activeNetwork) {
                        isConnected = false;
                    } else {
                        isConnected = activeNetwork.isConnected();
                    }
                } else {
                    Network activeNetwork = connMgr.getActiveNetwork();
                    if (null == activeNetwork) {
                        isConnected = false;
                    } else {
                        // If getNetworkCapabilities returns null, the NullPointerException falls
                        // into the catch below, which reports "not connected".
                        NetworkCapabilities capabilities = connMgr.getNetworkCapabilities(activeNetwork);
                        isConnected = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                    }
                }
            }
        } catch (Exception ignored) {
            isConnected = false;
        }
        try {
            if (isConnected) {
                connectionIcon.setImageResource(R.mipmap.ic_conn);
            } else {
                connectionIcon.setImageResource(R.mipmap.ic_notconn);
            }
        } catch (Exception ignored) {
            connectionIcon.setImageResource(R.mipmap.ic_notconn);
            return true;
        }
        // The result is inverted, so callers get true for "offline". For example, Wi-Fi active
        // gives isConnected true and a return value of false.
        return !isConnected;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // MultiDex.install needs the base context, so it must run after super.attachBaseContext.
        MultiDex.install(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, the code used by both permission requests in this class, is handled
        // here.
        if (requestCode != 1) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Permission results are handled only on API 23 and later, and only when both arrays are
        // non-empty.
        if (grantResults.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {
            ArrayList<String> deniedPermissions = new ArrayList<>();
            for (int ij = 0; ij < permissions.length; ij++) {
                if ((grantResults[ij] != PackageManager.PERMISSION_GRANTED)) {
                    deniedPermissions.add(permissions[ij]);
                    // A denied permission with no rationale to show means the system will not ask
                    // again. The dialog offers only OK, which finishes the activity, and the loop
                    // returns at the first such permission.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[ij])) {
                        String finalMessage = StringDecryptor.decrypt("");
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setIconAttribute(android.R.attr.alertDialogIcon);
                        builder.setCancelable(false);
                        builder.setTitle(StringDecryptor.decrypt(""));
                        builder.setMessage(finalMessage);
                        builder.setPositiveButton(StringDecryptor.decrypt(""), (dialogInterface, i) -> {
                            // The button acts only while the shared alertDialog is still showing,
                            // so a click on a dialog that was already replaced does nothing.
                            if (dialogInterface != null && alertDialog != null && alertDialog.isShowing()) {
                                try {
                                    showToast(StringDecryptor.decrypt(""));
                                    System.gc();
                                    finish();
                                    dialogInterface.dismiss();
                                } catch (Exception ignored) { }
                            }
                        });
                        //  alertDialog object to override existing alertDialog instead of creating a new alertDialog object.
                        try {
                            // Cancel the previous dialog before replacing the reference, so a
                            // stale dialog never stays on screen.
                            if (alertDialog != null && alertDialog.isShowing()) {
                                alertDialog.cancel();
                            }
                            alertDialog = builder.create();
                            if (alertDialog.getWindow() != null) {
                                WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
                                // Dialogs are pinned to the top of the screen, 160 px down, so
                                // they do not cover the lower part of the layout.
                                wmlp.gravity = Gravity.TOP;
                                wmlp.x = 0;
                                wmlp.y = 160;
                            }
                            if (!hostActivity.isFinishing()) alertDialog.show();
                        } catch (Exception ignored) { }
                        return;
                    }
                }
            }
            if (deniedPermissions.size() > 0) {
                // permissionRequestAllowed is false here only after one retry in this resume
                // cycle. A second denial then toasts and finishes instead of asking a third time.
                if (!permissionRequestAllowed) {
                    showToast(StringDecryptor.decrypt(""));
                    System.gc();
                    finish();
                    return;
                }
                final String[] permissionsDenied = deniedPermissions.toArray(new String[deniedPermissions.size()]);
                // Builds a list of the denied permissions. With denied [A, B, C] the text is
                // prefix + A, then separator + B, then separator + C.
                String deniedPermissionString = StringDecryptor.decrypt("") + permissionsDenied[0];
                if (permissionsDenied.length > 1) {
                    for (int ij = 1; ij < permissionsDenied.length; ij++) {
                        deniedPermissionString = deniedPermissionString + StringDecryptor.decrypt("") + permissionsDenied[ij];
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                builder.setCancelable(false);
                builder.setTitle(StringDecryptor.decrypt(""));
                builder.setMessage(deniedPermissionString);
                builder.setPositiveButton(StringDecryptor.decrypt(""), (dialogInterface, i) -> {
                    if (dialogInterface != null && alertDialog != null && alertDialog.isShowing()) {
                        try {
                            // The flag is cleared before asking again, so if the user denies a
                            // second time the branch above finishes the activity.
                            permissionRequestAllowed = false;
                            requestPermissions(permissionsDenied, 1);
                            dialogInterface.dismiss();
                        } catch (Exception ignored) { }
                    }
                });

                builder.setNegativeButton(StringDecryptor.decrypt(""), (dialogInterface, i) -> {
                    if (dialogInterface != null && alertDialog != null && alertDialog.isShowing()) {
                        try {
                            showToast(StringDecryptor.decrypt(""));
                            System.gc();
                            finish();
                            dialogInterface.dismiss();
                        } catch (Exception ignored) { }
                    }
                });
                //  alertDialog object to override existing alertDialog instead of creating a new alertDialog object.
                try {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.cancel();
                    }
                    alertDialog = builder.create();
                    if (alertDialog.getWindow() != null) {
                        WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
                        wmlp.gravity = Gravity.TOP;
                        wmlp.x = 0;
                        wmlp.y = 160;
                    }
                    if (!hostActivity.isFinishing()) alertDialog.show();

                } catch (Exception ignored) { }
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Adds detection of unclosed Closeable objects on top of the current VM policy instead of
        // replacing it.
        StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder(StrictMode.getVmPolicy()).detectLeakedClosableObjects().build();
        StrictMode.setVmPolicy(policy);
        try {
            // For a pending request with the service already running, this blocks the main thread
            // for 500 ms and then shows the capture button.
            if (getIntent().getAction() != null && getIntent().getAction().contains(StringDecryptor.decrypt("")) && regsdk.isPending() && Scanner_Device_Service.serviceHandler != null) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignored) { }
                showCaptureButton(true);
            }
            try {
                // Runtime permissions exist only from API 23. Some checks are added only from API
                // 28, 31, 33 or 34, so older devices are not asked for permissions they do not
                // know.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ArrayList<String> permissionsToCheck = new ArrayList<>();
                    if (ActivityCompat.checkSelfPermission(this, StringDecryptor.decrypt("")) != PackageManager.PERMISSION_GRANTED)
                        permissionsToCheck.add(StringDecryptor.decrypt(""));
                    if (ActivityCompat.checkSelfPermission(this, StringDecryptor.decrypt("")) != PackageManager.PERMISSION_GRANTED)
                        permissionsToCheck.add(StringDecryptor.decrypt(""));
                    if (ActivityCompat.checkSelfPermission(this, StringDecryptor.decrypt("")) != PackageManager.PERMISSION_GRANTED)
                        permissionsToCheck.add(StringDecryptor.decrypt(""));
                    if (ActivityCompat.checkSelfPermission(this, StringDecryptor.decrypt("")) != PackageManager.PERMISSION_GRANTED)
                        permissionsToCheck.add(StringDecryptor.decrypt(""));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if (ActivityCompat.checkSelfPermission(this, StringDecryptor.decrypt("")) != PackageManager.PERMISSION_GRANTED)
                            permissionsToCheck.add(StringDecryptor.decrypt(""));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            if (ActivityCompat.checkSelfPermission(this, StringDecryptor.decrypt("")) != PackageManager.PERMISSION_GRANTED)
                                permissionsToCheck.add(StringDecryptor.decrypt(""));
                        }
                    }
                    if (ActivityCompat.checkSelfPermission(this, StringDecryptor.decrypt("")) != PackageManager.PERMISSION_GRANTED)
                        permissionsToCheck.add(StringDecryptor.decrypt(""));
                    if (ActivityCompat.checkSelfPermission(this, StringDecryptor.decrypt("")) != PackageManager.PERMISSION_GRANTED)
                        permissionsToCheck.add(StringDecryptor.decrypt(""));
                    if (ActivityCompat.checkSelfPermission(this, StringDecryptor.decrypt("")) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                        permissionsToCheck.add(StringDecryptor.decrypt(""));
                    if (ActivityCompat.checkSelfPermission(this, StringDecryptor.decrypt("")) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                        permissionsToCheck.add(StringDecryptor.decrypt(""));
                    if (permissionsToCheck.size() > 0) {
                        final String[] permissions = permissionsToCheck.toArray(new String[permissionsToCheck.size()]);
                        // Request code 1 routes the answer to onRequestPermissionsResult above.
                        ActivityCompat.requestPermissions(this, permissions, 1);
                    }
                }
                // Device-only mode, meaning the standalone device screen, applies when there is no
                // intent, no action, or the launcher action MAIN.
                regsdk.setDeviceOnly(getIntent() == null || getIntent().getAction() == null || Intent.ACTION_MAIN.equals(getIntent().getAction()));
                if (getIntent() != null && getIntent().getAction() != null) {
                    // Busy is set unless the action carries the capture marker. Embedded calls
                    // always clear busy so the request can go ahead.
                    regsdk.setBusy(!getIntent().getAction().contains(StringDecryptor.decrypt("")));
                    if (regsdk.isEmbedded())
                        regsdk.setBusy(false);
                    // Capture requests and embedded calls lock the orientation that was active at
                    // launch and use the ScanCall theme.
                    if (getIntent().getAction().contains(StringDecryptor.decrypt("")) || regsdk.isEmbedded()) {
                        regsdk.setSyncing(true);
                        int orientation = this.getResources().getConfiguration().orientation;
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            landscapeMode = true;
                            try {
                                // Android 8.0 rejects a fixed orientation for translucent or
                                // floating activities, so the orientation request is skipped on
                                // that release.
                                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                }
                            } catch (Exception ignored) { }
                        } else {
                            landscapeMode = false;
                            try {
                                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            } catch (Exception ignored) { }
                        }
                        // setTheme must come before super.onCreate and setContentView for the
                        // theme to apply, which is why it runs in this early block.
                        setTheme(R.style.ScanCall);
                        setFinishOnTouchOutside(false);
                    } else {
                        landscapeMode = false;
                        try {
                            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        } catch (Exception ignored) { }
                    }
                } else {
                    regsdk.setBusy(true);
                    landscapeMode = false;
                    try {
                        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    } catch (Exception ignored) { }
                }
            } catch (Exception e2) {
                regsdk.setBusy(true);
                if (Debug.isDebuggerConnected()) e2.printStackTrace();
            }
            super.onCreate(savedInstanceState);
            AppFlags.initialize();
            setContentView(R.layout.activity_main);
            // An embedded call that arrives with the marker action is treated as a re-entry. It
            // clears the embedded and syncing flags and closes at once.
            if (getIntent().getAction() != null && getIntent().getAction().contains(StringDecryptor.decrypt("")) && regsdk.isEmbedded()) {
                regsdk.setEmbedded(false);
                regsdk.setSyncing(false);
                finish();
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // On API 34, clearing the callback turns off the platform's default rejection of
                // zip entries with unsafe paths.
                ZipPathValidator.clearCallback();
            }
            Intent intent = getIntent();
            appContext = getApplicationContext();
            hostActivity = this;
            messageText = findViewById(R.id.textMessage);
            registerButton = findViewById(R.id.button2);
            abortButton = findViewById(R.id.Abortbtn);
            captureButton = findViewById(R.id.button);
            fingerImage = findViewById(R.id.imageVieww);
            connectionIcon = findViewById(R.id.internet);
            serialText = findViewById(R.id.textSrno);
            settingsIcon = findViewById(R.id.btnSetting);

            // With a debugger attached, Crashlytics collection is turned off so debugging crashes
            // are not reported.
            if (Debug.isDebuggerConnected() && getPlayServicesStatus() == ConnectionResult.SUCCESS) {
                try {
                    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
                } catch (Exception ignored) { }
            }
            try {
                // Calling into the native helper checks that its library loaded. An
                // UnsatisfiedLinkError means it is missing, and the user only gets a toast.
                RDNativeHelper.GetRDSID();
            } catch (UnsatisfiedLinkError ule) {
                showToast(StringDecryptor.decrypt(""));
            }
            try {
                // finish() does not stop onCreate, so the rest of the method still runs after this
                // branch.
                if (intent != null && intent.getAction() != null && intent.getAction().equals(StringDecryptor.decrypt(""))) {
                    System.gc();
                    finish();
                }
            } catch (Exception ignored) { }
            boolean dotpresent = isTargetAppInstalled();
            // Because && binds tighter than ||, the middle clause reads (action marker present) or
            // embedded. The other app takes over only if it is installed, regsdk is active and the
            // profile key is shorter than two characters.
            if (dotpresent && (getIntent().getAction() != null && getIntent().getAction().contains(StringDecryptor.decrypt("")) || regsdk.isEmbedded())
                    && regsdk.isActive() && regsdk.getProfileKey().trim().length() < 2) {
                dotpresent = false;
                try {
                    Intent registerIntent = new Intent(StringDecryptor.decrypt(""));
                    registerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    String registerData = getIntent().getStringExtra(StringDecryptor.decrypt(""));
                    registerIntent.putExtra(StringDecryptor.decrypt(""), registerData);
                    registerIntent.setPackage(StringDecryptor.decrypt(""));
                    // The launcher is registered during onCreate because activity result launchers
                    // must be registered before the activity reaches STARTED.
                    ActivityResultLauncher<Intent> startForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                        // A successful result with the expected extra is stored in ResultHolder
                        // for embedded calls, or passed back through setResult otherwise, and the
                        // activity finishes.
                        if ((result.getResultCode() == Activity.RESULT_OK) && (result.getData() != null) && (result.getData().getStringExtra(StringDecryptor.decrypt("")) != null)) {
                            if (regsdk.isEmbedded()) {
                                Bundle bundle = new Bundle();
                                bundle.putString(StringDecryptor.decrypt(""), result.getData().getStringExtra(StringDecryptor.decrypt("")));
                                ResultHolder.pendingBundle = bundle;
                                ResultHolder.resultReady = true;
                            } else {
                                try {
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtras(result.getData());
                                    if (getParent() == null) {
                                        setResult(Activity.RESULT_OK, returnIntent);
                                    } else {
                                        getParent().setResult(Activity.RESULT_OK, returnIntent);
                                    }
                                } catch (Exception e) {
                                    if (Debug.isDebuggerConnected()) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            System.gc();
                            finish();
                        } else {
                            // Only RESULT_CANCELED finishes here. Any other code without data
                            // leaves the activity open.
                            if (result.getResultCode() == Activity.RESULT_CANCELED) {
                                System.gc();
                                finish();
                            }
                        }
                    });
                    showToast(StringDecryptor.decrypt(""));
                    startForResult.launch(registerIntent);
                    // dotpresent true from here on makes the rest of onCreate skip device setup
                    // and request handling.
                    dotpresent = true;
                    try {
                        // Shrinks the window to an undimmed 2 by 2 pixel box while the other app
                        // handles the request.
                        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
                        windowParams.dimAmount = 0.0F;
                        windowParams.x = 30;
                        windowParams.height = 2;
                        windowParams.width = 2;
                        windowParams.y = 80;
                        windowParams.setTitle("");
                        getWindow().setAttributes(windowParams);
                        dialogMode = true;
                    } catch (Exception e) {
                        if (Debug.isDebuggerConnected()) e.printStackTrace();
                    }
                } catch (Exception e) {
                    if (Debug.isDebuggerConnected()) e.printStackTrace();
                }
            } else {
                // If the other app is missing for a marker request under the same conditions, a
                // toast is shown and handling continues locally.
                if (!dotpresent && getIntent().getAction() != null && getIntent().getAction().contains(StringDecryptor.decrypt("")) && regsdk.isActive() && regsdk.getProfileKey().trim().length() < 2) {
                    showToast(StringDecryptor.decrypt(""));
                }
                dotpresent = false;
            }

            if (!dotpresent) {
                // Device-only launches keep the normal full window. Otherwise capture requests get
                // a dimmed floating box and any other action gets the tiny 2 by 2 window.
                if (regsdk.isDeviceOnly() && (getIntent() == null || getIntent().getAction() == null || !regsdk.isEmbedded())) {
                    dialogMode = false;
                } else {
                    if ((getIntent().getAction() != null && getIntent().getAction().contains(StringDecryptor.decrypt("")) || (regsdk.isEmbedded()))) {
                        if (landscapeMode) {
                            WindowManager.LayoutParams windowParams = this.getWindow().getAttributes();
                            windowParams.dimAmount = 0.30F;
                            windowParams.x = 20;
                            // In landscape the box is 80% of the screen height and 20% of the
                            // width. On a 2400 by 1080 landscape display that gives 864 px tall
                            // and 480 px wide.
                            windowParams.height = (int) (this.getResources().getDisplayMetrics().heightPixels * .80F);
                            windowParams.width = (int) (this.getResources().getDisplayMetrics().widthPixels * .20F);
                            windowParams.y = 10;
                            windowParams.setTitle("");
                            this.getWindow().setAttributes(windowParams);
                        } else {
                            WindowManager.LayoutParams windowParams = this.getWindow().getAttributes();
                            windowParams.dimAmount = 0.30F;
                            windowParams.x = 20;
                            // In portrait the box is half of each dimension, for example 540 by
                            // 1200 px on a 1080 by 2400 display.
                            windowParams.height = (int) (this.getResources().getDisplayMetrics().heightPixels * .50F);
                            windowParams.width = (int) (this.getResources().getDisplayMetrics().widthPixels * .50F);
                            windowParams.y = 80;
                            windowParams.setTitle("");
                            this.getWindow().setAttributes(windowParams);
                        }
                    } else {
                        WindowManager.LayoutParams windowParams = this.getWindow().getAttributes();
                        windowParams.dimAmount = 0.0F;
                        windowParams.x = 30;
                        windowParams.height = 2;
                        windowParams.width = 2;
                        windowParams.y = 60;
                        windowParams.setTitle("");
                        this.getWindow().setAttributes(windowParams);
                    }
                    dialogMode = true;

                }
            }
            // A second check of the same closing action, this time also setting closing so the UI
            // setup below is skipped.
            if (intent != null && intent.getAction() != null && intent.getAction().equals(StringDecryptor.decrypt(""))) {
                closing = true;
                System.gc();
                finish();
            }
            // BackPressCallback with true starts enabled, so back presses go to it and not to the
            // default finish.
            this.getOnBackPressedDispatcher().addCallback(MainActivity.this, new BackPressCallback(this, true));
            try {
                if (!AppFlags.serviceStarted) {
                    // Posted to the main looper so binding runs after onCreate returns. From API
                    // 26 a bind is tried first and a RuntimeException falls back to
                    // startForegroundService; older releases use startService.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                                    // On API 34 and later, BIND_ALLOW_ACTIVITY_STARTS lets the
                                    // bound service start activities, and callbacks run on the
                                    // main executor.
                                    appContext.bindService(new Intent(appContext, Scanner_Device_Service.class), BIND_AUTO_CREATE | Context.BIND_ALLOW_ACTIVITY_STARTS, appContext.getMainExecutor(), serviceConnection);
                                } else {
                                    appContext.bindService(new Intent(appContext, Scanner_Device_Service.class), serviceConnection, Context.BIND_AUTO_CREATE);
                                }
                            } catch (RuntimeException ignored) {
                                appContext.startForegroundService(new Intent(appContext, Scanner_Device_Service.class));
                            }
                        } else {
                            appContext.startService(new Intent(appContext, Scanner_Device_Service.class));
                        }
                    });
                }
            } catch (Exception ignored) { }
            // If the scanner is busy or paused, requests are answered at once with a fixed result
            // and the activity closes, so the caller never waits.
            if (getIntent().getAction() != null && !dotpresent) {
                if (regsdk.isEmbedded()) {
                    if (regsdk.isBusy() || regsdk.isPaused()) {
                        final String lData = StringDecryptor.decrypt("");
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra(StringDecryptor.decrypt(""), lData);
                        if (getParent() == null) {
                            setResult(Activity.RESULT_OK, returnIntent);
                        } else {
                            getParent().setResult(Activity.RESULT_OK, returnIntent);
                        }
                        closing = true;
                        regsdk.setSyncing(false);
                        System.gc();
                        finish();
                    }
                } else if (getIntent().getAction().contains(StringDecryptor.decrypt(""))) {
                    // The request type is the action with the marker removed; each type is then
                    // compared with a fixed value.
                    String requestType = getIntent().getAction().replace(StringDecryptor.decrypt(""), "");
                    if (requestType.equals(StringDecryptor.decrypt(""))) {
                        if (regsdk.isBusy()) {
                            String lData = StringDecryptor.decrypt("");
                            // The reply for this request type also carries the device serial
                            // number and the selected model between fixed text pieces.
                            String serial = StringDecryptor.decrypt("") + regsdk.getSerialNumber() + StringDecryptor.decrypt("") + regsdk.getSelectedModel() + StringDecryptor.decrypt("");
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra(StringDecryptor.decrypt(""), lData);
                            returnIntent.putExtra(StringDecryptor.decrypt(""), serial);
                            if (getParent() == null) {
                                setResult(Activity.RESULT_OK, returnIntent);
                            } else {
                                getParent().setResult(Activity.RESULT_OK, returnIntent);
                            }
                            closing = true;
                            System.gc();
                            finish();
                        }
                    } else if (requestType.equals(StringDecryptor.decrypt(""))) {
                        if (regsdk.isBusy() || regsdk.isPaused()) {
                            String lData = StringDecryptor.decrypt("");
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra(StringDecryptor.decrypt(""), lData);
                            if (getParent() == null) {
                                setResult(Activity.RESULT_OK, returnIntent);
                            } else {
                                getParent().setResult(Activity.RESULT_OK, returnIntent);
                            }
                            closing = true;
                            regsdk.setSyncing(false);
                            System.gc();
                            finish();
                        }
                    }
                }
            }
            // runServiced records that this activity serves another app's request. Later warnings
            // then use a toast instead of a blocking dialog.
            boolean runServiced = false;
            if (!closing) {
                resetUi();
                String lData;
                messageText.setText(" ");
                statusText = messageText.getText().toString();
                try {
                    // Outside device-only mode the screen shows no buttons, labels, settings or
                    // connection icon, because the service drives it.
                    if (!regsdk.isDeviceOnly()) {
                        registerButton.setVisibility(View.INVISIBLE);
                        captureButton.setVisibility(View.INVISIBLE);
                        captureButton.invalidate();
                        abortButton.setVisibility(View.INVISIBLE);
                        abortButton.invalidate();
                    }
                } catch (Exception ignored) {
                }
                try {
                    if (!regsdk.isDeviceOnly()) {
                        registerButton.setVisibility(View.INVISIBLE);
                        findViewById(R.id.textView2).setVisibility(View.INVISIBLE);
                        findViewById(R.id.textView).setVisibility(View.INVISIBLE);
                        findViewById(R.id.textView3).setVisibility(View.INVISIBLE);
                        findViewById(R.id.textView4).setVisibility(View.INVISIBLE);
                        findViewById(R.id.textViewlen).setVisibility(View.INVISIBLE);
                        settingsIcon.setVisibility(View.INVISIBLE);
                        connectionIcon.setVisibility(View.INVISIBLE);
                        serialText.setVisibility(View.INVISIBLE);
                        // The detail view is pinned to the bottom with a fixed height of 130 px
                        // once the other views are hidden.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 130);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        findViewById(R.id.cmpdetail).setLayoutParams(params);
                    }
                } catch (Exception ignored) {
                }
                if (regsdk.isDeviceOnly()) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);
                    lData = pref.getString(StringDecryptor.decrypt(""), "");
                    // A stored value shorter than three characters counts as missing. The Firebase
                    // messaging token is then fetched, but only when Play services are available.
                    if (lData.length() < 3) {
                        try {
                            if (getPlayServicesStatus() == ConnectionResult.SUCCESS) {
                                FirebaseApp.initializeApp(MainActivity.this);
                                FirebaseMessaging.getInstance().getToken()
                                        .addOnCompleteListener(task -> {
                                            if (!task.isSuccessful()) {
                                                return;
                                            }
                                            String token = task.getResult();
                                            // A blank token is not stored. A usable one is saved
                                            // with a fixed prefix through apply, which writes in
                                            // the background.
                                            if (!token.trim().equals("")) {
                                                SharedPreferences pref1 = PreferenceManager.getDefaultSharedPreferences(appContext);
                                                SharedPreferences.Editor edt = pref1.edit();
                                                edt.putString(StringDecryptor.decrypt(""), StringDecryptor.decrypt("") + token);
                                                edt.apply();
                                            }
                                        });
                            }
                        } catch (Exception e) {
                            if (Debug.isDebuggerConnected()) e.printStackTrace();
                        }
                    }
                }
                // A session is needed before messages can reach this instance, so one is started
                // if regsdk has no handler.
                if (regsdk.getUiHandler() == null) startSession();
                captureButton.setOnClickListener(v -> {
                    // Clicks within 2000 ms of the last accepted click are ignored. A click at
                    // 10,000 ms blocks further clicks until after 12,000 ms.
                    if (lastClickTime + 2000 < new Date().getTime()) {
                        lastClickTime = new Date().getTime();
                        // With a held result, the capture button acts as Submit and returns
                        // pendingResult to the caller.
                        if (captureReady) {
                            captureButton.setText(R.string.capture);
                            abortButton.setText(R.string.abort);
                            try {
                                Intent returnIntent = new Intent();
                                returnIntent.putExtras(pendingResult);
                                if (getParent() == null) {
                                    setResult(Activity.RESULT_OK, returnIntent);
                                } else {
                                    getParent().setResult(Activity.RESULT_OK, returnIntent);
                                }
                                System.gc();
                                finish();
                            } catch (Exception e) {
                                if (Debug.isDebuggerConnected()) e.printStackTrace();
                            }
                            return;
                        }
                        // Requests with no finger count are refused while the scanner is busy or
                        // paused, with a toast and an "in use" message.
                        if (fingerCount == 0 && (regsdk.isBusy() || regsdk.isPaused())) {
                            showToast(StringDecryptor.decrypt(""));
                            messageText.setText(R.string.wait_inuse);
                            statusText = messageText.getText().toString();
                            return;
                        }
                        if (regsdk.getUiHandler() == null) startSession();
                        // Multi-finger requests send message 12 with the name of the current
                        // finger, or an empty string once fingerIndex is past the list.
                        if (fingerCount > 1) {
                            if (Scanner_Device_Service.serviceHandler != null) {
                                captureProgress = 0;
                                disableButtons(false);
                                final Message msgGlob = new Message();
                                msgGlob.what = 12;
                                if (fingerList != null && fingerIndex < fingerList.length) {
                                    msgGlob.obj = fingerList[fingerIndex];
                                } else {
                                    msgGlob.obj = "";
                                }
                                Scanner_Device_Service.serviceHandler.sendMessage(msgGlob);
                            }
                        } else if (fingerCount == 1) {
                            // A single-finger capture from the capture button is sent only in
                            // device-only mode.
                            if (Scanner_Device_Service.serviceHandler != null && regsdk.isDeviceOnly()) {
                                disableButtons(false);
                                abortButton.setEnabled(true);
                                final Message msgGlob = new Message();
                                msgGlob.what = 2;
                                msgGlob.obj = "";
                                Scanner_Device_Service.serviceHandler.sendMessage(msgGlob);
                            }
                        } else if (fingerCount == 0) {
                            if (Scanner_Device_Service.serviceHandler != null) {
                                if (regsdk.isBusy() || regsdk.isPaused()) {
                                    showToast(StringDecryptor.decrypt(""));
                                    messageText.setText(R.string.wait_inuse);
                                    statusText = messageText.getText().toString();
                                } else {
                                    // regsdk is marked busy before message 2 is sent, so a second
                                    // click or another caller sees the scanner in use.
                                    disableButtons(false);
                                    regsdk.setBusy(true);
                                    abortButton.setEnabled(true);
                                    final Message msgGlob = new Message();
                                    msgGlob.what = 2;
                                    msgGlob.obj = "";
                                    Scanner_Device_Service.serviceHandler.sendMessage(msgGlob);
                                }
                            }
                        }
                    }
                });
                // If the settings activity cannot be started, regsdk is marked inactive and the
                // icon is hidden so it is not offered again.
                settingsIcon.setOnClickListener(v -> {
                    Intent settingsIntent;
                    try {
                        settingsIntent = new Intent(StringDecryptor.decrypt(""));
                        startActivity(settingsIntent);
                    } catch (Exception e) {
                        regsdk.setActive(false);
                        settingsIcon.setVisibility(View.INVISIBLE);
                        settingsIcon.invalidate();
                    }
                });
                registerButton.setOnClickListener(v -> {
                    // Registration (message 5) is sent only while the service handler exists and
                    // the scanner is not busy.
                    if (Scanner_Device_Service.serviceHandler != null && !regsdk.isBusy()) {
                        abortButton.setVisibility(View.INVISIBLE);
                        messageText.setText(R.string.starting_reg);
                        statusText = messageText.getText().toString();
                        messageText.invalidate();
                        Message msgGlob = new Message();
                        msgGlob.what = 5;
                        msgGlob.obj = "";
                        Scanner_Device_Service.serviceHandler.sendMessage(msgGlob);
                    }
                });
                abortButton.setOnClickListener(v -> {
                    // With a held result, the abort button acts as Retry. It drops the held state
                    // and sends lastCode again as message 2.
                    if (captureReady) {
                        String[] strData = new String[2];
                        strData[0] = lastCode;
                        strData[1] = "";
                        disableButtons(false);
                        captureReady = false;
                        abortButton.setEnabled(true);
                        Message msgGlob = new Message();
                        msgGlob.what = 2;
                        msgGlob.obj = strData;
                        Scanner_Device_Service.serviceHandler.sendMessage(msgGlob);

                    } else {
                        if (captureButton.getVisibility() == View.VISIBLE) {
                            if (regsdk.getUiHandler() == null) startSession();
                            regsdk.setWaiting(false);
                            Message msgGlob = new Message();
                            // Outside Retry, abort sends message 8 to the service for multi-finger
                            // requests, or message 10 through regsdk for all others.
                            if (fingerCount > 1) {
                                msgGlob.what = 8;
                                msgGlob.obj = "";
                                Scanner_Device_Service.serviceHandler.sendMessage(msgGlob);
                            } else {
                                msgGlob.what = 10;
                                if (!regsdk.isRetryAllowed()) {
                                    msgGlob.obj = "";
                                } else {
                                    msgGlob.obj = "";
                                }
                                regsdk.sendMessage(msgGlob);
                            }
                        }
                    }
                    // Both abort paths end by clearing the buttons and the progress value.
                    disableButtons(false);
                    captureProgress = 0;
                });
                if (!regsdk.isDeviceOnly() && !dotpresent) {
                    if (getIntent() != null && getIntent().getAction() != null && (getIntent().getAction().contains(StringDecryptor.decrypt("")) || regsdk.isEmbedded())) {
                        runServiced = true;
                    } else {
                        abortButton.setVisibility(View.INVISIBLE);
                        messageText.setText(" ");
                    }
                    // If the service handler already exists, the intent is handled now. Otherwise
                    // startScanTimer polls through ScanTask every 200 ms.
                    if (Scanner_Device_Service.serviceHandler != null) {
                        handleScanIntent();
                    } else {
                        startScanTimer();
                    }
                } else if (dotpresent) {
                    abortButton.setVisibility(View.INVISIBLE);
                    messageText.setText(" ");
                }
                // The status refresh task runs every second after a one-second delay; onDestroy
                // cancels the timer.
                pollTimer = new Timer();
                createRefreshTask();
                pollTimer.schedule(refreshTask, 1000, 1000);
                // Message 99 is sent only for the full device screen, when the service is started
                // and the window is not in dialog mode.
                if (Scanner_Device_Service.serviceHandler != null && AppFlags.serviceStarted && !dialogMode) {
                    final Message msg = new Message();
                    msg.what = 99;
                    msg.obj = "";
                    Scanner_Device_Service.serviceHandler.sendMessage(msg);
                }
            }
            // getRawOffset is in milliseconds, so this passes only for raw offsets from 19,800,000
            // to 19,803,599 ms, that is five and a half hours ahead of UTC. For example,
            // 19,800,000 / 3600 = 5500.
            if (TimeZone.getDefault().getRawOffset() / 3600 != 5500) {
                if (!runServiced) {
                    showErrorDialog(StringDecryptor.decrypt(""), false);
                } else {
                    showToast(StringDecryptor.decrypt(""));
                }
            }
            // A global setting read under a fixed key must equal 1. A missing key reads as 0 and
            // fails the check.
            if (Settings.Global.getInt(getContentResolver(), StringDecryptor.decrypt(""), 0) != 1) {
                if (!runServiced) {
                    showErrorDialog(StringDecryptor.decrypt(""), false);
                } else {
                    showToast(StringDecryptor.decrypt(""));
                }
            }

            pendingResult = new Bundle();
            captureReady = false;
            try {
                if (getPlayServicesStatus() == ConnectionResult.SUCCESS) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);
                    // The stored time is the earliest moment after which another update check may
                    // run, one check per 10 days (864,000,000 ms, which still fits in an int).
                    long lasttm = pref.getLong(StringDecryptor.decrypt(""), 0);
                    if (lasttm == 0) {
                        // A missing value is set to 10 days and 10 ms ago, so the first launch
                        // passes the check below at once.
                        lasttm = new Date().getTime() - 10 * 24 * 60 * 60 * 1000 - 10;
                    }
                    // check for an update at most every 10 days
                    if (lasttm + (10 * 24 * 60 * 60 * 1000) < new Date().getTime()) {
                        // Storing now plus 2 hours means the next check waits 10 days and 2 hours,
                        // unless the update flow fails.
                        long curval = new Date().getTime() + (2 * 60 * 60 * 1000);    // 2 hours
                        SharedPreferences.Editor edt = pref.edit();
                        edt.putLong(StringDecryptor.decrypt(""), curval);
                        edt.apply();
                        ActivityResultLauncher<IntentSenderRequest> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> {
                            if (result.getResultCode() != Activity.RESULT_OK) {
                                // On a result other than OK, the stored time becomes now minus
                                // 777,600,000 ms (9 days), so the next check comes about one day
                                // later.
                                edt.putLong(StringDecryptor.decrypt(""), new Date().getTime() - 777600000);
                                edt.apply();
                            }
                        });
                        AppUpdateChecker updateChecker = new AppUpdateChecker(MainActivity.this, activityResultLauncher);
                        updateChecker.checkForUpdates();
                    }
                }
            } catch (Exception e) {
                if (Debug.isDebuggerConnected()) e.printStackTrace();
            }
        } catch (Exception exon) {
            // Any failure in onCreate is only reported; the activity stays open in whatever state
            // it reached.
            reportException(StringDecryptor.decrypt(""), exon);
        }
    }

    // Handles the messages posted back by the scanner service
    public void handleServiceMessage(Message message) {
        // Dispatches on message.what. Codes 0 and 1 carry a DeviceStatus, 2 and 3 carry result
        // bundles, 29 and 10 carry result text, 8 carries a bitmap, and the rest update the UI or
        // close the activity.
        try {
            int what = message.what;
            if (what == 0) {
                // Message 0 resets the screen from a new status. The settings icon is shown only
                // when the status allows it and regsdk supports it.
                deviceStatus = (DeviceStatus) message.obj;
                if (deviceStatus != null) {
                    disableButtons(deviceStatus.canShowSettings());
                    resetUi();
                    // A device that is not connected while regsdk reports it unregistered shows
                    // the tamper message, plus an error dialog on the device screen, and stops
                    // here.
                    if (!deviceStatus.isConnected() && regsdk.isUnregistered()) {
                        if (regsdk.isDeviceOnly()) {
                            showErrorDialog(StringDecryptor.decrypt(""), false);
                        }
                        messageText.setText(R.string.devtemper);
                        statusText = messageText.getText().toString();
                        messageText.invalidate();
                        return;
                    }
                    // Error codes above 100 are shown with their code and message. Otherwise the
                    // message alone is shown, or the "connect the device" prompt when the message
                    // is blank.
                    if (deviceStatus.getErrorCode() > 100) {
                        messageText.setText(getString(R.string.errdtl, deviceStatus.getErrorCode(), deviceStatus.getErrorMessage()));
                    } else if (deviceStatus.getErrorMessage().trim().length() > 0) {
                        messageText.setText(deviceStatus.getErrorMessage());
                    } else {
                        messageText.setText(getConnectMessage());
                    }
                    statusText = messageText.getText().toString();
                    messageText.invalidate();
                    if (deviceStatus.getSerial().length() > 1) {
                        serialText.setText(deviceStatus.getSerial());
                    } else {
                        serialText.setText(" ");
                    }
                }
                // A capture that was waiting for the user is ended by sending message 10 through
                // regsdk.
                if (awaitingCapture) {
                    regsdk.setWaiting(false);
                    Message msgGlob = new Message();
                    msgGlob.what = 10;
                    if (!regsdk.isRetryAllowed()) {
                        msgGlob.obj = "";
                    } else {
                        msgGlob.obj = "";
                    }
                    regsdk.sendMessage(msgGlob);
                }
                return;
            }
            // Message 1 updates the status quietly. A disconnected device returns early, and only
            // the unregistered case changes the text.
            if (what == 1) {
                deviceStatus = (DeviceStatus) message.obj;
                if (deviceStatus != null) {
                    if (!deviceStatus.isConnected()) {
                        if (regsdk.isUnregistered()) {
                            if (regsdk.isDeviceOnly()) {
                                showErrorDialog(StringDecryptor.decrypt(""), false);
                            }
                            messageText.setText(R.string.devtemper);
                            statusText = messageText.getText().toString();
                            messageText.invalidate();
                        }
                        return;
                    }
                    // A connected device that is neither enrolled nor blocked needs registration.
                    // The register prompt appears on the device screen only.
                    if (!deviceStatus.isEnrolled() && !deviceStatus.isBlocked() && !regsdk.isUnregistered()) {
                        if (regsdk.isDeviceOnly()) {
                            showNotRegistered();
                        }
                        if (deviceStatus.getSerial().length() > 1) {
                            serialText.setText(deviceStatus.getSerial());
                        }
                        return;
                    }
                    if (regsdk.isDeviceOnly()) {
                        showCaptureButton(true);
                        serialText.setText(deviceStatus.getSerial());
                        // Warns when the expiry date falls within the next five days. For an
                        // expiry two days away, today plus five days is after it, so the toast
                        // shows; unparsable dates are ignored.
                        if (deviceStatus.getExpiryDate() != null && deviceStatus.getExpiryDate().length() > 2) {
                            try {
                                Date expiry = new SimpleDateFormat(StringDecryptor.decrypt(""), Locale.ENGLISH)
                                        .parse(deviceStatus.getExpiryDate());
                                Calendar calendar = Calendar.getInstance();
                                calendar.add(Calendar.DATE, 5);
                                if (calendar.getTime().after(expiry)) {
                                    showToast(StringDecryptor.decrypt("") + deviceStatus.getExpiryDate());
                                }
                            } catch (ParseException ignored) {
                            }
                        }
                    } else {
                        serialText.setText(" ");
                    }
                    hideButtons();
                    // While busy, both buttons are hidden and the text says a capture is running.
                    if (regsdk.isBusy()) {
                        captureButton.setVisibility(View.INVISIBLE);
                        abortButton.setVisibility(View.INVISIBLE);
                        captureButton.invalidate();
                        abortButton.invalidate();
                        messageText.setText(R.string.capturing);
                    } else {
                        messageText.setText(R.string.ready);
                    }
                    if (awaitingCapture) {
                        if (!regsdk.isBusy()) {
                            showCaptureButton(true);
                            captureButton.setText(R.string.capture);
                            captureButton.invalidate();
                        }
                        // Maps the current finger name to a "place" prompt. Names that match none
                        // of the fixed values keep the "any finger" prompt.
                        if (fingerList != null) {
                            if (fingerIndex < fingerList.length) {
                                String prompt = getString(R.string.place) + " " + getString(R.string.any_finger);
                                String fingerName = fingerList[fingerIndex];
                                if (fingerName.equals(StringDecryptor.decrypt(""))) {
                                    prompt = getString(R.string.place) + " " + getString(R.string.right_little);
                                } else if (fingerName.equals(StringDecryptor.decrypt(""))) {
                                    prompt = getString(R.string.place) + " " + getString(R.string.right_middle);
                                } else if (fingerName.equals(StringDecryptor.decrypt(""))) {
                                    prompt = getString(R.string.place) + " " + getString(R.string.right_index);
                                } else if (fingerName.equals(StringDecryptor.decrypt(""))) {
                                    prompt = getString(R.string.place) + " " + getString(R.string.right_thumb);
                                } else if (fingerName.equals(StringDecryptor.decrypt(""))) {
                                    prompt = getString(R.string.place) + " " + getString(R.string.right_ring);
                                } else if (fingerName.equals(StringDecryptor.decrypt(""))) {
                                    prompt = getString(R.string.place) + " " + getString(R.string.left_liitle);
                                } else if (fingerName.equals(StringDecryptor.decrypt(""))) {
                                    prompt = getString(R.string.place) + " " + getString(R.string.left_middle);
                                } else if (fingerName.equals(StringDecryptor.decrypt(""))) {
                                    prompt = getString(R.string.place) + " " + getString(R.string.left_index);
                                } else if (fingerName.equals(StringDecryptor.decrypt(""))) {
                                    prompt = getString(R.string.place) + " " + getString(R.string.left_thumb);
                                } else if (fingerName.equals(StringDecryptor.decrypt(""))) {
                                    prompt = getString(R.string.place) + " " + getString(R.string.left_ring);
                                } else if (fingerName.equals(StringDecryptor.decrypt(""))) {
                                    prompt = getString(R.string.place) + " " + getString(R.string.any_finger);
                                }
                                messageText.setText(prompt);
                            } else if (fingerIndex < fingerCount) {
                                messageText.setText(R.string.place_any_finger);
                            } else {
                                captureButton.setText(R.string.capture);
                            }
                        } else if (fingerIndex < fingerCount) {
                            messageText.setText(R.string.place_any_finger);
                        } else {
                            captureButton.setText(R.string.capture);
                        }
                        messageText.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                return;
            }
            // Message 2 ends a capture. The waiting and syncing flags and the progress are cleared
            // first, so an early return still leaves regsdk idle.
            if (what == 2) {
                regsdk.setWaiting(false);
                regsdk.setSyncing(false);
                captureProgress = 0;
                awaitingCapture = false;
                Bundle resultBundle = (Bundle) message.obj;
                String resultData = resultBundle.getString(StringDecryptor.decrypt(""));
                if (resultData.contains(StringDecryptor.decrypt("")) && !regsdk.isActive()) {
                    showToast(StringDecryptor.decrypt(""));
                } else if (resultData.contains(StringDecryptor.decrypt(""))) {
                    showToast(StringDecryptor.decrypt(""));
                }
                message.obj = null;
                System.gc();
                // Service-driven, non-embedded calls return the service's bundle unchanged through
                // setResult and close.
                if (!regsdk.isDeviceOnly() && (getIntent() == null || getIntent().getAction() == null || !regsdk.isEmbedded())) {
                    try {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtras(resultBundle);
                        if (getParent() == null) {
                            setResult(Activity.RESULT_OK, returnIntent);
                        } else {
                            getParent().setResult(Activity.RESULT_OK, returnIntent);
                        }
                        System.gc();
                        finish();
                    } catch (Exception e) {
                        if (Debug.isDebuggerConnected()) e.printStackTrace();
                    }
                    return;
                }
                // Embedded calls only close here, because their result travels through
                // ResultHolder elsewhere.
                if (getIntent() != null && getIntent().getAction() != null && regsdk.isEmbedded()) {
                    System.gc();
                    finish();
                    awaitingCapture = false;
                    return;
                }
                // On the device screen the capture button returns if the device is still
                // connected; otherwise the error is shown.
                if (deviceStatus != null) {
                    if (deviceStatus.isConnected()) {
                        showCaptureButton(true);
                    } else {
                        messageText.setText(getString(R.string.errdtl, deviceStatus.getErrorCode(), deviceStatus.getErrorMessage()));
                        statusText = messageText.getText().toString();
                    }
                }
                awaitingCapture = false;
                return;
            }
            // Message 3 returns device information to the caller. For one fixed value in
            // device-only mode, an error dialog with a register button is shown instead.
            if (what == 3) {
                Bundle infoBundle = (Bundle) message.obj;
                messageText.setText(R.string.devinfosent);
                regsdk.setSyncing(false);
                Intent returnIntent = new Intent();
                String infoData = String.valueOf(infoBundle.getString(StringDecryptor.decrypt("")));
                if (infoData.equals(StringDecryptor.decrypt("")) && regsdk.isDeviceOnly()) {
                    showErrorDialog(StringDecryptor.decrypt("") + infoData, true);
                    return;
                }
                returnIntent.putExtra(StringDecryptor.decrypt(""), infoData);
                returnIntent.putExtra(StringDecryptor.decrypt(""),
                        String.valueOf(infoBundle.getString(StringDecryptor.decrypt(""))));
                if (getParent() == null) {
                    setResult(Activity.RESULT_OK, returnIntent);
                } else {
                    getParent().setResult(Activity.RESULT_OK, returnIntent);
                }
                System.gc();
                finish();
                return;
            }
            if (what == 4) {
                try {
                    settingsIcon.setVisibility(View.INVISIBLE);
                    settingsIcon.invalidate();
                } catch (Exception ignored) {
                }
                return;
            }
            if (what == 12) {
                if (message.obj != null) {
                    messageText.setText(message.obj.toString());
                    messageText.invalidate();
                }
                return;
            }
            if (what == 13) {
                if (message.obj != null) {
                    showToast(message.obj.toString());
                }
                return;
            }
            if (what == 18) {
                disableButtons(false);
                return;
            }
            if (what == 19) {
                registerButton.setVisibility(View.INVISIBLE);
                registerButton.setEnabled(false);
                return;
            }
            // Message 29 delivers a capture result as text; all capture state is cleared before
            // deciding what to do with it.
            if (what == 29) {
                regsdk.setWaiting(false);
                regsdk.setSyncing(false);
                captureProgress = 0;
                awaitingCapture = false;
                captureReady = false;
                pendingResult = new Bundle();
                if (!regsdk.isDeviceOnly()) {
                    Bundle bundle = new Bundle();
                    boolean finishNow;
                    // Blank text is replaced by one of two fixed results depending on whether
                    // retry is allowed, and is returned at once.
                    if (((String) message.obj).trim().length() == 0) {
                        String lData = !regsdk.isRetryAllowed()
                                ? StringDecryptor.decrypt("")
                                : StringDecryptor.decrypt("");
                        bundle.putString(StringDecryptor.decrypt(""), lData);
                        finishNow = true;
                    } else {
                        bundle.putString(StringDecryptor.decrypt(""), (String) message.obj);
                        // Non-blank text is returned at once only when regsdk allows retry.
                        // Otherwise it is held and the user gets Submit and Retry buttons.
                        finishNow = regsdk.isRetryAllowed();
                    }
                    if (finishNow) {
                        try {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtras(bundle);
                            if (getParent() == null) {
                                setResult(Activity.RESULT_OK, returnIntent);
                            } else {
                                getParent().setResult(Activity.RESULT_OK, returnIntent);
                            }
                            System.gc();
                            finish();
                        } catch (Exception e) {
                            if (Debug.isDebuggerConnected()) e.printStackTrace();
                        }
                        return;
                    }
                    pendingResult = bundle;
                    captureReady = true;
                    abortButton.setVisibility(View.VISIBLE);
                    abortButton.setEnabled(true);
                    abortButton.setText(R.string.retryTXT);
                    abortButton.invalidate();
                    captureButton.setText(R.string.submitTXT);
                    captureButton.setEnabled(true);
                    captureButton.setVisibility(View.VISIBLE);
                    captureButton.invalidate();
                    registerButton.setEnabled(true);
                    registerButton.invalidate();
                    settingsIcon.setVisibility(View.INVISIBLE);
                    settingsIcon.setEnabled(false);
                    settingsIcon.invalidate();
                    messageText.setVisibility(View.VISIBLE);
                    messageText.invalidate();
                    return;
                }
                // On the device screen there is nothing to return; the capture button comes back
                // if the device is still connected.
                if (deviceStatus != null) {
                    if (deviceStatus.isConnected()) {
                        showCaptureButton(true);
                        return;
                    }
                    messageText.setText(getString(R.string.errdtl, deviceStatus.getErrorCode(), deviceStatus.getErrorMessage()));
                    statusText = messageText.getText().toString();
                }
                return;
            }
            // Message 30 closes the activity after a 100 ms pause on the UI thread, clearing the
            // waiting and syncing state first.
            if (what == 30) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
                regsdk.setWaiting(false);
                regsdk.setSyncing(false);
                captureProgress = 0;
                awaitingCapture = false;
                System.gc();
                finish();
                return;
            }
            // Message 220 marks a capture as waiting for the user, but only when the service
            // drives the screen and the message carries an object.
            if (what == 220) {
                if (message.obj != null && !regsdk.isDeviceOnly()) {
                    awaitingCapture = true;
                    captureProgress = 1;
                }
                return;
            }
            // Message 555 starts a FirmwareUpdateTask unless an update is already running; both
            // toasts appear either way.
            if (what == 555) {
                showToast(StringDecryptor.decrypt(""));
                try {
                    if (!regsdk.isUpdating()) {
                        String[] lData = {StringDecryptor.decrypt("")};
                        new FirmwareUpdateTask(appContext, lData).execute();
                    }
                } catch (Exception e) {
                    if (Debug.isDebuggerConnected()) e.printStackTrace();
                }
                showToast(StringDecryptor.decrypt(""));
                return;
            }
            switch (what) {
                // Message 7 carries a Boolean. For a device that is not enrolled, false closes the
                // activity after a two-second delay so the message stays readable.
                case 7: {
                    boolean booleanValue = (Boolean) message.obj;
                    if (deviceStatus != null) {
                        if (!deviceStatus.isEnrolled()) {
                            if (!booleanValue) {
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                    System.gc();
                                    finish();
                                }, 2000);
                                return;
                            }
                            if (deviceStatus.isConnected()) {
                                showCaptureButton(true);
                                return;
                            }
                            messageText.setText(getString(R.string.errdtl, deviceStatus.getErrorCode(), deviceStatus.getErrorMessage()));
                            return;
                        }
                        if (deviceStatus.isConnected()) {
                            showCaptureButton(true);
                            return;
                        }
                        messageText.setText(getString(R.string.errdtl, deviceStatus.getErrorCode(), deviceStatus.getErrorMessage()));
                    }
                    return;
                }
                // Message 8 shows the captured image stretched to the view, then drops the
                // message's reference to it.
                case 8:
                    if (message.obj != null) {
                        try {
                            fingerImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            fingerImage.setImageBitmap((Bitmap) message.obj);
                            fingerImage.invalidate();
                            message.obj = null;
                        } catch (Exception ignored) {
                        }
                    }
                    return;
                // Message 9 shows status text and then branches on fixed values of that text.
                case 9:
                    if (message.obj != null) {
                        messageText.setText(message.obj.toString());
                        messageText.invalidate();
                        Thread.sleep(2);
                        String lData = message.obj.toString();
                        if (lData.equals("")) {
                            regsdk.setWaiting(false);
                            if (regsdk.isDeviceOnly()) {
                                Thread.sleep(1000);
                                showCaptureButton(true);
                            } else {
                                abortButton.setVisibility(View.INVISIBLE);
                                abortButton.invalidate();
                                messageText.invalidate();
                            }
                            // After a finger is accepted in a multi-finger request, the next
                            // finger is prompted, unless it was the last or the scanner went busy.
                            if (awaitingCapture && fingerIndex + 1 < fingerCount && !regsdk.isBusy()) {
                                showCaptureButton(false);
                                abortButton.setVisibility(View.VISIBLE);
                                abortButton.setEnabled(true);
                                // The countdown is delayMs in seconds with a floor of 10 and a cap
                                // of 20: 8000 ms gives 10, 15000 ms gives 15, 30000 ms gives 20.
                                if (delayMs <= 10000) {
                                    captureProgress = 10;
                                } else {
                                    captureProgress = delayMs / 1000;
                                }
                                if (captureProgress > 20) {
                                    captureProgress = 20;
                                }
                                captureButton.setText(R.string.capture);
                                fingerIndex = fingerIndex + 1;
                                int nextIndex = fingerIndex;
                                if (fingerList != null) {
                                    if (nextIndex < fingerList.length) {
                                        String prompt = getString(R.string.place) + " " + getString(R.string.any_finger);
                                        String fingerName = fingerList[fingerIndex];
                                        if (fingerName.equals(StringDecryptor.decrypt(""))) {
                                            prompt = getString(R.string.place) + " " + getString(R.string.right_little);
                                        } else if (fingerName.equals(StringDecryptor.decrypt(""))) {
                                            prompt = getString(R.string.place) + " " + getString(R.string.right_middle);
                                        } else if (fingerName.equals(StringDecryptor.decrypt(""))) {
                                            prompt = getString(R.string.place) + " " + getString(R.string.right_index);
                                        } else if (fingerName.equals(StringDecryptor.decrypt(""))) {
                                            prompt = getString(R.string.place) + " " + getString(R.string.right_thumb);
                                        } else if (fingerName.equals(StringDecryptor.decrypt(""))) {
                                            prompt = getString(R.string.place) + " " + getString(R.string.right_ring);
                                        } else if (fingerName.equals(StringDecryptor.decrypt(""))) {
                                            prompt = getString(R.string.place) + " " + getString(R.string.left_liitle);
                                        } else if (fingerName.equals(StringDecryptor.decrypt(""))) {
                                            prompt = getString(R.string.place) + " " + getString(R.string.left_middle);
                                        } else if (fingerName.equals(StringDecryptor.decrypt(""))) {
                                            prompt = getString(R.string.place) + " " + getString(R.string.left_index);
                                        } else if (fingerName.equals(StringDecryptor.decrypt(""))) {
                                            prompt = getString(R.string.place) + " " + getString(R.string.left_thumb);
                                        } else if (fingerName.equals(StringDecryptor.decrypt(""))) {
                                            prompt = getString(R.string.place) + " " + getString(R.string.left_ring);
                                        } else if (fingerName.equals(StringDecryptor.decrypt(""))) {
                                            prompt = getString(R.string.place) + " " + getString(R.string.any_finger);
                                        }
                                        messageText.setText(prompt);
                                    } else if (nextIndex < fingerCount) {
                                        messageText.setText(R.string.place_any_finger);
                                    } else {
                                        captureButton.setText(R.string.capture);
                                    }
                                } else if (nextIndex < fingerCount) {
                                    messageText.setText(R.string.place_any_finger);
                                }
                                messageText.invalidate();
                                return;
                            }
                            // After the last finger, both buttons are hidden while the service
                            // finishes the request.
                            if (awaitingCapture) {
                                abortButton.setVisibility(View.INVISIBLE);
                                captureButton.setVisibility(View.INVISIBLE);
                                abortButton.invalidate();
                                captureButton.invalidate();
                            }
                            return;
                        }
                        if (lData.equals("")) {
                            messageText.setText(getConnectMessage());
                            resetUi();
                            return;
                        }
                        if (lData.equals("")) {
                            runOnUiThread(() -> {
                                try {
                                    if (deviceStatus != null) {
                                        if (errorDialog != null) {
                                            errorDialog.dismiss();
                                        }
                                        if (regsdk.isDeviceOnly() && deviceStatus.isConnected()) {
                                            captureButton.setVisibility(View.VISIBLE);
                                            captureButton.setEnabled(true);
                                            captureButton.invalidate();
                                        }
                                        registerButton.setVisibility(View.INVISIBLE);
                                        abortButton.setVisibility(View.INVISIBLE);
                                    }
                                } catch (Exception ignored) {
                                }
                            });
                            return;
                        }
                        if (lData.startsWith("")) {
                            if (!regsdk.isDeviceOnly()) {
                                showToast(lData);
                                return;
                            }
                            showErrorDialog(lData, true);
                            return;
                        }
                        if (lData.length() > 0) {
                            messageText.setText(lData);
                            // Text containing a fixed marker also adds a toast asking the user to
                            // check the internet connection.
                            if (lData.contains(StringDecryptor.decrypt(""))) {
                                showToast(getString(R.string.check_internet));
                            }
                            return;
                        }
                    }
                    return;
                // Message 10 shows final text. On the device screen in dialog mode with nothing
                // pending, the capture button returns; otherwise the text becomes the result.
                case 10: {
                    if (message.obj != null) {
                        messageText.setText(message.obj.toString());
                        messageText.invalidate();
                        regsdk.setWaiting(false);
                        if (regsdk.isDeviceOnly() && !regsdk.isPending() && dialogMode) {
                            if (deviceStatus != null && deviceStatus.isConnected()) {
                                showCaptureButton(true);
                            }
                            return;
                        }
                        finishWithResult(message.obj.toString());
                        return;
                    }
                    if (deviceStatus != null && deviceStatus.isConnected()) {
                        showCaptureButton(true);
                    }
                    return;
                }
                default:
                    return;
            }
        } catch (Exception e) {
            // Any exception here is logged and reported but not rethrown, so one bad message does
            // not crash the activity.
            reportException(StringDecryptor.decrypt(""), e);
        }
    }

    /**
     * Stamps the session with the current time in both this instance and regsdk, then registers a
     * new ActivityHandler for this instance. onDestroy later compares the two stamps.
     */
    private void startSession() {
        startTime = System.currentTimeMillis();
        regsdk.setTimestamp(startTime);
        regsdk.setUiHandler(new ActivityHandler(this));
    }

    /**
     * The package counts as installed if getPackageInfo returns normally. API 33 and later need
     * the PackageInfoFlags form of the call.
     */
    private boolean isTargetAppInstalled() {
        boolean isInstalled;
        try {
            PackageManager pm = getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageInfo(StringDecryptor.decrypt(""), PackageManager.PackageInfoFlags.of(0));
            } else {
                pm.getPackageInfo(StringDecryptor.decrypt(""), 0);
            }
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    private void finishWithResult(String errorMessage) {
        String signedp = "";
        // For text with the fixed prefix, characters 7 to 9 and everything from index 10 on are
        // each trimmed and wrapped in fixed text. The input must therefore be at least 10
        // characters long. Any other text gives an empty value.
        if (errorMessage.startsWith(StringDecryptor.decrypt(""))) {
            signedp = StringDecryptor.decrypt("")
                    + errorMessage.substring(7, 10).trim()
                    + StringDecryptor.decrypt("")
                    + errorMessage.substring(10).trim()
                    + StringDecryptor.decrypt("");
        }
        Bundle bundleDT = new Bundle();
        bundleDT.putString(StringDecryptor.decrypt(""), signedp);
        // Non-embedded calls get the bundle through setResult. Embedded calls get it through
        // ResultHolder, after a 100 ms pause before waiting is cleared.
        if (getIntent() == null || getIntent().getAction() == null || !regsdk.isEmbedded()) {
            Intent returnIntent = new Intent();
            returnIntent.putExtras(bundleDT);
            if (getParent() == null) {
                setResult(Activity.RESULT_OK, returnIntent);
            } else {
                getParent().setResult(Activity.RESULT_OK, returnIntent);
            }
        } else {
            ResultHolder.pendingBundle = bundleDT;
            ResultHolder.resultReady = true;
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            regsdk.setWaiting(false);
        }
        captureProgress = 0;
        awaitingCapture = false;
        regsdk.setWaiting(false);
        regsdk.setSyncing(false);
        System.gc();
        finish();
    }

    /**
     * Reads a message from one of two extras. With neither present, a third extra only switches
     * regsdk into update mode.
     */
    private void handleIntentExtras(Intent intent) {
        String msg = null;
        try {
            msg = intent.getStringExtra(StringDecryptor.decrypt(""));
            if (msg == null) {
                msg = intent.getStringExtra(StringDecryptor.decrypt(""));
            }
        } catch (Exception ignored) {
            msg = null;
        }
        if (msg == null) {
            try {
                if (intent.getStringExtra(StringDecryptor.decrypt("")) == null) return;
                regsdk.setUpdating(true);
            } catch (Exception ignored) {
            }
            return;
        }
        try {
            if (msg.contains(StringDecryptor.decrypt(""))) {
                if (deviceStatus != null && deviceStatus.getSerial().trim().length() > 3) {
                    // Removing the extra stops a later onResume from acting on the same intent
                    // again. The activity started next gets the device serial number.
                    intent.removeExtra(StringDecryptor.decrypt(""));
                    regsdk.setBusy(true);
                    Intent acplIntent = new Intent();
                    acplIntent.putExtra(StringDecryptor.decrypt(""), deviceStatus.getSerial());
                    acplIntent.setAction(StringDecryptor.decrypt(""));
                    acplIntent.addCategory(StringDecryptor.decrypt(""));
                    acplIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    acplIntent.setClassName("", "");
                    startActivity(acplIntent);
                } else {
                    messageText.setText(getConnectMessage());
                }
            } else {
                // Any other message is shown in an alert. alertShowing stays true until Close is
                // pressed.
                alertShowing = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                builder.setCancelable(false);
                builder.setTitle(StringDecryptor.decrypt(""));
                builder.setMessage(msg);
                builder.setNegativeButton(StringDecryptor.decrypt(""), (dialogInterface, i) -> {
                    alertShowing = false;
                    try {
                        dialogInterface.dismiss();
                    } catch (Exception ignored) {
                    }
                });
                if (!hostActivity.isFinishing()) builder.show();
            }
        } catch (Exception exon) {
            reportException(StringDecryptor.decrypt(""), exon);
        }
    }

    /**
     * Reads the request attributes into fields and returns true only when sensorMode was present,
     * the template name is non-empty and fingerCount is not 0. Malformed XML or a non-numeric
     * attribute returns false.
     */
    private boolean parseConfig(String sConfigXml) {
        try {
            xmlParseFailed = false;
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            Document doc;
            String sProcessedRDSXml;
            try {
                String sNewXml = sConfigXml;
                // Fixed pieces are removed, whitespace runs are collapsed to single spaces by
                // normalizeSpace, and one more replacement is made before parsing.
                sNewXml = sNewXml.replace(StringDecryptor.decrypt(""), "");
                sNewXml = sNewXml.replace(StringDecryptor.decrypt(""), "");
                sNewXml = sNewXml.replace(StringDecryptor.decrypt(""), "");
                sNewXml = StringUtils.normalizeSpace(sNewXml);
                sNewXml = sNewXml.replace(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
                sProcessedRDSXml = sNewXml.trim();
                InputSource sourceRDS;
                sourceRDS = new InputSource(new StringReader(sProcessedRDSXml));
                doc = dbFactory.newDocumentBuilder().parse(sourceRDS);
            } catch (Exception e) {
                return false;
            }
            if (doc != null) {
                if (doc.getDocumentElement().hasAttribute(StringDecryptor.decrypt(""))) {
                    if (doc.getDocumentElement().getAttribute(StringDecryptor.decrypt("")) != null) {
                        requestId = doc.getDocumentElement().getAttribute(StringDecryptor.decrypt(""));
                    } else {
                        requestId = "";
                    }
                } else {
                    requestId = "";
                }
                // If no matching element exists, item(0) is null, the next line throws
                // NullPointerException, and the outer catch returns false.
                Element deviceElement = (Element) doc.getElementsByTagName(StringDecryptor.decrypt("")).item(0);
                if (deviceElement.hasAttribute(StringDecryptor.decrypt(""))) {
                    if (deviceElement.getAttribute(StringDecryptor.decrypt("")) != null) {
                        if (!deviceElement.getAttribute(StringDecryptor.decrypt("")).equals("")) {
                            // Integer.parseInt throws on non-numeric text, which ends parsing with
                            // false through the outer catch.
                            fingerCount = Integer.parseInt(deviceElement.getAttribute(StringDecryptor.decrypt("")));
                        } else {
                            fingerCount = 0;
                        }
                    } else {
                        fingerCount = 0;
                    }
                } else {
                    fingerCount = 0;
                }
                if (deviceElement.hasAttribute(StringDecryptor.decrypt(""))) {
                    if (deviceElement.getAttribute(StringDecryptor.decrypt("")) != null) {
                        if (!deviceElement.getAttribute(StringDecryptor.decrypt("")).equals("")) {
                            retryMode = Integer.parseInt(deviceElement.getAttribute(StringDecryptor.decrypt("")));
                        } else {
                            retryMode = 0;
                        }
                    } else {
                        retryMode = 0;
                    }
                } else {
                    retryMode = 0;
                }
                if (deviceElement.hasAttribute(StringDecryptor.decrypt(""))) {
                    if (deviceElement.getAttribute(StringDecryptor.decrypt("")) != null) {
                        if (!deviceElement.getAttribute(StringDecryptor.decrypt("")).equals("")) {
                            qualityFlag = Integer.parseInt(deviceElement.getAttribute(StringDecryptor.decrypt("")));
                        } else {
                            qualityFlag = 0;
                        }
                    } else {
                        qualityFlag = 0;
                    }
                } else {
                    qualityFlag = 0;
                }
                if (deviceElement.hasAttribute(StringDecryptor.decrypt(""))) {
                    if (deviceElement.getAttribute(StringDecryptor.decrypt("")) != null) {
                        if (!deviceElement.getAttribute(StringDecryptor.decrypt("")).equals("")) {
                            checkFlag = Integer.parseInt(deviceElement.getAttribute(StringDecryptor.decrypt("")));
                        } else {
                            checkFlag = 0;
                        }
                    } else {
                        checkFlag = 0;
                    }
                } else {
                    checkFlag = 0;
                }
                if (deviceElement.hasAttribute(StringDecryptor.decrypt(""))) {
                    if (deviceElement.getAttribute(StringDecryptor.decrypt("")) != null) {
                        if (!deviceElement.getAttribute(StringDecryptor.decrypt("")).equals("")) {
                            timeoutMs = Integer.parseInt(deviceElement.getAttribute(StringDecryptor.decrypt("")));
                            // Clamped to the range 10000 to 40000: 5000 becomes 10000, 60000
                            // becomes 40000, and 25000 stays as it is.
                            if (timeoutMs < 10000) timeoutMs = 10000;
                            if (timeoutMs > 40000) timeoutMs = 40000;
                        } else {
                            timeoutMs = 20000;
                        }
                    } else {
                        timeoutMs = 20000;
                    }
                } else {
                    timeoutMs = 20000;
                }
                if (deviceElement.hasAttribute(StringDecryptor.decrypt(""))) {
                    if (deviceElement.getAttribute(StringDecryptor.decrypt("")) != null) {
                        requestId = deviceElement.getAttribute(StringDecryptor.decrypt(""));
                    }
                }
                if (deviceElement.hasAttribute(StringDecryptor.decrypt(""))) {
                    if (deviceElement.getAttribute(StringDecryptor.decrypt("")) != null) {
                        if (!deviceElement.getAttribute(StringDecryptor.decrypt("")).equals("")) {
                            sensorMode = Integer.parseInt(deviceElement.getAttribute(StringDecryptor.decrypt("")));
                        } else {
                            sensorMode = 0;
                        }
                    } else {
                        sensorMode = 0;
                    }
                } else {
                    // A missing attribute gives -1 and an empty one gives 0. Only the -1 case
                    // makes the return condition below fail.
                    sensorMode = -1;
                }

                if (deviceElement.hasAttribute(StringDecryptor.decrypt(""))) {
                    if (deviceElement.getAttribute(StringDecryptor.decrypt("")) != null) {
                        if (!deviceElement.getAttribute(StringDecryptor.decrypt("")).equals("")) {
                            extraData = deviceElement.getAttribute(StringDecryptor.decrypt(""));
                        } else {
                            extraData = "";
                        }
                    } else {
                        extraData = "";
                    }
                } else {
                    extraData = "";
                }
                if (deviceElement.hasAttribute(StringDecryptor.decrypt(""))) {
                    if (deviceElement.getAttribute(StringDecryptor.decrypt("")) != null) {
                        if (!deviceElement.getAttribute(StringDecryptor.decrypt("")).equals("")) {
                            templateName = deviceElement.getAttribute(StringDecryptor.decrypt(""));
                            if (templateName.equals(StringDecryptor.decrypt("")))
                                templateName = "";
                        } else {
                            templateName = "";
                        }
                    } else {
                        templateName = "";
                    }
                } else {
                    templateName = "";
                }
                if (deviceElement.hasAttribute(StringDecryptor.decrypt(""))) {
                    if (deviceElement.getAttribute(StringDecryptor.decrypt("")) != null) {
                        if (!deviceElement.getAttribute(StringDecryptor.decrypt("")).equals("")) {
                            // Read without range checks here; handleScanIntent rejects values
                            // outside 1000 to 180000.
                            delayMs = Integer.parseInt(deviceElement.getAttribute(StringDecryptor.decrypt("")));
                        } else {
                            delayMs = 5000;
                        }
                    } else {
                        delayMs = 5000;
                    }
                } else {
                    delayMs = 5000;
                }
                if (deviceElement.hasAttribute(StringDecryptor.decrypt(""))) {
                    if (deviceElement.getAttribute(StringDecryptor.decrypt("")) != null) {
                        String fingerSelect = deviceElement.getAttribute(StringDecryptor.decrypt(""));
                        if ((fingerSelect != null) && !fingerSelect.equals("")) {
                            // The finger list is split on a fixed separator. handleScanIntent
                            // checks each entry.
                            fingerList = fingerSelect.split(StringDecryptor.decrypt(""));
                        } else {
                            fingerList = null;
                        }
                    } else {
                        fingerList = null;
                    }
                } else {
                    fingerList = null;
                }
                String dData = sProcessedRDSXml;
                // Both markers must appear after the first character. The slice runs from the
                // first marker to seven characters past the start of the last occurrence of the
                // second marker, and it is checked by parseDeviceXml.
                if ((dData.indexOf(StringDecryptor.decrypt(""))) > 0
                        && (dData.indexOf(StringDecryptor.decrypt(""))) > 0) {
                    dData = dData.substring(dData.indexOf(StringDecryptor.decrypt("")),
                            dData.lastIndexOf(StringDecryptor.decrypt("")) + 7);
                    try {
                        parseDeviceXml(dData);
                    } catch (Exception ignored) {
                        // A failure in the nested check only sets the flag; parseConfig still
                        // returns its usual result.
                        xmlParseFailed = true;
                    }
                }
            } else {
                return false;
            }
            return sensorMode >= 0 && templateName.length() >= 1 && fingerCount != 0;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No menu action runs while the scanner is busy; returning false leaves the selection
        // unhandled.
        if (regsdk.isBusy()) return false;
        int id = item.getItemId();
        if (id == R.id.Set_) {

            // Message 21 is sent only for a connected device whose serial number is longer than
            // three characters.
            if (deviceStatus != null && deviceStatus.getSerial().trim().length() > 3) {
                Message msgGlob = new Message();
                msgGlob.what = 21;
                msgGlob.obj = null;
                Scanner_Device_Service.serviceHandler.sendMessage(msgGlob);
            }
            Intent demoIntent = new Intent();
            demoIntent.setAction(StringDecryptor.decrypt(""));
            demoIntent.addCategory(StringDecryptor.decrypt(""));
            demoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            demoIntent.setClassName("", "");
            startActivity(demoIntent);
            return true;
        } else if (id == R.id.Re_Regi) {
            // Registration (message 5) from the menu marks regsdk busy and clears the buttons
            // before sending.
            if (Scanner_Device_Service.serviceHandler != null && deviceStatus != null && deviceStatus.getSerial().trim().length() > 3) {
                disableButtons(false);
                regsdk.setBusy(true);
                abortButton.setVisibility(View.INVISIBLE);
                abortButton.invalidate();
                messageText.setText(R.string.starting_reg);
                messageText.invalidate();
                Bundle requestBundle = new Bundle();
                requestBundle.putString(StringDecryptor.decrypt(""), "");
                Message msgGlob = new Message();
                msgGlob.what = 5;
                msgGlob.obj = requestBundle;
                Scanner_Device_Service.serviceHandler.sendMessage(msgGlob);
            } else {
                if (Scanner_Device_Service.serviceHandler != null) {
                    messageText.setText(getConnectMessage());
                    showToast(StringDecryptor.decrypt(""));
                }
            }
            return true;
        } else if (id == R.id.Sub_scr) {
            if (Scanner_Device_Service.serviceHandler != null && deviceStatus != null && deviceStatus.getSerial().trim().length() > 3) {
                regsdk.setBusy(true);
                Intent acplIntent = new Intent();
                acplIntent.putExtra(StringDecryptor.decrypt(""), deviceStatus.getSerial());
                acplIntent.setAction(StringDecryptor.decrypt(""));
                acplIntent.addCategory(StringDecryptor.decrypt(""));
                acplIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                acplIntent.setClassName("", "");
                startActivity(acplIntent);
            } else {
                if (Scanner_Device_Service.serviceHandler != null) {
                    messageText.setText(getConnectMessage());
                    showToast(StringDecryptor.decrypt(""));
                }
            }
            return true;
        } else if (id == R.id.User_manual) {
            if (getPackageManager().hasSystemFeature(StringDecryptor.decrypt(""))) {
                try {
                    // CookieManager.getInstance loads WebView, which throws when WebView is
                    // unavailable. That sends control to the browser fallback below.
                    CookieManager.getInstance();
                    Intent acplIntent = new Intent();
                    acplIntent.setAction(StringDecryptor.decrypt(""));
                    acplIntent.addCategory(StringDecryptor.decrypt(""));
                    acplIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    acplIntent.setClassName("", "");
                    startActivity(acplIntent);
                    return true;
                } catch (Exception ignored) {
                }
            }
            // Fallback that opens a fixed URI with a fixed intent action.
            Uri theUri = Uri.parse(StringDecryptor.decrypt(""));
            Intent openUrlIntent = new Intent(StringDecryptor.decrypt(""), theUri);
            startActivity(openUrlIntent);
            return true;
        } else if (id == R.id.Calibrate_) {
            if (Scanner_Device_Service.serviceHandler != null) {
                if (deviceStatus != null && deviceStatus.getSerial().trim().length() > 3) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setCancelable(false);
                    builder.setTitle(StringDecryptor.decrypt(""));
                    builder.setMessage(R.string.confirm_calibrate);
                    // Calibration (message 6) is sent only after the user confirms, with regsdk
                    // marked busy first.
                    builder.setPositiveButton(StringDecryptor.decrypt(""), (dialog, which) -> {
                        try {
                            dialog.dismiss();
                            disableButtons(false);
                            regsdk.setBusy(true);
                            abortButton.setVisibility(View.INVISIBLE);
                            abortButton.invalidate();
                            messageText.setText(R.string.starting_cal);
                            messageText.invalidate();
                            final Message msgGlob = new Message();
                            msgGlob.what = 6;
                            msgGlob.obj = null;
                            Scanner_Device_Service.serviceHandler.sendMessage(msgGlob);
                        } catch (Exception ignored) {
                        }
                    });
                    builder.setNegativeButton(StringDecryptor.decrypt(""), (dialog, which) -> {
                        try {
                            dialog.dismiss();
                        } catch (Exception ignored) {
                        }
                    });
                    if (!hostActivity.isFinishing()) builder.show();
                } else {
                    messageText.setText(getConnectMessage());
                    showToast(StringDecryptor.decrypt(""));
                }
            }
            return true;
        } else if (id == R.id.PatchUpdate_) {
            try {
                if (!regsdk.isUpdating()) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);
                    SharedPreferences.Editor edt = pref.edit();
                    // Stores 10 days and 11 ms ago, so the next onCreate runs the app update check
                    // at once.
                    edt.putLong(StringDecryptor.decrypt(""), new Date().getTime() - 10 * 24 * 60 * 60 * 1000 - 11);
                    edt.apply();
                    captureButton.setVisibility(View.INVISIBLE);
                    captureButton.invalidate();
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setCancelable(false);
                    builder.setTitle(StringDecryptor.decrypt(""));
                    builder.setMessage(StringDecryptor.decrypt(""));
                    builder.setPositiveButton(StringDecryptor.decrypt(""), (dialog, which) -> {
                        try {
                            dialog.dismiss();
                            disableButtons(false);
                            regsdk.setBusy(true);
                            abortButton.setVisibility(View.INVISIBLE);
                            abortButton.invalidate();
                            messageText.setText(R.string.checking_for_device_firmware_update);
                            messageText.invalidate();
                            regsdk.setUpdating(true);
                            String[] lData = new String[1];
                            lData[0] = StringDecryptor.decrypt("");
                            // The firmware task runs with device-only mode forced on, so later
                            // results are handled as on the device screen.
                            regsdk.setDeviceOnly(true);
                            FirmwareUpdateTask firmTask = new FirmwareUpdateTask(appContext, lData);
                            firmTask.execute();
                        } catch (Exception ignored) {
                        }
                    });
                    builder.setNegativeButton(StringDecryptor.decrypt(""), (dialog, which) -> {
                        try {
                            dialog.dismiss();
                            try {
                                showToast(StringDecryptor.decrypt(""));
                                String[] strData = new String[2];
                                strData[0] = StringDecryptor.decrypt("");
                                strData[1] = "";
                                // Declining the firmware update runs SettingsTask with a fixed
                                // first parameter.
                                SettingsTask settingsTask = new SettingsTask(appContext, strData);
                                settingsTask.execute();
                            } catch (Exception e) {
                                if (Debug.isDebuggerConnected()) e.printStackTrace();
                            }
                        } catch (Exception ignored) {
                        }
                    });
                    if (!hostActivity.isFinishing()) builder.show();
                }
            } catch (Exception e) {
                if (Debug.isDebuggerConnected()) e.printStackTrace();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the "please connect" prompt, or a different message when the device lacks a fixed
     * system feature.
     */
    final String getConnectMessage() {
        String lData = getString(R.string.pl_connect);
        if (!appContext.getPackageManager().hasSystemFeature(StringDecryptor.decrypt(""))) {
            lData = getString(R.string.noOtg);
        }
        return lData;
    }

    /**
     * Starts whatever the intent asks for. A status request sends message 1; a capture request is
     * parsed, checked and sent as message 2. Every rejected capture ends in finishWithResult with
     * a fixed error.
     */
    final void handleScanIntent() {
        String lAction = getIntent().getAction();
        if ((lAction != null) && lAction.contains(StringDecryptor.decrypt(""))) {
            if (regsdk.isBusy()) {
                String errorMessage = StringDecryptor.decrypt("");
                Bundle bundleDT = new Bundle();
                bundleDT.putString(StringDecryptor.decrypt(""), errorMessage);
                return;
            }
            // A new session and cleared views come before message 1, so the service's answer
            // reaches this instance.
            startSession();
            resetViews();
            final Message msgGlob = new Message();
            msgGlob.what = 1;
            msgGlob.obj = "";
            Scanner_Device_Service.serviceHandler.sendMessage(msgGlob);
            return;
        }
        if ((lAction != null) && (lAction.contains(StringDecryptor.decrypt("")) || regsdk.isEmbedded())) {
            System.gc();
            startSession();
            // A busy or unregistered scanner and a missing or blank request each end at once with
            // a fixed error.
            if (regsdk.isBusy()) {
                finishWithResult(StringDecryptor.decrypt(""));
                return;
            }
            if (regsdk.isUnregistered()) {
                finishWithResult(StringDecryptor.decrypt(""));
                return;
            }
            String lData = null;
            try {
                lData = getIntent().getStringExtra(StringDecryptor.decrypt(""));
                if (lData == null || lData.trim().length() == 0) {
                    finishWithResult(StringDecryptor.decrypt(""));
                    return;
                }
            } catch (Exception e) {
                finishWithResult(StringDecryptor.decrypt(""));
                return;
            }
            final Message msg = new Message();
            // extraData and timeoutMs are reset first, so values from an earlier request do not
            // stay when parseConfig stops early.
            extraData = "";
            timeoutMs = 20000;
            if (parseConfig(lData)
            ) {
                // the finger names are checked here because the schema does not validate them
                if (fingerList != null) {
                    String[] validNames = {
                            StringDecryptor.decrypt(""),
                            StringDecryptor.decrypt(""),
                            StringDecryptor.decrypt(""),
                            StringDecryptor.decrypt(""),
                            StringDecryptor.decrypt(""),
                            StringDecryptor.decrypt(""),
                            StringDecryptor.decrypt(""),
                            StringDecryptor.decrypt(""),
                            StringDecryptor.decrypt(""),
                            StringDecryptor.decrypt(""),
                            StringDecryptor.decrypt("") };
                    for (String s : fingerList) {
                        // Every finger name must equal one of the eleven fixed names; one unknown
                        // name rejects the whole request.
                        if (!(s.equals(validNames[0]) || s.equals(validNames[1]) || s.equals(validNames[2]) || s.equals(validNames[3]) || s.equals(validNames[4]) || s.equals(validNames[5]) || s.equals(validNames[6]) || s.equals(validNames[7]) || s.equals(validNames[8]) || s.equals(validNames[9]) || s.equals(validNames[10]))) {
                            finishWithResult(StringDecryptor.decrypt(""));
                            return;
                        }
                    }
                }
                if (xmlParseFailed) {
                    finishWithResult(StringDecryptor.decrypt(""));
                    return;
                }
                // Range rules: retryMode 0 to 2, fingerCount 0 to 10, and at most two fingers when
                // retryMode is above 0. For example, retryMode 1 with three fingers is rejected.
                if (retryMode < 0 || retryMode > 2) {
                    finishWithResult(StringDecryptor.decrypt(""));
                    return;
                }
                if (fingerCount < 0 || fingerCount > 10) {
                    finishWithResult(StringDecryptor.decrypt(""));
                    return;
                }
                if (retryMode > 0 && fingerCount > 2) {
                    finishWithResult(StringDecryptor.decrypt(""));
                    return;
                }
                // Any positive value in either of these attributes rejects the request.
                if (checkFlag > 0) {
                    finishWithResult(StringDecryptor.decrypt(""));
                    return;
                }
                if (qualityFlag > 0) {
                    finishWithResult(StringDecryptor.decrypt(""));
                    return;
                }
                // sensorMode must be 0 or 1, so the -1 from a missing attribute fails here as
                // well.
                if (sensorMode < 0 || sensorMode > 1) {
                    finishWithResult(StringDecryptor.decrypt(""));
                    return;
                }
                if (!templateName.equals("")) {
                    finishWithResult(StringDecryptor.decrypt(""));
                    return;
                }
                // delayMs must be between 1 and 180 seconds inclusive: 999 ms and 180001 ms are
                // both rejected.
                if (delayMs < 1000 || delayMs > 180000) {
                    finishWithResult(StringDecryptor.decrypt(""));
                    return;
                }
                if (!requestId.equals("") && !requestId.equals(StringDecryptor.decrypt("")) && !requestId.equals("")) {
                    finishWithResult(StringDecryptor.decrypt(""));
                    return;
                }
                if (fingerCount == 0) {
                    if (extraData.length() < 6) {
                        finishWithResult(StringDecryptor.decrypt(""));
                        return;
                    }
                }


                // A multi-finger request resizes the window into the dialog box and shows the
                // capture button, so the user starts each finger.
                if (fingerCount > 1) {
                    awaitingCapture = true;
                    if (landscapeMode) {
                        WindowManager.LayoutParams windowParams = this.getWindow().getAttributes();
                        windowParams.dimAmount = 0.30F;

                        windowParams.x = 20;

                        windowParams.height = (int) (this.getResources().getDisplayMetrics().heightPixels * .80F);
                        windowParams.width = (int) (this.getResources().getDisplayMetrics().widthPixels * .20F);

                        windowParams.y = 10;
                        windowParams.setTitle("");
                        this.getWindow().setAttributes(windowParams);
                    } else {
                        WindowManager.LayoutParams windowParams = this.getWindow().getAttributes();
                        windowParams.dimAmount = 0.30F;

                        windowParams.x = 20;

                        windowParams.height = (int) (this.getResources().getDisplayMetrics().heightPixels * .50F);
                        windowParams.width = (int) (this.getResources().getDisplayMetrics().widthPixels * .50F);

                        windowParams.y = 80;
                        windowParams.setTitle("");
                        this.getWindow().setAttributes(windowParams);
                    }
                    captureProgress = 3;
                    showCaptureButton(true);
                }
                // The service receives the trimmed request and an empty second entry. The same
                // trimmed text is kept in lastCode for Retry.
                final String[] strData = new String[2];
                strData[0] = lData.trim();
                strData[1] = "";

                msg.what = 2;
                msg.obj = strData;
                lastCode = lData.trim();
                Scanner_Device_Service.serviceHandler.sendMessage(msg);
            } else {
                finishWithResult(StringDecryptor.decrypt(""));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Uses fixed positions in menu_main, which therefore needs at least six items in this
        // order.
        menu.getItem(0).setVisible(deviceStatus != null && deviceStatus.isConnected());
        menu.getItem(1).setVisible(deviceStatus != null && deviceStatus.isConnected());
        menu.getItem(2).setVisible(true);
        menu.getItem(3).setVisible(true);
        // The update item shows for a connected device or a restricted instance, but never while
        // an update is running.
        menu.getItem(4).setVisible(((deviceStatus != null && deviceStatus.isConnected()) || regsdk.getInstance().isRestricted()) && !(regsdk.isUpdating()));
        menu.getItem(5).setVisible(deviceStatus != null && deviceStatus.isConnected() && regsdk.getSelectedModel().contains(""));
        return true;
    }

    /**
     * Clears the capture screen to blank text and shows the settings icon only when regsdk
     * supports it.
     */
    private void resetViews() {
        try {
            captureButton.setVisibility(View.INVISIBLE);
            abortButton.setVisibility(View.INVISIBLE);
            messageText.setText(" ");
            fingerImage.setImageBitmap(null);
            captureButton.invalidate();
            abortButton.invalidate();
            registerButton.invalidate();
            messageText.invalidate();
            if (regsdk.isSupported()) {
                settingsIcon.setVisibility(View.VISIBLE);
                settingsIcon.setEnabled(true);
                settingsIcon.invalidate();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // super.onNewIntent does not replace getIntent(), so only the new intent's extras are
        // handled here and later code still sees the original intent.
        if (!alertShowing) handleIntentExtras(newIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume allows one more permission retry.
        permissionRequestAllowed = true;
        boolean defaultLook = true;
        try {
            hostActivity = this;
            if (!alertShowing) handleIntentExtras(getIntent());
            if (getIntent() != null && getIntent().getAction() != null) {
                // defaultLook is true unless the action carries the capture marker. It sets
                // dialogMode and busy, and embedded calls again clear busy.
                defaultLook = !getIntent().getAction().contains(StringDecryptor.decrypt(""));
                dialogMode = defaultLook;
                regsdk.setBusy(defaultLook);
                if (regsdk.isEmbedded()) {
                    regsdk.setBusy(false);
                }
            }
        } catch (Exception ignored) {
        }
        try {
            // Repeats the service start from onStart and onCreate in case the service has not
            // started yet.
            if (!AppFlags.serviceStarted) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            appContext.bindService(new Intent(this, Scanner_Device_Service.class), BIND_AUTO_CREATE | Context.BIND_ALLOW_ACTIVITY_STARTS, getMainExecutor(), serviceConnection);
                        } else {
                            appContext.bindService(new Intent(this, Scanner_Device_Service.class), serviceConnection, Context.BIND_AUTO_CREATE);
                        }
                    } catch (RuntimeException ignored) {
                        appContext.startForegroundService(new Intent(this, Scanner_Device_Service.class));
                    }
                } else {
                    appContext.startService(new Intent(this, Scanner_Device_Service.class));
                }
            }
        } catch (Exception ignored) {
        }
        if (!closing && regsdk.getUiHandler() == null) startSession();
        try {
            final Message msgGlob = new Message();
            // Message 20 is sent on every resume when the service handler exists.
            msgGlob.what = 20;
            msgGlob.obj = "";
            if (Scanner_Device_Service.serviceHandler != null) Scanner_Device_Service.serviceHandler.sendMessage(msgGlob);
            if (defaultLook) {
                String lstatus;
                if (deviceStatus != null && deviceStatus.isConnected()) {
                    // Picks the status text. Unregistered or unenrolled devices get registration
                    // text, an idle device screen gets Ready plus a sync request (message 3), and
                    // anything else gets Capturing.
                    if (!deviceStatus.isEnrolled() && !deviceStatus.isBlocked()) {
                        lstatus = regsdk.isUnregistered() ? StringDecryptor.decrypt("")
                                : getString(R.string.pl_register);
                    } else if (!regsdk.isBusy() && regsdk.isDeviceOnly() && !(regsdk.isUpdating())) {
                        captureButton.setVisibility(View.VISIBLE);
                        lstatus = getString(R.string.ready);
                        if (regsdk.isSyncing()) {
                            final Message msg = new Message();
                            msg.what = 3;
                            msg.obj = "";
                            if (Scanner_Device_Service.serviceHandler != null)
                                Scanner_Device_Service.serviceHandler.sendMessage(msg);
                            regsdk.setPaused(false);
                        }
                    } else {
                        lstatus = getString(R.string.capturing);
                    }
                } else {
                    captureButton.setVisibility(View.INVISIBLE);
                    lstatus = regsdk.isUnregistered() ? StringDecryptor.decrypt("") : getConnectMessage();
                }
                // Update mode overrides every other status text.
                String finalMessage = regsdk.isUpdating() ? StringDecryptor.decrypt("") : lstatus;
                messageText.setText(finalMessage);
            } else {
                if (regsdk.isBusy()) {
                    captureButton.setVisibility(View.INVISIBLE);
                    captureButton.invalidate();
                    abortButton.setVisibility(View.INVISIBLE);
                    abortButton.invalidate();
                }
            }

        } catch (Exception ignored) {
        }

        try {
            // A TimerTask can be scheduled only once. When refreshTask is already running from
            // onCreate, schedule throws IllegalStateException, which is caught, and the existing
            // schedule keeps running.
            if (pollTimer != null && refreshTask != null) {
                pollTimer.schedule(refreshTask, 1000, 1000);
            }
        } catch (Exception ignored) {
        }
        try {
            // Rebuilds the menu so onPrepareOptionsMenu shows items for the current deviceStatus.
            invalidateOptionsMenu();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows Capture and hides Abort, and hides the settings icon. It does nothing while an update
     * runs, and clearImage also clears the last image.
     */
    private void showCaptureButton(boolean clearImage) {
        try {
            if (regsdk.isUpdating()) return;
            captureButton.setEnabled(true);
            captureButton.setVisibility(View.VISIBLE);
            abortButton.setVisibility(View.INVISIBLE);
            abortButton.setEnabled(true);
            registerButton.setEnabled(true);
            if (clearImage) {
                fingerImage.setImageBitmap(null);
            }
            messageText.setVisibility(View.VISIBLE);
            captureButton.invalidate();
            abortButton.invalidate();
            registerButton.invalidate();
            settingsIcon.setVisibility(View.INVISIBLE);
            settingsIcon.setEnabled(false);
            settingsIcon.invalidate();
            messageText.invalidate();
        } catch (Exception ignored) {
        }
    }

    /**
     * Hides and disables the capture controls. The settings icon is shown only when showSettings
     * is true and regsdk supports it.
     */
    final void disableButtons(boolean showSettings) {
        try {
            captureButton.setEnabled(false);
            captureButton.setVisibility(View.INVISIBLE);
            captureButton.invalidate();
            abortButton.setVisibility(View.INVISIBLE);
            abortButton.invalidate();
            messageText.setText(" ");
            registerButton.setEnabled(false);
            fingerImage.setImageBitmap(null);
            registerButton.invalidate();
            messageText.invalidate();
            if (!showSettings || !regsdk.isSupported()) {
                settingsIcon.setVisibility(View.INVISIBLE);
                settingsIcon.setEnabled(false);
            } else {
                settingsIcon.setVisibility(View.VISIBLE);
                settingsIcon.setEnabled(true);
            }
            settingsIcon.invalidate();
            // Pauses 5 ms on the calling thread, usually the UI thread.
            Thread.sleep(5);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the screen to the "connect the device" state. The settings icon is shown when no
     * connected device is known and regsdk supports it.
     */
    private void resetUi() {
        try {
            messageText.setText(getConnectMessage());
            captureButton.setVisibility(View.INVISIBLE);
            abortButton.setVisibility(View.INVISIBLE);
            registerButton.setVisibility(View.INVISIBLE);
            fingerImage.setImageBitmap(null);
            captureButton.invalidate();
            abortButton.invalidate();
            registerButton.invalidate();
            messageText.invalidate();
            if ((deviceStatus == null || !deviceStatus.isConnected()) && regsdk.isSupported()) {
                settingsIcon.setVisibility(View.VISIBLE);
                settingsIcon.invalidate();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStart() {
        try {
            // Starts the service before super.onStart, using the same bind-then-fallback order as
            // onCreate. A failure, such as appContext not yet set, is swallowed.
            if (!AppFlags.serviceStarted) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            appContext.bindService(new Intent(this, Scanner_Device_Service.class), BIND_AUTO_CREATE | Context.BIND_ALLOW_ACTIVITY_STARTS, getMainExecutor(), serviceConnection);
                        } else {
                            appContext.bindService(new Intent(this, Scanner_Device_Service.class), serviceConnection, Context.BIND_AUTO_CREATE);
                        }
                    } catch (RuntimeException ignored) {
                        appContext.startForegroundService(new Intent(this, Scanner_Device_Service.class));
                    }
                } else {
                    appContext.startService(new Intent(this, Scanner_Device_Service.class));
                }
            }
        } catch (Exception ignored) {
        }
        if (!closing && regsdk.getUiHandler() == null) startSession();
        try {
            final String lAction = getIntent().getAction();
            // A pending capture request brings back the capture button after a 500 ms pause on the
            // main thread.
            if (lAction != null && lAction.contains(StringDecryptor.decrypt("")) && regsdk.isPending()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {
                }
                showCaptureButton(true);
            }
        } catch (Exception ignored) {
        }
        super.onStart();
    }

    /**
     * Each call creates a new Timer that runs ScanTask every 200 ms after 100 ms.
     */
    public void startScanTimer() {
        scanTimer = new Timer();
        scanTask = new ScanTask(this);
        scanTimer.schedule(scanTask, 100, 200);
    }

    /**
     * Hides the abort and register buttons but leaves the capture button as it is.
     */
    private void hideButtons() {
        try {
            abortButton.setVisibility(View.INVISIBLE);
            registerButton.setVisibility(View.INVISIBLE);
            abortButton.invalidate();
            registerButton.invalidate();
            messageText.invalidate();
        } catch (Exception ignored) {
        }
    }

    /**
     * Stops polling, clears the waiting and syncing flags, and pauses the main thread 500 ms if
     * busy or 100 ms otherwise before tearing down.
     */
    @Override
    protected void onDestroy() {
        try {
            if (pollTimer != null) pollTimer.cancel();
        } catch (Exception ignored) {
        }
        regsdk.setSyncing(false);
        regsdk.setWaiting(false);
        try {
            if (regsdk.isBusy()) {
                try {
                    Thread.sleep(400);
                } catch (InterruptedException ignored) {
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
        } catch (Exception ignored) {
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.cancel();
        }
        // The handler is removed only if no newer instance has started a session since. Otherwise
        // the timestamps differ and the newer instance keeps receiving messages.
        if (startTime == regsdk.getTimestamp()) {
            regsdk.setUiHandler(null);
            regsdk.setTimestamp(0);
        }
        super.onDestroy();
    }

    /**
     * Switches to the "not registered" screen with only the register button active; it runs on the
     * UI thread, so any thread can call it.
     */
    private void showNotRegistered() {
        try {
            runOnUiThread(() -> {
                captureButton.setVisibility(View.INVISIBLE);
                abortButton.setVisibility(View.INVISIBLE);
                registerButton.setVisibility(View.VISIBLE);
                messageText.setText(R.string.devnotreg);
                messageText.invalidate();
                registerButton.setEnabled(true);
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Prints the stack trace only while a debugger is attached. The event and exception go to
     * Crashlytics only when Play services are available.
     */
    void reportException(String event, Exception exp) {
        try {
            //  prints the stack only while a debugger is attached
            //  also reports it to Crashlytics
            if (Debug.isDebuggerConnected()) exp.printStackTrace();
            if (getPlayServicesStatus() == ConnectionResult.SUCCESS) {
                FirebaseCrashlytics.getInstance().log(event);
                FirebaseCrashlytics.getInstance().recordException(exp);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows one error dialog at a time at the top of the screen. needReregistration decides
     * whether the register button stays visible behind it.
     */
    private void showErrorDialog(String errorMessage, boolean needReregistration) {
        try {
            runOnUiThread(() -> {
                captureButton.setVisibility(View.INVISIBLE);
                abortButton.setVisibility(View.INVISIBLE);
                if (needReregistration) {
                    registerButton.setVisibility(View.VISIBLE);
                    registerButton.setEnabled(true);
                } else {
                    registerButton.setVisibility(View.INVISIBLE);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                builder.setCancelable(false);
                builder.setTitle(StringDecryptor.decrypt(""));
                // A fixed piece is stripped from the message before it is shown.
                builder.setMessage(errorMessage.replace(StringDecryptor.decrypt(""), ""));
                //  errorDialog object to override existing errorDialog instead of creating a new errorDialog object.
                builder.setPositiveButton(StringDecryptor.decrypt(""), (dialogInterface, i) -> {
                    if (dialogInterface != null && errorDialog != null && errorDialog.isShowing()) {
                        try {
                            dialogInterface.dismiss();
                        } catch (Exception ignored) {
                        }
                    }
                });
                try {
                    if (errorDialog != null && errorDialog.isShowing()) {
                        errorDialog.cancel();
                    }
                    errorDialog = builder.create();
                    if (errorDialog.getWindow() != null) {
                        WindowManager.LayoutParams wmlp = errorDialog.getWindow().getAttributes();
                        wmlp.gravity = Gravity.TOP;
                        wmlp.x = 0;
                        wmlp.y = 160;
                    }
                    if (!hostActivity.isFinishing()) errorDialog.show();
                } catch (Exception ignored) {
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Only creates the task; the caller must schedule it on pollTimer.
     */
    public void createRefreshTask() {
        refreshTask = new StatusUpdateTask(this);
    }

    /**
     * Parses the request XML and reads the first matching element with its meta, uses and template
     * children into a local RequestDetails. Any exception is rethrown with the same message, and
     * parseConfig turns that into xmlParseFailed.
     */
    private static void parseDeviceXml(String myXml) throws Exception {
        try {
            RequestDetails requestDetails = new RequestDetails();
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(myXml)));
            if (doc != null) {
                NodeList nList = doc.getElementsByTagName(StringDecryptor.decrypt(""));
                if (nList != null) {
                    // A missing element makes item(0) null, and nothing beyond the empty
                    // RequestDetails is built.
                    Element nNode = (Element) nList.item(0);
                    if (nNode != null) {
                        if (nNode.hasAttribute(StringDecryptor.decrypt(""))) {
                            requestDetails.setValue(nNode.getAttribute(StringDecryptor.decrypt("")));
                        } else {
                            requestDetails.setValue(null);
                        }
                        NodeList metaList = nNode.getElementsByTagName(StringDecryptor.decrypt(""));
                        if (metaList != null) {
                            if (metaList.getLength() > 0) {
                                Element metaNode = (Element) metaList.item(0);
                                if (metaNode != null) {
                                    MetaDetails objMeta = new MetaDetails();
                                    if (metaNode.hasAttribute(StringDecryptor.decrypt(""))) {
                                        // Each attribute either sets the value or explicitly sets
                                        // null, so no value is left unset.
                                        objMeta.setMatchingStrategy(MatchingStrategy.fromValue(metaNode.getAttribute(StringDecryptor.decrypt(""))));
                                    } else {
                                        objMeta.setMatchingStrategy(null);
                                    }
                                    if (metaNode.hasAttribute(StringDecryptor.decrypt(""))) {
                                        objMeta.setFirstValue(metaNode.getAttribute(StringDecryptor.decrypt("")));
                                    } else {
                                        objMeta.setFirstValue(null);
                                    }
                                    if (metaNode.hasAttribute(StringDecryptor.decrypt(""))) {
                                        objMeta.setSecondValue(metaNode.getAttribute(StringDecryptor.decrypt("")));
                                    } else {
                                        objMeta.setSecondValue(null);
                                    }
                                    if (metaNode.hasAttribute(StringDecryptor.decrypt(""))) {
                                        objMeta.setThirdValue(metaNode.getAttribute(StringDecryptor.decrypt("")));
                                    } else {
                                        objMeta.setThirdValue(null);
                                    }
                                    if (metaNode.hasAttribute(StringDecryptor.decrypt(""))) {
                                        objMeta.setFourthValue(metaNode.getAttribute(StringDecryptor.decrypt("")));
                                    } else {
                                        objMeta.setFourthValue(null);
                                    }
                                    if (metaNode.hasAttribute(StringDecryptor.decrypt(""))) {
                                        objMeta.setGender(Gender.fromValue(metaNode.getAttribute(StringDecryptor.decrypt(""))));
                                    } else {
                                        objMeta.setGender(null);
                                    }
                                    if (metaNode.hasAttribute(StringDecryptor.decrypt(""))) {
                                        objMeta.setFifthValue(metaNode.getAttribute(StringDecryptor.decrypt("")));
                                    } else {
                                        objMeta.setFifthValue(null);
                                    }
                                    if (metaNode.hasAttribute(StringDecryptor.decrypt(""))) {
                                        objMeta.setSixthValue(metaNode.getAttribute(StringDecryptor.decrypt("")));
                                    } else {
                                        objMeta.setSixthValue(null);
                                    }
                                    if (metaNode.hasAttribute(StringDecryptor.decrypt(""))) {
                                        objMeta.setSeventhValue(metaNode.getAttribute(StringDecryptor.decrypt("")));
                                    } else {
                                        objMeta.setSeventhValue(null);
                                    }
                                    if (metaNode.hasAttribute(StringDecryptor.decrypt(""))) {
                                        objMeta.setEighthValue(metaNode.getAttribute(StringDecryptor.decrypt("")));
                                    } else {
                                        objMeta.setEighthValue(null);
                                    }
                                    if (metaNode.hasAttribute(StringDecryptor.decrypt(""))) {
                                        objMeta.setNinthValue(metaNode.getAttribute(StringDecryptor.decrypt("")));
                                    } else {
                                        objMeta.setNinthValue(null);
                                    }
                                    requestDetails.setMeta(objMeta);
                                } else {
                                    requestDetails.setMeta(null);
                                }

                            } else {
                                requestDetails.setMeta(null);
                            }
                        } else {
                            requestDetails.setMeta(null);
                        }

                        NodeList usesList = nNode.getElementsByTagName(StringDecryptor.decrypt(""));
                        if (usesList != null) {
                            if (usesList.getLength() > 0) {
                                Element usesNode = (Element) usesList.item(0);
                                if (usesNode != null) {
                                    UsesDetails objUses = new UsesDetails();
                                    if (usesNode.hasAttribute(StringDecryptor.decrypt(""))) {
                                        objUses.setMatchingStrategy(MatchingStrategy.fromValue(usesNode.getAttribute(StringDecryptor.decrypt(""))));
                                    } else {
                                        objUses.setMatchingStrategy(null);
                                    }
                                    if (usesNode.hasAttribute(StringDecryptor.decrypt(""))) {
                                        objUses.setFirstValue(usesNode.getAttribute(StringDecryptor.decrypt("")));
                                    } else {
                                        objUses.setFirstValue(null);
                                    }
                                    if (usesNode.hasAttribute(StringDecryptor.decrypt(""))) {
                                        objUses.setSecondValue(usesNode.getAttribute(StringDecryptor.decrypt("")));
                                    } else {
                                        objUses.setSecondValue(null);
                                    }
                                    if (usesNode.hasAttribute(StringDecryptor.decrypt(""))) {
                                        objUses.setThirdValue(usesNode.getAttribute(StringDecryptor.decrypt("")));
                                    } else {
                                        objUses.setThirdValue(null);
                                    }
                                    if (usesNode.hasAttribute(StringDecryptor.decrypt(""))) {
                                        objUses.setFourthValue(usesNode.getAttribute(StringDecryptor.decrypt("")));
                                    } else {
                                        objUses.setFourthValue(null);
                                    }
                                    if (usesNode.hasAttribute(StringDecryptor.decrypt(""))) {
                                        objUses.setFifthValue(usesNode.getAttribute(StringDecryptor.decrypt("")));
                                    } else {
                                        objUses.setFifthValue(null);
                                    }
                                    if (usesNode.hasAttribute(StringDecryptor.decrypt(""))) {
                                        objUses.setSixthValue(usesNode.getAttribute(StringDecryptor.decrypt("")));
                                    } else {
                                        objUses.setSixthValue(null);
                                    }
                                    if (usesNode.hasAttribute(StringDecryptor.decrypt(""))) {
                                        objUses.setSeventhValue(usesNode.getAttribute(StringDecryptor.decrypt("")));
                                    } else {
                                        objUses.setSeventhValue(null);
                                    }
                                    if (usesNode.hasAttribute(StringDecryptor.decrypt(""))) {
                                        objUses.setEighthValue(usesNode.getAttribute(StringDecryptor.decrypt("")));
                                    } else {
                                        objUses.setEighthValue(null);
                                    }
                                    if (usesNode.hasAttribute(StringDecryptor.decrypt(""))) {
                                        objUses.setNinthValue(usesNode.getAttribute(StringDecryptor.decrypt("")));
                                    } else {
                                        objUses.setNinthValue(null);
                                    }
                                    if (usesNode.hasAttribute(StringDecryptor.decrypt(""))) {
                                        objUses.setTenthValue(usesNode.getAttribute(StringDecryptor.decrypt("")));
                                    } else {
                                        objUses.setTenthValue(null);
                                    }
                                    if (usesNode.hasAttribute(StringDecryptor.decrypt(""))) {
                                        objUses.setEleventhValue(usesNode.getAttribute(StringDecryptor.decrypt("")));
                                    } else {
                                        objUses.setEleventhValue(null);
                                    }
                                    if (usesNode.hasAttribute(StringDecryptor.decrypt(""))) {
                                        objUses.setTwelfthValue(usesNode.getAttribute(StringDecryptor.decrypt("")));
                                    } else {
                                        objUses.setTwelfthValue(null);
                                    }
                                    requestDetails.setUses(objUses);
                                } else {
                                    requestDetails.setUses(null);
                                }
                            } else {
                                requestDetails.setUses(null);
                            }
                        } else {
                            requestDetails.setUses(null);
                        }

                        NodeList templateList = nNode.getElementsByTagName(StringDecryptor.decrypt(""));
                        if (templateList != null) {
                            if (templateList.getLength() > 0) {
                                Element templateNode = (Element) templateList.item(0);
                                if (templateNode != null) {
                                    TemplateContent objTemplateContent = new TemplateContent();
                                    if (templateNode.hasAttribute(StringDecryptor.decrypt(""))) {
                                        objTemplateContent.setMatchingStrategy(MatchingStrategy.fromValue(templateNode.getAttribute(StringDecryptor.decrypt(""))));
                                    } else
                                        objTemplateContent.setMatchingStrategy(null);

                                    if (templateNode.hasAttribute(StringDecryptor.decrypt("")))
                                        objTemplateContent.setFirstValue(templateNode.getAttribute(StringDecryptor.decrypt("")));
                                    else objTemplateContent.setFirstValue(null);

                                    if (templateNode.hasAttribute(StringDecryptor.decrypt("")))
                                        objTemplateContent.setSecondValue(templateNode.getAttribute(StringDecryptor.decrypt("")));
                                    else objTemplateContent.setSecondValue(null);

                                    if (templateNode.hasAttribute(StringDecryptor.decrypt("")))
                                        objTemplateContent.setThirdValue(templateNode.getAttribute(StringDecryptor.decrypt("")));
                                    else objTemplateContent.setThirdValue(null);

                                    if (templateNode.hasAttribute(StringDecryptor.decrypt("")))
                                        objTemplateContent.setFourthValue(templateNode.getAttribute(StringDecryptor.decrypt("")));
                                    else objTemplateContent.setFourthValue(null);

                                    requestDetails.setTemplateContent(objTemplateContent);
                                    return;
                                }
                                requestDetails.setUses(null);
                                return;
                            }
                            requestDetails.setTemplateContent(null);
                            return;
                        }
                        requestDetails.setTemplateContent(null);
                    }
                }
            }
        } catch (Exception ex) {
            // Only the message text is kept; the original exception type and stack trace are not
            // passed on.
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Returns the Play services status code, or -1 when the check itself throws. Callers only
     * compare the result with SUCCESS.
     */
    private int getPlayServicesStatus() {
        int status;
        try {
            status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        } catch (Exception ex) {
            return -1;
        }
        if (status != ConnectionResult.SUCCESS) {
            return status;
        }
        return ConnectionResult.SUCCESS;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Shows the device serial number. It is set from deviceStatus and blanked when no serial is
     * known.
     */
    private TextView serialText;
}
