/*
 * Runs as a sticky foreground service that listens for USB attach, detach and permission
 * broadcasts, finds a supported scanner, opens the bulk endpoints of its first interface and
 * answers requests from the screens through regsdk.sendMessage. Its state lives in static fields
 * that it shares with the tasks and threads it starts. sendCommand and transceive clear
 * frameComplete and the answer buffers, write a command and then poll frameComplete under
 * deviceLock until it is set or time runs out. runService waits until mMyServiceHandler is
 * non-null before it publishes serviceHandler and begins searching.
 */
package com.pritetec.registersdk_l1;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The scanner service: finds the scanner on USB, talks to it and runs the tasks that the screens ask for. */
public class Scanner_Device_Service extends Service {
    /**
     * Action of the permission broadcast; requestUsbPermission sends it only to this package, and
     * onCreate registers a receiver for it.
     */
    static final String ACTION_USB_PERMISSION = "com.pritetec.registersdk_l1.USB_PERMISSION";
    /**
     * Prefix of the preference key; the device serial is appended to it, so each scanner keeps its
     * own saved keys.
     */
    private static final String KEYS_PREFERENCE = "scanner_keys";

    /**
     * runService copies mMyServiceHandler into serviceHandler once it is non-null; ScanTask waits
     * for serviceHandler, and onDestroy clears both.
     */
    static Handler serviceHandler, mMyServiceHandler;
    static Scanner_Device_Service instance;
    static UsbManager usbManager;
    static UsbDevice usbDevice, currentDevice;
    static UsbDeviceConnection connection;
    /**
     * A single DeviceStatus object: scannerStatus, scannerDevice and regState start as this same
     * instance, so a change made through deviceInfo shows through each of them until one is
     * reassigned.
     */
    static final DeviceStatus deviceInfo = new DeviceStatus();
    static DeviceStatus scannerStatus = deviceInfo, scannerDevice = deviceInfo;
    static DeviceStatus regState = deviceInfo;
    private static InputReaderThread reader;
    /**
     * Once a device is open, both names point to the same port, and closeDevice clears both.
     */
    static ScannerPort btStream, usbPort;
    static InputStream usbStream;
    static OutputStream outStream, deviceOutput;
    static Object activeConnection, profile, activeDevice;
    /**
     * Its monitor serializes sendCommand and transceive, so only one command at a time waits for
     * an answer.
     */
    static final Lock deviceLock = new ReentrantLock();
    static int counter, pendingCount, requestCount, connectionMode, captureCount, scoreThreshold, scoreOffset, waitTicks;
    static int captureMode, lowQualityCount, requiredCaptures, qualityLevel, failureCount;
    static long lastFailureTime;
    static boolean deviceOpened, stopRequested, binaryMode, frameComplete, allowShort, flagReceived, timeValid;
    static boolean soapCallSucceeded, syncEnabled = true, deviceBusy, serverConnected, skipCertificateFetch;
    static boolean updateCheckEnabled = true, requestRunning, dailyRequestDone, serverReachable = true, deviceInitialized;
    static boolean resetFlag, qualityCheck, awaitingResponse, responseReceived, scanPending, extraDataIsPlain, registrationRunning;
    static String result = "", pending = "", lastData = "", deviceId = "", certResponse = "", signatureText = "", keyText = "";
    static String key2Text = "", deviceModel = "", deviceSerial = "", deviceVendor = "", updateChecksum = "", deviceMode = "";
    static String deviceResponse = "", extraData = "", defaultKeyId = "", alternateKeyId = "", customKeyId = "", deviceData = "";
    static Date lastReadTime = new Date(), lastTimeCheck = new Date(0);
    static byte[] binaryBuffer, deviceSecret, signatureBytes, keyBytes, key2Bytes, deviceCertificate, updateCertificate;
    static byte[] keyData = new byte[0], sessionData, defaultKeyData, alternateKeyData, customKeyData;
    static StringBuilder qualityLog = new StringBuilder();
    Context appContext;
    private UsbReceiver usbReceiver;
    private Timer checkTimer;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // Marks the service as running; the loop in runService lasts only while this flag stays
        // true.
        ServiceState.serviceRunning = true;
        usbReceiver = new UsbReceiver(this);
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        // Android 13 and later require an export flag; a receiver that is not exported still gets
        // the system USB broadcasts and this app's own permission broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(usbReceiver, filter);
        new LooperThread(this).start();
        new ServiceWorkerThread(this).start();
        checkTimer = new Timer();
        // The periodic check first runs after one minute and then every minute, with a handler on
        // the main looper.
        checkTimer.schedule(new PeriodicCheckTask(this, new Handler(getMainLooper())), 60000, 60000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8, so earlier versions skip creating one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(getString(R.string.default_notification_channel_id), getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.mipmap.mini_logo).setContentTitle(getString(R.string.app_name)).build();
        // Running in the foreground under notification id 1 keeps the service alive in the
        // background, and START_STICKY asks the system to recreate it after it is killed.
        startForeground(1, notification);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets a new binder around this service; BindingConnection counts a binder
        // whose service is non-null as started.
        return new ServiceBinder(this);
    }

