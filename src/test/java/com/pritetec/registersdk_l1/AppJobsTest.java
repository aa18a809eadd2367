/*
 * Robolectric tests that drive the app's jobs through its real entry points: launcher and USB
 * intents through AppHost, service handler messages, push messages, back presses, and the
 * subscription and settings screens. Messages meant for the screen are copied into the shared
 * reported list by the screen handler, and awaitReport polls that list while idling the main
 * looper between looks. The app keeps its state in static fields (service handlers, scanner
 * status, regsdk flags), so the @After method resets it after every test; without that reset,
 * state left by one test would reach the next.
 */
package com.pritetec.registersdk_l1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pritetec.standin.StandInScanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/** The app's jobs, run in Robolectric through the app's own start and message paths. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /** What the service and tasks report to the screen, recorded instead of delivered. */
    static final List<Message> reported = new ArrayList<>();
    /**
     * sendMessage and its delayed forms all end in sendMessageAtTime, so each such message is
     * copied into reported instead of being queued. Keeping a copy means later changes to the
     * sender's Message do not alter the record.
     */
    static final Handler screen = new Handler(Looper.getMainLooper()) {
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            // Senders may run on threads other than the test thread, and awaitReport takes the
            // same lock while it reads.
            synchronized (reported) {
                reported.add(Message.obtain(msg));
            }
            // Returning true tells the sender the message was accepted, though nothing is
            // delivered.
            return true;
        }
    };

    /**
     * Frees the device, clears the service's static handlers and status, empties reported and puts
     * the regsdk flags back to fixed values.
     */
    @After
    public void stopService() {
        Scanner_Device_Service.releaseDevice();
        Scanner_Device_Service.resetState();
        // Both static handler fields go to null, so only a service created in the next test sets
        // them again; the disconnected-state test waits for exactly that.
        Scanner_Device_Service.serviceHandler = Scanner_Device_Service.mMyServiceHandler = null;
        reported.clear();
        AppFlags.serviceStarted = ServiceState.serviceRunning = false;
        regsdk.setUiHandler(null);
        regsdk.setPaused(false);
        regsdk.setBusy(false);
        regsdk.setDeviceOnly(true);
        regsdk.setUsbReady(false);
    }

    /**
     * Returns the first recorded message with the given what, or null once ms have passed. Because
     * the first match wins, older messages with the same what must be cleared beforehand, as the
     * disconnected-state test does.
     */
    private static Message awaitReport(int what, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            synchronized (reported) {
                for (Message m : reported) if (m.what == what) return m;
            }
            // Idling runs only work already due on the main looper; the 20 ms sleep lets the
            // background threads go on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void launcherStartsTheServiceAndShowsTheScreen() throws Exception {
        AppHost host = new AppHost();
        // Launching with 1500 ms of run time gives the service time to start and bind before the
        // checks.
        Activity activity = host.launch(host.launcherIntent(), 1500);
        assertTrue(activity instanceof MainActivity);
        assertTrue(ServiceState.serviceRunning);
        assertTrue(AppFlags.serviceStarted);
        assertNotNull(Scanner_Device_Service.serviceHandler);
        String message = ((TextView) activity.findViewById(R.id.textMessage)).getText().toString();
        // Either of the two texts passes; this test does not fix which one shows.
        assertTrue(message, message.equals(activity.getString(R.string.noOtg)) || message.equals(activity.getString(R.string.pl_connect)));
        // Rebuilding the menu and running the looper makes screen() read the current menu:
        // subscription shown, register hidden.
        activity.invalidateOptionsMenu();
        host.run(50);
        assertTrue(host.screen().contains("menu: " + activity.getString(R.string.menu_subscription)));
        assertFalse(host.screen().contains("menu: " + activity.getString(R.string.menu_register)));
    }

    @Test
    public void registeringTheAttachedScannerShowsItsSerialAndTheServerFailure() throws Exception {
        AppHost host = new AppHost();
        // The scanner is attached before launch so the service finds it when it starts.
        StandInScanner.attach(host.app);
        Activity activity = host.launch(host.launcherIntent(), 1500);
        assertEquals(StandInScanner.SERIAL, ((TextView) activity.findViewById(R.id.textSrno)).getText().toString());
        assertTrue(host.screen().contains("AppCompatTextView: " + activity.getString(R.string.devnotreg)));
        assertTrue(activity.findViewById(R.id.button2).isShown());
        assertFalse(activity.findViewById(R.id.button).isShown());
        activity.findViewById(R.id.button2).performClick();
        // Registration runs on the app's threads for up to 1500 ms; with no server answering, the
        // message shows the connection error and the scanner stays unenrolled.
        host.run(1500);
        assertEquals("Can not connect to server.", ((TextView) activity.findViewById(R.id.textMessage)).getText().toString());
        assertFalse(Scanner_Device_Service.scannerStatus.isEnrolled());
    }

    @Test
    public void callingAppGetsTheDeviceInfo() throws Exception {
        AppHost host = new AppHost();
        StandInScanner.attach(host.app);
        // The launcher intent with a different action resolves to whichever activity the manifest
        // maps that action to. That activity finishes at once with RESULT_OK and the serial in its
        // result extra.
        Intent request = host.launcherIntent().setAction("com.example.DEVICE_INFO");
        Activity activity = host.launch(request, 1500);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("").contains(StandInScanner.SERIAL));
        assertFalse(activity.findViewById(R.id.button2).isShown());
    }

    @Test
    public void attachingTheScannerStartsTheServiceThatOpensIt() throws Exception {
        AppHost host = new AppHost();
        UsbDevice device = StandInScanner.attach(host.app);
        // Limiting the attach intent to this package makes resolveActivity pick the app's own USB
        // activity.
        Activity activity = host.launch(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setPackage(host.app.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, device), 1500);
        assertTrue(activity instanceof USBActivity);
        assertTrue(activity.isFinishing());
        assertTrue(ServiceState.serviceRunning);
        // The service started from USBActivity has opened the StandInScanner device, so its status
        // is connected and regsdk holds the serial it read.
        assertTrue(Scanner_Device_Service.scannerStatus.isConnected());
        assertEquals(StandInScanner.SERIAL, regsdk.getSerialNumber());
    }

    @Test
    public void aFirstLaunchStartsTheServiceOnceThePermissionIsGranted() throws Exception {
        AppHost host = new AppHost();
        // With the permission denied, setup asks for it instead of starting the service.
        shadowOf(host.app).denyPermissions("");
        USBActivity activity = Robolectric.buildActivity(USBActivity.class).setup().get();
        assertEquals(null, shadowOf(host.app).getNextStartedService());
        // Delivers a granted answer for request code 1, as the system would after the user
        // accepts; only then is a service start queued.
        activity.onRequestPermissionsResult(1, new String[]{""}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertNotNull(shadowOf(host.app).getNextStartedService());
    }

    @Test
    public void aBinaryAnswerThatComesInPiecesIsReadWhole() throws Exception {
        AppHost host = new AppHost();
        UsbDevice device = StandInScanner.attach(host.app);
        // Opens the device directly, without the service, and marks USB ready so transceive will
        // use the port.
        Scanner_Device_Service.openScannerDevice((UsbManager) host.app.getSystemService(Context.USB_SERVICE), device, host.app);
        regsdk.setUsbReady(true);
        // An answer of 389 bytes (length 0x0180) that comes as 2, 200 and 187 bytes
        byte[] answer = new byte[389];
        // answer[1] and answer[2] hold the length 0x0180 = 384; the four leading bytes, those 384
        // and the closing 0x03 make 389 bytes in all.
        answer[0] = 0x01;
        answer[1] = 0x01;
        answer[2] = (byte) 0x80;
        answer[3] = 0x22;
        answer[388] = 0x03;
        LinkedBlockingQueue<byte[]> pieces = new LinkedBlockingQueue<>();
        // Both static port fields point at one anonymous ScannerPort, so whichever field
        // transceive uses gets the scripted answer.
        Scanner_Device_Service.btStream = Scanner_Device_Service.usbPort = new ScannerPort(null, null, null) {
            @Override
            int read(byte[] buffer, int timeoutMs) {
                try {
                    // Each read returns one queued piece, or 0 after timeoutMs, so transceive has
                    // to keep reading until the whole frame has arrived.
                    byte[] piece = pieces.poll(timeoutMs, TimeUnit.MILLISECONDS);
                    if (piece == null) return 0;
                    // The buffer must hold at least 200 bytes, the size of the largest piece.
                    System.arraycopy(piece, 0, buffer, 0, piece.length);
                    return piece.length;
                } catch (InterruptedException e) {
                    return 0;
                }
            }

            @Override
            void write(byte[] data, int timeoutMs) {
                // Writing the request queues the answer in three pieces: 2 bytes (0 to 2), 200
                // bytes (2 to 202) and 187 bytes (202 to 389), so even the header is split.
                for (int[] range : new int[][]{{0, 2}, {2, 202}, {202, 389}}) pieces.add(Arrays.copyOfRange(answer, range[0], range[1]));
            }
        };
        // The request 01 00 01 22 00 03 expects command 0x22 back within 4000 ms.
        byte[] data = Scanner_Device_Service.transceive(new byte[]{0x01, 0x00, 0x01, 0x22, 0x00, 0x03}, (byte) 0x22, 4000);
        assertNotNull(data);
        // The call returns 383 bytes, six fewer than the 389 received.
        assertEquals(383, data.length);
    }

    @Test
    public void requestsWithoutAScannerAnswerTheDisconnectedState() throws Exception {
        AppHost host = new AppHost();
        // mMyServiceHandler is set asynchronously after create, so the loop waits for it.
        host.service.create();
        while (Scanner_Device_Service.mMyServiceHandler == null) Thread.sleep(10);
        regsdk.setUiHandler(screen);
        // Codes 1, 2 and 5, each sent with two empty arguments, must each answer with a code-0
        // report whose DeviceStatus is disconnected.
        for (int what : new int[]{1, 2, 5}) {
            // Clearing the list each round makes awaitReport find this round's answer and not the
            // previous one.
            reported.clear();
            Scanner_Device_Service.mMyServiceHandler.sendMessage(Message.obtain(null, what, new String[]{"", ""}));
            Message answer = awaitReport(0, 2000);
            assertNotNull("code " + what, answer);
            assertFalse(((DeviceStatus) answer.obj).isConnected());
        }
        // Busy is set first so the test can check that code 6 clears it when it reports the
        // connect prompt under code 9.
        regsdk.setBusy(true);
        Scanner_Device_Service.mMyServiceHandler.sendMessage(Message.obtain(null, 6));
        Message calibration = awaitReport(9, 2000);
        assertEquals(host.app.getString(R.string.pl_connect), calibration.obj);
        assertFalse(regsdk.isBusy());
    }

    @Test
    public void firmwareUpdateWithoutTheServerReportsIt() throws Exception {
        regsdk.setUiHandler(screen);
        regsdk.setBusy(true);
        // The task's work() must leave the device lock free, even though busy is set while it
        // runs.
        new ScannerUpdateTask(RuntimeEnvironment.getApplication()).work();
        // The cast requires deviceLock to be a ReentrantLock; isLocked is true if any thread holds
        // it.
        assertFalse(((ReentrantLock) Scanner_Device_Service.deviceLock).isLocked());
        regsdk.setBusy(false);
        // A service that is built but never created serves as the context. The 20000 ms wait
        // allows the server attempts to time out before code 12 is reported.
        new FirmwareUpdateTask(Robolectric.buildService(Scanner_Device_Service.class).get(), new String[]{""}).execute();
        Message answer = awaitReport(12, 20000);
        assertNotNull(answer);
        assertFalse(Scanner_Device_Service.serverReachable);
    }

    @Test
    public void pushMessagesAskForTheFirmwareUpdateAndTokensAreSaved() throws Exception {
        MyFcmListenerService push = Robolectric.buildService(MyFcmListenerService.class).create().get();
        regsdk.setUiHandler(screen);
        android.os.Bundle data = new android.os.Bundle();
        data.putString("body", "UPDATE_FW now");
        // A body containing UPDATE_FW must report code 555 and store UpdateFW = 1 in the default
        // preferences.
        push.onMessageReceived(new com.google.firebase.messaging.RemoteMessage(data));
        assertNotNull(awaitReport(555, 500));
        assertEquals(1, androidx.preference.PreferenceManager.getDefaultSharedPreferences(push).getInt("UpdateFW", 0));
        push.onNewToken("t0k3n");
        // The new token is saved under GCM_ID with FCMID in front.
        assertEquals("FCMIDt0k3n", androidx.preference.PreferenceManager.getDefaultSharedPreferences(push).getString("GCM_ID", ""));
    }

    @Test
    public void backPressFinishesOnlyWhenNothingRuns() throws Exception {
        AppHost host = new AppHost();
        Activity activity = host.launch(host.launcherIntent(), 300);
        // While regsdk reports running, the back press leaves the activity open; once running is
        // cleared, the same press finishes it.
        regsdk.setRunning(true);
        ((MainActivity) activity).getOnBackPressedDispatcher().onBackPressed();
        assertFalse(activity.isFinishing());
        regsdk.setRunning(false);
        ((MainActivity) activity).getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void subscriptionPaymentAnswersUnpaid() throws Exception {
        Subscription subscription = Robolectric.buildActivity(Subscription.class,
                new Intent().putExtra("", StandInScanner.SERIAL)).setup().get();
        // The serial passed in under the extra the screen reads appears in its device field.
        assertEquals(StandInScanner.SERIAL, ((TextView) subscription.findViewById(R.id.devcie_txt)).getText().toString());
        ((TextView) subscription.findViewById(R.id.cust_namb)).setText("Asha Rao");
        ((TextView) subscription.findViewById(R.id.phone_txt)).setText("98765");
        // Submitting with the five-digit phone number flags the phone field, leaves the name
        // without an error and opens no dialog.
        subscription.findViewById(R.id.button_Submit).performClick();
        assertNotNull(((TextView) subscription.findViewById(R.id.phone_txt)).getError());
        assertEquals(null, ((TextView) subscription.findViewById(R.id.cust_namb)).getError());
        assertEquals(null, ShadowDialog.getLatestDialog());
        // In the Checkout stub the payment answers unpaid through onPaymentError; idling the
        // looper runs that callback, which shows a dialog.
        Subscription.openCheckout("a@b.in", "9000000000", "100", "Name", subscription);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A task's pre-step (the progress bar) has run when its work starts
        boolean[] preStep = new boolean[2];
        CountDownLatch worked = new CountDownLatch(1);
        new BackgroundTask(subscription) {
            @Override
            protected void onPreExecute() {
                preStep[0] = true;
            }

            @Override
            protected void doInBackground() {
                // Copies the pre-step flag so the test thread can check that onPreExecute ran
                // before doInBackground started.
                preStep[1] = preStep[0];
                worked.countDown();
            }

            @Override
            protected void onPostExecute() {
            }
        }.execute();
        // Besides bounding the wait, the latch makes the write to preStep visible to the test
        // thread before it reads the flag.
        assertTrue(worked.await(2, TimeUnit.SECONDS));
        assertTrue(preStep[1]);
    }

    @Test
    public void settingsSaveTheirCheckboxes() {
        ActivityController<Setting> controller = Robolectric.buildActivity(Setting.class).setup();
        CheckBox usb = controller.get().findViewById(R.id.usbSetting);
        CheckBox submit = controller.get().findViewById(R.id.defaultSubmit);
        // Toggling each box must write through to regsdk at once, with no save step.
        usb.setChecked(!usb.isChecked());
        assertEquals(usb.isChecked(), regsdk.isUsbSetting());
        submit.setChecked(!submit.isChecked());
        assertEquals(submit.isChecked(), regsdk.isDefaultSubmit());
    }

    @Test
    public void smallNotificationScreenOpens() {
        Activity activity = Robolectric.buildActivity(notification_small.class).setup().get();
        assertFalse(activity.isFinishing());
        assertNotNull(activity.findViewById(android.R.id.content));
    }
}
