/*
 * Builds a settings screen that restores two saved checkboxes, lists bonded Bluetooth devices that
 * advertise one service UUID, and lets the user pick one to connect. onCreate copies a bundled
 * asset to the public Downloads folder when it is absent. Below Android 11 it also offers to
 * install a bundled X.509 certificate: isCertificateInstalled checks for a match, and if none is
 * found installCertificate gets the certificate from loadCertificate. Checkbox changes are written
 * to the default SharedPreferences and mirrored into regsdk. A list tap calls connectDevice, which
 * replaces regsdk.bluetoothSocket with a new RFCOMM socket and starts ConnectThread.
 */
package com.pritetec.registersdk_l1;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Message;
import android.os.ParcelUuid;
import android.security.KeyChain;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.UUID;

import unnamed.StringDecoder;

public class Setting extends AppCompatActivity {
    /**
     * Counts taps on the image button for the life of the screen. It goes back to zero when the
     * checkbox is shown on tap 6, when it is hidden on tap 12, or on any tap past 12.
     */
    private int clickCount = 0; // Initialize a counter


    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Backs the list adapter. It is filled later in onCreate, after the adapter is attached,
        // so notifyDataSetChanged must run before the names appear.
        ArrayList<String> names = new ArrayList<>();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);
        TextView txtspeedinfo = findViewById(R.id.txtspeedinfo);
        String infomessage = getString(R.string.se_info);
        // Fills the format placeholder in the info string with the number 29.
        infomessage = String.format(infomessage, 29);
        txtspeedinfo.setText(infomessage);

        LinearLayout layoutEnv2 = (LinearLayout) findViewById(R.id.layoutEnv2);
        ListView lstView = (ListView) findViewById(R.id.BT_devicelist);
        CheckBox usbSetting = (CheckBox) findViewById(R.id.usbSetting);
        CheckBox go_default = (CheckBox) findViewById(R.id.defaultSubmit);
        ImageButton acpl_button = (ImageButton)findViewById(R.id.acplbutton);
        // Target path for the asset copy. It is built the same way as the File checked below, so
        // the exists check and the write refer to the same location.
        String myfilepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + StringDecoder.decode("");
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + StringDecoder.decode(""));
            // The copy happens only once; a file that already exists is left untouched.
            if (!file.exists()) {
                InputStream in = getResources().getAssets().open(StringDecoder.decode(""));
                OutputStream out = new FileOutputStream(myfilepath);
                byte[] buffer = new byte[1024];
                int read;
                try {
                    // read returns -1 at end of stream, so the loop stops there; a return of 0
                    // also ends it.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                    out.close();
                }
            }
        } catch (Exception e) {
            // ignore any error...
        }
        // The certificate check and install prompt run only on releases before Android 11 (API
        // 30).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            try {
                boolean certificateResult = isCertificateInstalled();
                if (!certificateResult) {
                    installCertificate();
                }
            } catch (Exception e) {
                // ignore any exception
            }
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // When nothing has been saved yet, default submit starts as true and the USB setting as
        // false.
        boolean defaultSubmitChecked = sharedPref.getBoolean(StringDecoder.decode(""), true);
        boolean usbSettingChecked = sharedPref.getBoolean(StringDecoder.decode(""), false);
        go_default.setChecked(defaultSubmitChecked);
        usbSetting.setChecked(usbSettingChecked);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_list_item_1,
                names);
        lstView.setAdapter(arrayAdapter);

        // Each toggle writes the new state to preferences and passes it to regsdk. apply writes
        // asynchronously, and any exception leaves the setting unsaved.
        usbSetting.setOnCheckedChangeListener((buttonView, isChecked) -> {
            try {
                SharedPreferences sharedPref1 = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = sharedPref1.edit();
                if (isChecked) {
                    editor.putBoolean(StringDecoder.decode(""),  true);
                    regsdk.setUsbSetting(true);

                } else {
                    editor.putBoolean(StringDecoder.decode(""), false);
                    regsdk.setUsbSetting(false);
                }
                editor.apply();
            } catch (Exception unused) {
            }
        });

        // Uses the same pattern as the USB checkbox, for the default-submit flag; regsdk receives
        // the value before apply is called.
        go_default.setOnCheckedChangeListener((buttonView, isChecked) -> {
            try {
                SharedPreferences sharedPref1 = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = sharedPref1.edit();
                if (isChecked) {
                    editor.putBoolean(StringDecoder.decode(""),  true);
                    regsdk.setDefaultSubmit(true);
                } else {
                    editor.putBoolean(StringDecoder.decode(""), false);
                    regsdk.setDefaultSubmit(false);
                }
                editor.apply();
            } catch (Exception e) {
                // ignore
            }
        });

        // When default submit is already on, its checkbox starts hidden and can only be brought
        // back by the tap sequence on the image button.
        if (defaultSubmitChecked) {
            go_default.setVisibility(View.GONE);
            go_default.invalidate();
            layoutEnv2.requestLayout();
        }

        acpl_button.setOnClickListener(v -> {
            try {
                clickCount++;
                // Example: starting from zero, the fourth tap sends message 25 once, provided the
                // service handler exists and default submit is off. The counter keeps running
                // toward 6 or 12.
                if (clickCount == 4 &&
                        Scanner_Device_Service.mMyServiceHandler != null &&
                        !regsdk.isDefaultSubmit()) {
                    Message msg = new Message();
                    msg.what = 25;
                    msg.obj = "";
                    Scanner_Device_Service.mMyServiceHandler.sendMessage(msg);
                }
                // Tap 6 reveals the checkbox only if it is hidden; if it is already visible, the
                // count runs on to 12, where it is hidden again. If the checkbox is already gone
                // at tap 12, tap 13 resets the count.
                if (clickCount == 6 && go_default.getVisibility() == View.GONE) {
                    // Change visibility to visible
                    go_default.setVisibility(View.VISIBLE);
                    // Invalidate the layout to call onDraw again
                    go_default.invalidate();
                    layoutEnv2.requestLayout();
                    layoutEnv2.invalidate();
                    clickCount = 0; // Reset the counter
                } else if (clickCount == 12 && go_default.getVisibility() == View.VISIBLE) {
                    // Change visibility to gone
                    go_default.setVisibility(View.GONE);
                    // Invalidate the layout to call onDraw again
                    go_default.invalidate();
                    layoutEnv2.requestLayout();
                    layoutEnv2.invalidate();
                    clickCount = 0; // Reset the counter
                } else if (clickCount > 12) {
                    clickCount = 0; // Reset the counter if button is clicked more than 12 times
                }
            } catch (Exception e) {
                // ignore
            }
        });
        // A tap finds each bonded device whose name exactly equals the tapped text and which
        // advertises the service UUID, then connects to it. Two bonded devices with the same name
        // would each be tried.
        lstView.setOnItemClickListener((parent, view, position, id) -> {
            try {
                String item = lstView.getItemAtPosition(position).toString();
                String uuid = StringDecoder.decode("");
                BluetoothAdapter Bluetooth_ADAPTER = getBluetoothAdapter();
                if (Bluetooth_ADAPTER != null) {
                    ParcelUuid serviceUuid = ParcelUuid.fromString(uuid);
                    int hasBTPermission1 = ActivityCompat.checkSelfPermission(Setting.this, StringDecoder.decode(""));
                    int hasBTPermission2 = ActivityCompat.checkSelfPermission(Setting.this, StringDecoder.decode(""));
                    // Either of the two permissions is enough to read the bonded devices.
                    if (hasBTPermission1 == PackageManager.PERMISSION_GRANTED || hasBTPermission2 == PackageManager.PERMISSION_GRANTED) {
                        for (BluetoothDevice Scanner_BT_Device : Bluetooth_ADAPTER.getBondedDevices()) {
                            if (Scanner_BT_Device != null && Scanner_BT_Device.getUuids() != null) {
                                ParcelUuid[] scanner_uuids = Scanner_BT_Device.getUuids();
                                for (ParcelUuid scanner_UUID : scanner_uuids) {
                                    if (scanner_UUID.equals(serviceUuid)) {
                                        if (Scanner_BT_Device.getName().equals(item)) {
                                            boolean result = connectDevice(Scanner_BT_Device);
                                            // On success, the device address is saved to
                                            // preferences and to regsdk, and default submit is
                                            // switched on in regsdk.
                                            if(result){
                                                Toast.makeText(Setting.this, StringDecoder.decode("") + item, Toast.LENGTH_LONG).show();
                                                SharedPreferences sharedPref1 = PreferenceManager.getDefaultSharedPreferences(Setting.this);
                                                SharedPreferences.Editor editor = sharedPref1.edit();
                                                editor.putString(StringDecoder.decode(""), Scanner_BT_Device.getAddress());
                                                regsdk.setDefaultSubmit(true);
                                                editor.apply();
                                                regsdk.saveDeviceAddress(Scanner_BT_Device.getAddress());
                                            }else{
                                                Toast.makeText(Setting.this, StringDecoder.decode("") + item, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Toast.makeText(Setting.this, StringDecoder.decode("") + e.getMessage(), Toast.LENGTH_LONG).show();
                if (Debug.isDebuggerConnected()) {
                    e.printStackTrace();
                }
            }
        });
        // The list is filled once, at creation, so devices bonded later appear only when the
        // screen is recreated. If Bluetooth is off, a toast is shown and the list stays empty.
        try {
            BluetoothAdapter Bluetooth_ADAPTER = getBluetoothAdapter();
            if (Bluetooth_ADAPTER != null) {
                if (Bluetooth_ADAPTER.isEnabled()) {
                    String uuid = StringDecoder.decode("");
                    ParcelUuid serviceUuid = ParcelUuid.fromString(uuid);
                    for (BluetoothDevice Scanner_BT_Device : Bluetooth_ADAPTER.getBondedDevices()) {
                        if (Scanner_BT_Device != null && Scanner_BT_Device.getUuids() != null) {
                            ParcelUuid[] scanner_uuids = Scanner_BT_Device.getUuids();
                            for (ParcelUuid scanner_UUID : scanner_uuids) {
                                if (scanner_UUID.equals(serviceUuid)) {
                                    // A device is added once per matching UUID entry, so a device
                                    // listing the same UUID twice appears twice.
                                    names.add(Scanner_BT_Device.getName());
                                }
                            }
                        }
                    }
                    arrayAdapter.notifyDataSetChanged();
                    // regsdk.deviceListState is reset to 0 only after the list has been built from
                    // an enabled adapter.
                    regsdk.deviceListState = 0;
                }else{
                    Toast.makeText(Setting.this, StringDecoder.decode(""), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(Setting.this, StringDecoder.decode("") + e.getMessage(), Toast.LENGTH_LONG).show();
            if (Debug.isDebuggerConnected()) {
                e.printStackTrace();
            }
        }
        lstView.setVisibility(View.VISIBLE);
        lstView.invalidate();
        // Marks the settings screen as open in regsdk; this class never sets it back to false.
        regsdk.setSettingsOpen(true);
    }

    /**
     * Returns true for the first keystore entry whose lowercase alias contains one marker string
     * and whose issuer DN contains another. load(null, null) initialises the keystore without a
     * stream or password. Any keystore or certificate error results in false.
     */
    private boolean isCertificateInstalled() {
        try {
            KeyStore keyStore = KeyStore.getInstance(StringDecoder.decode("")); // Load the keystore
            if (keyStore != null) {
                keyStore.load(null, null);
                Enumeration<String> aliases = keyStore.aliases(); // Get the aliases of certificates in the keystore
                while (aliases.hasMoreElements()) {
                    String alias = aliases.nextElement(); // Get the next alias
                    if (alias.toLowerCase().contains(StringDecoder.decode(""))) {
                        X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias); // Get the X509 certificate associated with the alias
                        String issuer = cert.getIssuerDN().getName(); // Get the issuer's DN (Distinguished Name)
                        if (issuer.contains(StringDecoder.decode(""))) {
                            // A certificate with a matching alias and issuer is installed
                            return true;
                        }
                    }
                }
            }
        } catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException e) {
            // Handle exceptions
            if (Debug.isDebuggerConnected()) {
                e.printStackTrace();
            }
        }
        return false; // No matching certificate was found in the keystore
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The user-manual item first tries to open a named activity when the device reports a
        // given system feature. If that check fails or starting the activity throws, it falls back
        // to opening a parsed URI with an intent action.
        if (item.getItemId() == R.id.User_manual) {
            try {
                PackageManager pm = getPackageManager();
                if (pm.hasSystemFeature(StringDecoder.decode(""))) {
                    CookieManager.getInstance();
                    Intent manualAppIntent = new Intent();
                    manualAppIntent.setAction(StringDecoder.decode(""));
                    manualAppIntent.addCategory(StringDecoder.decode(""));
                    manualAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    manualAppIntent.setClassName("", "");
                    startActivity(manualAppIntent);
                    return true;
                }
            }catch (Exception e){
            }
            Uri manualUri = Uri.parse(StringDecoder.decode(""));
            Intent manualIntent = new Intent(StringDecoder.decode(""), manualUri);
            startActivity(manualIntent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true consumes up navigation without finishing the activity.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the items at positions 0, 1, 3, 4 and 5 of menu_main, leaving index 2 and any item
        // past 5 visible. getItem throws if the menu has fewer than six items.
        MenuItem menuItem = menu.getItem(0);
        menuItem.setVisible(false);
        menuItem = menu.getItem(1);
        menuItem.setVisible(false);
        menuItem = menu.getItem(3);
        menuItem.setVisible(false);
        menuItem = menu.getItem(4);
        menuItem.setVisible(false);
        menuItem = menu.getItem(5);
        menuItem.setVisible(false);
        return true;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * If a certificate was read, opens the KeyChain install screen with its DER bytes and a name
     * extra, and shows a toast when that screen returns RESULT_OK. registerForActivityResult works
     * only before the activity reaches STARTED, as it does when called from onCreate. A later
     * registration throws, and the catch swallows the error.
     */
    public void installCertificate() {
        try {
            X509Certificate result = loadCertificate();
            if (result != null) {

                String extraValue = StringDecoder.decode("");
                Intent installIntent = KeyChain.createInstallIntent();
                installIntent.putExtra(StringDecoder.decode(""), result.getEncoded());
                installIntent.putExtra(StringDecoder.decode(""), extraValue);
                ActivityResultLauncher<Intent> launcher = registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        activityResult -> {
                            if (activityResult.getResultCode() == RESULT_OK) {
                                // Handle successful certificate installation
                                Toast.makeText(Setting.this, StringDecoder.decode(""), Toast.LENGTH_LONG).show();
                            }
                        });
                launcher.launch(installIntent);
                sendBroadcast(installIntent);
            }
        } catch (Exception e) {
            if (Debug.isDebuggerConnected()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses one certificate from a bundled asset with a CertificateFactory. A missing asset
     * returns null, while a parse error propagates to the catch in installCertificate.
     */
    private X509Certificate loadCertificate() throws Exception {
        try {
            AssetManager assets = getResources().getAssets();
            CertificateFactory cf = CertificateFactory.getInstance(StringDecoder.decode(""));
            InputStream certInput = new BufferedInputStream(assets.open(StringDecoder.decode("")));
            X509Certificate result = (X509Certificate) cf.generateCertificate(certInput);
            result.getSerialNumber();
            return result;
        } catch (IOException e) {
            if (Debug.isDebuggerConnected()) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * From API 31 the adapter comes from the system BluetoothManager service; earlier releases use
     * the default adapter. The result can be null on devices without Bluetooth, so callers check
     * for that.
     */
    private BluetoothAdapter getBluetoothAdapter() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ((BluetoothManager) getSystemService(StringDecoder.decode(""))).getAdapter();
        } else {
            return BluetoothAdapter.getDefaultAdapter();
        }
    }

    /**
     * Calls a no-argument boolean method on the device by reflection. If it returns true, nothing
     * else happens and the method returns true. Otherwise it closes any shared socket, creates an
     * RFCOMM socket on a fixed UUID and starts ConnectThread, returning true as soon as the thread
     * starts, not once it connects. A null device, a null reflected result or any exception
     * returns false.
     */
    @SuppressLint("MissingPermission")
    public boolean connectDevice(BluetoothDevice device) {

        if (device == null)
            return false;
        boolean deviceStateValue = false;
        try {
            // Query the device state through reflection
            Method deviceStateMethod = device.getClass().getMethod(StringDecoder.decode(""), null);
            Object deviceStateObject = deviceStateMethod.invoke(device, null);
            if (deviceStateObject == null) {
                return false;
            }
            deviceStateValue = (boolean) deviceStateObject;
            if (!deviceStateValue) {
                int hasBTPermission1 = ActivityCompat.checkSelfPermission(Setting.this, StringDecoder.decode(""));
                int hasBTPermission2 = ActivityCompat.checkSelfPermission(Setting.this, StringDecoder.decode(""));
                // The previous socket is closed before permission is checked. If neither
                // permission is granted, the closed socket stays in regsdk.bluetoothSocket, no new
                // one is created, and the method still returns true.
                if (regsdk.bluetoothSocket != null) {
                    try {
                        regsdk.bluetoothSocket.close();
                    } catch (Exception ignored) {
                    }
                }

                if ((hasBTPermission1 == PackageManager.PERMISSION_GRANTED)
                        || (hasBTPermission2 == PackageManager.PERMISSION_GRANTED)) {
                    regsdk.bluetoothSocket = device.createRfcommSocketToServiceRecord(UUID.fromString(StringDecoder.decode("")));
                    new ConnectThread(this).start();
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
