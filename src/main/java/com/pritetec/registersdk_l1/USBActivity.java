/*
 * A short-lived activity that starts or notifies the scanner service and may show a dialog about
 * the package that handles one intent, then finishes. If regsdk already has a UI handler, it
 * closes at once. If ServiceState.serviceRunning is false, it requests runtime permissions and
 * starts Scanner_Device_Service; if the service is running, it sends message 20 to the service
 * handler. permissionAsked and dialogShown keep the screen open until the permission result or the
 * dialog is dealt with, and onResume repeats the message and the finish check.
 */
package com.pritetec.registersdk_l1;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

import unnamed.StringDecoder;

public class USBActivity extends AppCompatActivity {
    // Stays open while the user answers the permission request or the package dialog
    private boolean permissionAsked, dialogShown;

    /**
     * Resolves the activity the system would pick for one intent action with no data, limited to
     * MATCH_DEFAULT_ONLY; from API 33 the flags-object overload is used. Returns null when nothing
     * matches.
     */
    private  ResolveInfo resolveDefaultActivity(){
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(StringDecoder.decode(""), null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return pm.resolveActivity(intent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY));
        }
        else
        {
            return pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // While a UI handler is registered, the activity closes before any view or callback is set
        // up.
        if(regsdk.getUiHandler()!=null){
            finish();
            return;
        }
        // Registered with this activity as lifecycle owner, so the callback is removed when the
        // activity is destroyed.
        UsbBackPressCallback callback = new UsbBackPressCallback(this, true);
        getOnBackPressedDispatcher().addCallback(this, callback);

        try {
            if (!ServiceState.serviceRunning) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // From API 28, one permission is requested if missing, and from API 34 a
                    // second one as well. Both requests use code 1, so onRequestPermissionsResult
                    // handles them in the same branch.
                    if (ActivityCompat.checkSelfPermission(USBActivity.this, StringDecoder.decode("")) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(USBActivity.this, new String[]{StringDecoder.decode("")}, 1);
                        permissionAsked = true;
                    }
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        if (ActivityCompat.checkSelfPermission(this, StringDecoder.decode("")) != PackageManager.PERMISSION_GRANTED)
                        {
                            ActivityCompat.requestPermissions(this, new String[]{StringDecoder.decode("")}, 1);
                            permissionAsked = true;
                        }
                    }
                    Thread.sleep(10);
                    // The service is started here only if the permission checked for this release
                    // level is already granted; otherwise it is started from
                    // onRequestPermissionsResult after a full grant.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        if(ActivityCompat.checkSelfPermission(this,StringDecoder.decode("")) == PackageManager.PERMISSION_GRANTED) {
                            startForegroundService(new Intent(USBActivity.this, Scanner_Device_Service.class));
                        }
                    }else{
                        if(ActivityCompat.checkSelfPermission(this,StringDecoder.decode("")) == PackageManager.PERMISSION_GRANTED) {
                            startForegroundService(new Intent(USBActivity.this, Scanner_Device_Service.class));
                        }
                    }
                }else  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(USBActivity.this, Scanner_Device_Service.class));
                } else {
                    startService(new Intent(USBActivity.this, Scanner_Device_Service.class));
                }
            }else{
                // Message 20 carries an empty string payload and is dropped when the service
                // handler is not set.
                Message msg = new Message();
                msg.what = 20;
                msg.obj = "";
                if(Scanner_Device_Service.mMyServiceHandler!=null) {
                    Scanner_Device_Service.mMyServiceHandler.sendMessage(msg);
                }
            }
        }
        catch (Exception e){
            if (Debug.isDebuggerConnected()) {
                e.printStackTrace();
            }
        }
        setContentView(R.layout.usbactivityconne);
        try {
            ResolveInfo resolveInfo = resolveDefaultActivity();
            if(resolveInfo!=null) {
                String resolvedPackage = resolveInfo.activityInfo.applicationInfo.packageName.trim();


                // The dialog is shown unless the resolved package name equals one string, contains
                // another in lower case, or is empty.
                if (!(resolvedPackage.equalsIgnoreCase(StringDecoder.decode("")) ||
                        resolvedPackage.toLowerCase().contains(StringDecoder.decode("")) ||
                        resolvedPackage.equalsIgnoreCase(""))) {

                    showPackageDialog(resolvedPackage);
                }
            }
        }  catch (Exception e) {
            if(Debug.isDebuggerConnected()) {
                e.printStackTrace();
            }
        }
        // With no pending permission request and no dialog, nothing needs the screen, so it closes
        // right after setup.
        if (!permissionAsked && !dialogShown) finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Example: permissions {A, B} with results {GRANTED, DENIED} gives a denied list
                // of {B}, so the activity finishes. A full grant starts the service if it is not
                // running. Empty result arrays, as sent for a cancelled request, leave
                // permissionAsked set.
                if (grantResults.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {
                    List<String> deniedPermissions = new ArrayList<>();

                    for(int i = 0; i < permissions.length; ++i) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions.add(permissions[i]);
                        }
                    }

                    if (!deniedPermissions.isEmpty()) {
                        System.gc();
                        this.finish();
                    } else if (!ServiceState.serviceRunning) {
                        startForegroundService(new Intent(USBActivity.this, Scanner_Device_Service.class));
                    }
                    // Cleared only when results were delivered; onResume then finishes the
                    // activity if no dialog is showing.
                    permissionAsked = false;

                }

                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @SuppressWarnings("deprecation")
    private void showPackageDialog(String package_name) {
        try {
            String message = StringDecoder.decode("");
            String title = StringDecoder.decode("");
            Spanned msg = toSpanned(message);
            AlertDialog alertDialog = new AlertDialog.Builder(USBActivity.this)
                    .setCancelable(true)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(StringDecoder.decode(""), (dialog, which) -> {
                        dialog.cancel();
                        Intent intent = new Intent();
                        intent.setAction(StringDecoder.decode(""));
                        Uri uri = Uri.fromParts(StringDecoder.decode(""), package_name, null);
                        intent.setData(uri);
                        startActivity(intent);
                        finish();
                    })
                    .setOnCancelListener(dialog -> finish())
                    .create();
            alertDialog.show();
            dialogShown = true;
            // The message view exists only once the dialog has been shown, so links are made
            // clickable after show.
            TextView textView = alertDialog.findViewById(android.R.id.message);
            if (textView != null) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }catch (Exception e){
            if (Debug.isDebuggerConnected()) {
                e.printStackTrace();
            }
        }
    }

    private Spanned toSpanned(String message) {
        // FROM_HTML_MODE_LEGACY exists from API 24; older releases use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(message);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume while no UI handler is registered sends message 20 again, for example after
        // returning from the permission prompt or from the screen opened by the dialog.
        if(regsdk.getUiHandler()==null) {
            Message msg = new Message();
            msg.what = 20;
            msg.obj = "";
            if(Scanner_Device_Service.mMyServiceHandler!=null) {
                Scanner_Device_Service.mMyServiceHandler.sendMessage(msg);
            }
        }
        if (!permissionAsked && !dialogShown) finish();
    }
}