    @Override
    public void onDestroy() {
        // Clears serviceRunning first so the loop in runService ends, and sets stopRequested
        // before the device is closed.
        ServiceState.serviceRunning = false;
        stopRequested = true;
        checkTimer.cancel();
        unregisterReceiver(usbReceiver);
        closeDevice();
        // With the handlers cleared, ScanTask keeps waiting instead of posting to a service that
        // is gone.
        serviceHandler = mMyServiceHandler = null;
        super.onDestroy();
    }

    /** The service's worker: waits for the message loop, looks for the scanner, then hands its answers to a capture. */
    void runService() {
        // Polls every 10 ms until mMyServiceHandler is set; the sync task, the USB scan and the
        // search start only after serviceHandler is published.
        try {
            while (mMyServiceHandler == null) Thread.sleep(10);
            serviceHandler = mMyServiceHandler;
            new TimeSyncTask(this).start();
            new UsbScanThread(this).start();
            findScanner();
            // Every 2 ms, if a response is awaited and a frame is complete, copies result into
            // deviceResponse and clears frameComplete so the same frame is not taken twice.
            while (ServiceState.serviceRunning) {
                if (awaitingResponse && frameComplete) {
                    deviceResponse = result;
                    frameComplete = false;
                    responseReceived = true;
                }
                Thread.sleep(2);
            }
        } catch (InterruptedException ignored) {
        }
    }

    /** Looks for a supported scanner on USB, asks for permission, then lets RegistrationTask open and report it. */
    synchronized void findScanner() {
        UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : manager.getDeviceList().values()) {
            int vid = device.getVendorId(), pid = device.getProductId();
            // A device is kept if selectProfile returns true or KnownDevices accepts its ids; any
            // other device is skipped.
            if (!regsdk.selectProfile(vid, pid) && !com.hardware.usb.KnownDevices.isKnown(vid, pid)) continue;
            // Passes false for a device that is accepted only by KnownDevices.
            regsdk.setUsbReady(regsdk.hasProfile(vid, pid));
            if (!manager.hasPermission(device)) {
                // Code 9 carries status text, the same code that setStatus uses.
                regsdk.sendMessage(Message.obtain(null, 9, getString(R.string.wait)));
                requestUsbPermission(manager, device);
                // Waits up to about 10 seconds for the user's answer
                for (int i = 0; i < 500 && !manager.hasPermission(device); i++) SystemClock.sleep(20);
                // If permission is still missing after the wait, the whole search stops without
                // trying the next device, and the code 0 message below is still sent.
                if (!manager.hasPermission(device)) break;
            }
            usbManager = manager;
            currentDevice = device;
            // buildRegState opens currentDevice if the status is not yet enabled, so the device is
            // open before RegistrationTask starts.
            buildRegState(null, null, appContext);
            new RegistrationTask(appContext).start();
            // Only the first accepted device is used.
            return;
        }
        // Reached when no device qualifies or permission was refused; code 0 carries the current
        // status.
        regsdk.sendMessage(Message.obtain(null, 0, scannerStatus));
    }

    /** Acts on what the screens and tasks ask for, and answers through regsdk.sendMessage. */
    void handleServiceMessage(Message msg) {
        // Several codes share a case, and any code not listed is ignored.
        switch (msg.what) {
            case 1:
                // Runs on a new thread because findScanner can wait about ten seconds for
                // permission.
                new Thread(() -> {
                    // Searches only when not connected; the details go out as code 3 only if the
                    // scanner is connected afterwards, otherwise no answer is sent.
                    if (!scannerStatus.isConnected()) findScanner();
                    if (scannerStatus.isConnected()) {
                        android.os.Bundle info = new android.os.Bundle();
                        info.putString(unnamed.StringDecryptor.decrypt(""), getDeviceDetails());
                        regsdk.sendMessage(Message.obtain(null, 3, info));
                    }
                }).start();
                break;
            case 99: case 20: case 21: case 4:
                // An enabled scanner is reported at once as code 1; otherwise a USB scan thread
                // and a new search start, and any answer comes from them.
                if (scannerStatus.isEnabled()) {
                    regsdk.sendMessage(Message.obtain(null, 1, scannerStatus));
                } else {
                    new UsbScanThread(this).start();
                    new Thread(this::findScanner).start();
                }
                break;
            case 2: case 12:
                if (!scannerStatus.isConnected()) {
                    regsdk.sendMessage(Message.obtain(null, 0, scannerStatus));
                    break;
                }
                // The arguments may be a String array or any other object, which becomes a
                // one-element array through String.valueOf, so a null obj becomes the text "null".
                String[] args = msg.obj instanceof String[] ? (String[]) msg.obj : new String[]{String.valueOf(msg.obj)};
                String[] captureArgs = new String[7];
                // Pads or cuts the list to exactly seven strings and turns null or missing entries
                // into empty strings; for example, two arguments give seven entries with the last
                // five empty.
                for (int i = 0; i < captureArgs.length; i++) captureArgs[i] = i < args.length && args[i] != null ? args[i] : "";
                new RegisterScanTask(appContext, captureArgs).start();
                break;
            case 3: case 5:
                if (!scannerStatus.isConnected()) {
                    regsdk.sendMessage(Message.obtain(null, 0, scannerStatus));
                    break;
                }
                // The first argument joins model, serial and decimal vendor id with no separator;
                // for example, model X, serial 12 and vendor 1234 give X121234.
                new CertificateKeyFetcher(appContext, new String[]{deviceModel + deviceSerial + deviceVendor, deviceSerial}, true).start();
                break;
            case 6:
                new Thread(() -> {
                    // Sends the command only when connected and waits up to 20 seconds; with no
                    // answer, the connect prompt text is shown instead.
                    String answer = scannerStatus.isConnected() ? sendCommand(unnamed.StringDecryptor.decrypt(""), false, 20000) : null;
                    // Busy is cleared whether or not an answer came.
                    regsdk.setBusy(false);
                    regsdk.sendMessage(Message.obtain(null, 9, answer != null ? answer : getString(R.string.pl_connect)));
                }).start();
                break;
            case 8: case 10:
                waitTicks = 10000;
                regsdk.setCapturing(false);
                regsdk.sendMessage(Message.obtain(null, 29, ""));
                break;
            case 22: case 25: case 555:
                // Each of these codes starts a fresh update task that gets only the context.
                new ScannerUpdateTask(appContext).start();
                break;
            default:
                break;
        }
    }

    boolean isSyncAllowed() {
        // Sync needs both the syncEnabled flag, which starts true, and a connected active network.
        return syncEnabled && isNetworkAvailable();
    }

    boolean isNetworkAvailable() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // unavailable.
        return network != null && network.isConnected();
    }

    static UsbDevice getDevice(Intent intent) {
        return intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
    }

    static void requestUsbPermission(UsbManager manager, UsbDevice device) {
        // The explicit package limits the broadcast to this app; this needs instance, which
        // onCreate sets.
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(instance.getPackageName());
        manager.requestPermission(device, PendingIntent.getBroadcast(instance, 0, intent, PendingIntent.FLAG_IMMUTABLE));
    }

    /** Opens the scanner that a profile names, then lets the registration task report it. */
    static void startScanner(Context context) {
        // Uses the first device that has a profile; RegistrationTask starts only if that device
        // opened as enabled, and the search ends after it either way.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (regsdk.hasProfile(device.getVendorId(), device.getProductId())) {
                usbDevice = currentDevice = device;
                if (openScannerDevice(usbManager, device, context).isEnabled()) new RegistrationTask(context).start();
                return;
            }
        }
    }

    /** Opens the scanner's bulk pipe, reads its serial number and starts the one thread that reads the pipe. */
    static synchronized DeviceStatus openScannerDevice(UsbManager manager, UsbDevice device, Context context) {
        // Sets stopRequested and waits up to six seconds for the previous reader, so it can end
        // before its connection is closed.
        stopRequested = true;
        try {
            if (reader != null) reader.join(6000);
        } catch (InterruptedException ignored) {
        }
        // Closes the old connection, clears the frame state and resets the shared status before
        // opening; a failed open therefore leaves a reset status carrying error code 99.
        closeDevice();
        resetConnection();
        deviceInfo.reset();
        regsdk.selectProfile(device.getVendorId(), device.getProductId());
        UsbDeviceConnection opened = manager.openDevice(device);
        if (opened == null || device.getInterfaceCount() == 0) {
            deviceInfo.setErrorCode(99);
            return deviceInfo;
        }
        UsbInterface usbInterface = device.getInterface(0);
        UsbEndpoint in = null, out = null;
        // Only bulk endpoints of interface 0 are taken; if there are several in one direction, the
        // last one found wins.
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) in = endpoint;
            else out = endpoint;
        }
        // Without both directions, or if the interface cannot be claimed with force, the new
        // connection is closed again.
        if (in == null || out == null || !opened.claimInterface(usbInterface, true)) {
            opened.close();
            deviceInfo.setErrorCode(99);
            return deviceInfo;
        }
        connection = opened;
        btStream = usbPort = new ScannerPort(opened, in, out);
        deviceOpened = true;
        // A null USB serial becomes empty, and the saved-key lookup then uses the bare prefix.
        deviceSerial = device.getSerialNumber() == null ? "" : device.getSerialNumber();
        deviceModel = regsdk.getSelectedModel();
        deviceVendor = String.valueOf(device.getVendorId());
        regsdk.setSerialNumber(deviceSerial);
        deviceInfo.setSerialNo(deviceSerial);
        deviceInfo.setEnabled(true);
        deviceInfo.setConnected(true);
        deviceInfo.setInitialized(true);
        // Enrolled means saveKeys has stored keys for this serial; ready simply follows enrolled.
        deviceInfo.setEnrolled(!PreferenceManager.getDefaultSharedPreferences(context).getString(KEYS_PREFERENCE + deviceSerial, "").isEmpty());
        deviceInfo.setReady(deviceInfo.isEnrolled());
        // The reader starts last, after the port and status are set.
        reader = new InputReaderThread();
        reader.start();
        return deviceInfo;
    }

    /**
     * Opens currentDevice if the status is not enabled and then calls stop on any enabled status,
     * so a device opened here has stop called on it too; the serial is recorded as device info.
     */
    static synchronized DeviceStatus buildRegState(Object profile, Object connection, Context context) {
        if (!deviceInfo.isEnabled() && currentDevice != null) {
            openScannerDevice((UsbManager) context.getSystemService(Context.USB_SERVICE), currentDevice, context);
        }
        if (deviceInfo.isEnabled()) deviceInfo.stop();
        deviceInfo.setDeviceInfo(deviceSerial);
        return deviceInfo;
    }

    static boolean useDefaultProfile() {
        // True while no profile object is set.
        return profile == null;
    }

    /** Sends a text command to the scanner and waits for its answer, or null when none comes in time. */
    static String sendCommand(String command, boolean binary, int timeoutMs) {
        // Holds deviceLock for the whole exchange, so another command waits until this one returns
        // or times out.
        synchronized (deviceLock) {
            try {
                // Clears the previous frame state before writing, so an older answer is not taken
                // for this one.
                frameComplete = false;
                binaryBuffer = null;
                pending = "";
                binaryMode = binary;
                // getBytes uses the platform's default charset.
                byte[] data = command.getBytes();
                // Prefers the USB port; with neither a port nor an output stream, it returns null
                // without waiting.
                if (usbPort != null) usbPort.write(data, timeoutMs);
                else if (outStream != null) outStream.write(data);
                else return null;
                // Polls every 5 ms until frameComplete is set or the deadline passes; a timeout of
                // 20000 waits at most about 20 seconds.
                long end = System.currentTimeMillis() + timeoutMs;
                while (!frameComplete && System.currentTimeMillis() < end) Thread.sleep(5);
                if (!frameComplete) return null;
                frameComplete = false;
                return result;
            } catch (Exception e) {
                // Any failure, including an interrupted sleep, is logged and gives null.
                logError("sendCommand", e);
                return null;
            }
        }
    }

    /** Sends a binary frame and returns the data of the scanner's answer frame to that command code, or null. */
    static byte[] transceive(byte[] frame, byte command, int timeoutMs) {
        // Returns null at once when no port is open; unlike sendCommand, it has no output-stream
        // fallback.
        if (usbPort == null) return null;
        synchronized (deviceLock) {
            frameComplete = false;
            binaryBuffer = null;
            usbPort.write(frame, timeoutMs);
            long end = System.currentTimeMillis() + timeoutMs;
            while (!frameComplete && System.currentTimeMillis() < end) SystemClock.sleep(5);
            byte[] answer = binaryBuffer;
            frameComplete = false;
            // The answer needs at least five bytes, and byte 3 must equal the command code;
            // anything else, a timeout included, gives null.
            if (answer == null || answer.length < 5 || answer[3] != command) return null;
            int length = frameLength(answer);
            // Copies from index 4 up to length plus 3, capped at the answer's size and never below
            // index 4; for example, a 10-byte answer whose length is 5 yields bytes 4 to 7, while
            // a length of 0 yields an empty array.
            return java.util.Arrays.copyOfRange(answer, 4, Math.max(4, Math.min(answer.length, length + 3)));
        }
    }

    /** The length a binary frame gives in its bytes 1 and 2: unsigned, big-endian. */
    static int frameLength(byte[] frame) {
        // For example, bytes 0x01 and 0x2C give 1*256+44 = 300; masking keeps bytes above 127
        // positive.
        return (frame[1] & 0xFF) * 256 + (frame[2] & 0xFF);
    }

    static boolean transceiveAck(byte[] frame, byte command, int timeoutMs) {
        // True for any matching answer, even one with no data bytes.
        return transceive(frame, command, timeoutMs) != null;
    }

    static String getDeviceDetails() {
        // Model, serial, vendor id and selected firmware, separated by commas; an empty field
        // still keeps its comma.
        return deviceModel + "," + deviceSerial + "," + deviceVendor + "," + regsdk.getSelectedFirmware();
    }

    static boolean prepareDevice() {
        // True if a port is already open; otherwise tries to open currentDevice, which needs
        // instance to be set.
        return usbPort != null || (currentDevice != null
                && openScannerDevice((UsbManager) instance.getSystemService(Context.USB_SERVICE), currentDevice, instance).isEnabled());
    }

    /** Opens the scanner with these ids; true when it could not be opened. */
    static boolean openUsbDevice(UsbManager manager, int vendorId, int productId) {
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (device.getVendorId() == vendorId && device.getProductId() == productId) {
                // Only the first device with both ids is tried.
                return !openScannerDevice(manager, device, instance).isEnabled();
            }
        }
        // No matching device also counts as not opened.
        return true;
    }

    static void closeStreams() {
        try {
            if (usbStream != null) usbStream.close();
            if (outStream != null) outStream.close();
        } catch (Exception e) {
            logError("closeStreams", e);
        }
        // Both streams are set to null even if closing throws.
        usbStream = null;
        outStream = null;
    }

    static void resetConnection() {
        // Clears the frame state and the active connection but leaves the USB connection open;
        // closeDevice closes that.
        activeConnection = null;
        frameComplete = false;
        binaryBuffer = null;
        pending = "";
    }

    static void closeDevice() {
        // Every step checks for null, so calling this again when nothing is open changes nothing.
        closeStreams();
        if (connection != null) connection.close();
        connection = null;
        btStream = usbPort = null;
        deviceOpened = false;
    }

    static void releaseDevice() {
        // Like onDestroy, sets stopRequested before closing; the flag stays set afterwards.
        stopRequested = true;
        closeDevice();
    }

    static void resetState() {
        deviceInfo.reset();
        // Also empties the three identity strings that getDeviceDetails reports.
        deviceSerial = deviceModel = deviceVendor = "";
    }

    static void onScannerUpdated() {
        // After an update, the old identity is dropped; a new USB scan and search start only if
        // the service instance exists.
        resetState();
        regsdk.setUpdating(false);
        if (instance != null) {
            new UsbScanThread(instance).start();
            new Thread(instance::findScanner).start();
        }
    }

    static void setStatus(String status) {
        regsdk.sendMessage(Message.obtain(null, 9, status));
    }

    static void writeLog(String text) {
        // Prints only while a debugger is attached; otherwise the text is dropped.
        if (Debug.isDebuggerConnected()) System.out.println(text);
    }

    static void logError(String event, Exception e) {
        if (Debug.isDebuggerConnected()) e.printStackTrace();
    }

    static void saveKeys(String keys, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // apply writes in the background, while the status is marked enrolled and ready right
        // away.
        editor.putString(KEYS_PREFERENCE + deviceSerial, keys).apply();
        deviceInfo.setEnrolled(true);
        deviceInfo.setReady(true);
    }

    static void loadDefaultConfig() {
        String[] keys = PreferenceManager.getDefaultSharedPreferences(instance).getString(KEYS_PREFERENCE + deviceSerial, "").split(",");
        // Needs at least two comma-separated fields, a key id then Base64 key data; for example,
        // "a,b" gives id a and the bytes decoded from b, and with fewer fields the previous
        // defaults stay.
        if (keys.length > 1) {
            defaultKeyId = keys[0];
            defaultKeyData = Base64.decode(keys[1], Base64.NO_WRAP);
        }
    }

    static Bitmap decodeBitmap(String data) {
        // Base64.decode throws IllegalArgumentException on bad input, and decodeByteArray returns
        // null when the bytes are not an image.
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    static String keyToText(byte[] key) {
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    static byte[] decodeKey(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    static byte[] decodeExtraData(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    /** A key as the scanner stores it: its magnitude without the sign byte, or null when empty. */
    static byte[] convertKey(byte[] key, boolean signed) {
        if (key == null || key.length == 0) return null;
        // BigInteger(1, key) reads the bytes as a positive number, so leading zero bytes are
        // dropped and toByteArray adds one zero byte when the top bit is set; for example, {0x00,
        // 0x80} stays {0x00, 0x80} when signed and becomes {0x80} when not.
        byte[] magnitude = new BigInteger(1, key).toByteArray();
        return signed || magnitude[0] != 0 ? magnitude : java.util.Arrays.copyOfRange(magnitude, 1, magnitude.length);
    }

    static byte[] convertSerial(byte[] serial) {
        // Same positive reading but keeps the sign byte; for example, {0x80} gives {0x00, 0x80}.
        return new BigInteger(1, serial).toByteArray();
    }

    static String processResponse(String response, String qualityInfo) {
        // An empty response gives null; otherwise the quality info is appended with no separator.
        return response.isEmpty() ? null : response + qualityInfo;
    }

    static String computeChecksum(byte[] data) {
        try {
            // SHA-256 of the data as Base64 with no line breaks; any failure gives an empty
            // string.
            return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(data), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    static String computeDigest(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // HMAC-SHA256 under the given key, returned as Base64; any failure, such as a null
            // key, gives an empty string.
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(data), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
