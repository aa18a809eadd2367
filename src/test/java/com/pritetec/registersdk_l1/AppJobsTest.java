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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The app's jobs, run in Robolectric through the app's own start and message paths. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /** What the service and tasks report to the screen, recorded instead of delivered. */
    static final List<Message> reported = new ArrayList<>();
    static final Handler screen = new Handler(Looper.getMainLooper()) {
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            synchronized (reported) {
                reported.add(Message.obtain(msg));
            }
            return true;
        }
    };

    @After
    public void stopService() {
        Scanner_Device_Service.releaseDevice();
        Scanner_Device_Service.resetState();
        Scanner_Device_Service.serviceHandler = Scanner_Device_Service.mMyServiceHandler = null;
        reported.clear();
        AppFlags.serviceStarted = ServiceState.serviceRunning = false;
        regsdk.setUiHandler(null);
        regsdk.setPaused(false);
        regsdk.setBusy(false);
        regsdk.setDeviceOnly(true);
    }

    private static Message awaitReport(int what, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            synchronized (reported) {
                for (Message m : reported) if (m.what == what) return m;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void launcherStartsTheServiceAndShowsTheScreen() throws Exception {
        AppHost host = new AppHost();
        Activity activity = host.launch(host.launcherIntent(), 1500);
        assertTrue(activity instanceof MainActivity);
        assertTrue(ServiceState.serviceRunning);
        assertTrue(AppFlags.serviceStarted);
        assertNotNull(Scanner_Device_Service.serviceHandler);
        String message = ((TextView) activity.findViewById(R.id.textMessage)).getText().toString();
        assertTrue(message, message.equals(activity.getString(R.string.noOtg)) || message.equals(activity.getString(R.string.pl_connect)));
        activity.invalidateOptionsMenu();
        host.run(50);
        assertTrue(host.screen().contains("menu: " + activity.getString(R.string.menu_subscription)));
        assertFalse(host.screen().contains("menu: " + activity.getString(R.string.menu_register)));
    }

    @Test
    public void registeringTheAttachedScannerShowsItsSerialAndTheServerFailure() throws Exception {
        AppHost host = new AppHost();
        StandInScanner.attach(host.app);
        Activity activity = host.launch(host.launcherIntent(), 1500);
        assertEquals(StandInScanner.SERIAL, ((TextView) activity.findViewById(R.id.textSrno)).getText().toString());
        assertTrue(host.screen().contains("AppCompatTextView: " + activity.getString(R.string.devnotreg)));
        assertTrue(activity.findViewById(R.id.button2).isShown());
        assertFalse(activity.findViewById(R.id.button).isShown());
        activity.findViewById(R.id.button2).performClick();
        host.run(1500);
        assertEquals("Can not connect to server.", ((TextView) activity.findViewById(R.id.textMessage)).getText().toString());
        assertFalse(Scanner_Device_Service.scannerStatus.isEnrolled());
    }

    @Test
    public void callingAppGetsTheDeviceInfo() throws Exception {
        AppHost host = new AppHost();
        StandInScanner.attach(host.app);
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
        Activity activity = host.launch(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setPackage(host.app.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, device), 1500);
        assertTrue(activity instanceof USBActivity);
        assertTrue(activity.isFinishing());
        assertTrue(ServiceState.serviceRunning);
        assertTrue(Scanner_Device_Service.scannerStatus.isConnected());
        assertEquals(StandInScanner.SERIAL, regsdk.getSerialNumber());
    }

    @Test
    public void requestsWithoutAScannerAnswerTheDisconnectedState() throws Exception {
        AppHost host = new AppHost();
        host.service.create();
        while (Scanner_Device_Service.mMyServiceHandler == null) Thread.sleep(10);
        regsdk.setUiHandler(screen);
        for (int what : new int[]{1, 2, 5}) {
            reported.clear();
            Scanner_Device_Service.mMyServiceHandler.sendMessage(Message.obtain(null, what, new String[]{"", ""}));
            Message answer = awaitReport(0, 2000);
            assertNotNull("code " + what, answer);
            assertFalse(((DeviceStatus) answer.obj).isConnected());
        }
        regsdk.setBusy(true);
        Scanner_Device_Service.mMyServiceHandler.sendMessage(Message.obtain(null, 6));
        Message calibration = awaitReport(9, 2000);
        assertEquals(host.app.getString(R.string.pl_connect), calibration.obj);
        assertFalse(regsdk.isBusy());
    }

    @Test
    public void firmwareUpdateWithoutTheServerReportsIt() throws Exception {
        regsdk.setUiHandler(screen);
        regsdk.setBusy(false);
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
        push.onMessageReceived(new com.google.firebase.messaging.RemoteMessage(data));
        assertNotNull(awaitReport(555, 500));
        assertEquals(1, androidx.preference.PreferenceManager.getDefaultSharedPreferences(push).getInt("UpdateFW", 0));
        push.onNewToken("t0k3n");
        assertEquals("FCMIDt0k3n", androidx.preference.PreferenceManager.getDefaultSharedPreferences(push).getString("GCM_ID", ""));
    }

    @Test
    public void backPressFinishesOnlyWhenNothingRuns() throws Exception {
        AppHost host = new AppHost();
        Activity activity = host.launch(host.launcherIntent(), 300);
        regsdk.setRunning(true);
        ((MainActivity) activity).getOnBackPressedDispatcher().onBackPressed();
        assertFalse(activity.isFinishing());
        regsdk.setRunning(false);
        ((MainActivity) activity).getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void subscriptionPaymentAnswersUnpaid() {
        Subscription subscription = Robolectric.buildActivity(Subscription.class,
                new Intent().putExtra("", StandInScanner.SERIAL)).setup().get();
        assertEquals(StandInScanner.SERIAL, ((TextView) subscription.findViewById(R.id.devcie_txt)).getText().toString());
        ((TextView) subscription.findViewById(R.id.cust_namb)).setText("Asha Rao");
        ((TextView) subscription.findViewById(R.id.phone_txt)).setText("98765");
        subscription.findViewById(R.id.button_Submit).performClick();
        assertNotNull(((TextView) subscription.findViewById(R.id.phone_txt)).getError());
        assertEquals(null, ((TextView) subscription.findViewById(R.id.cust_namb)).getError());
        assertEquals(null, ShadowDialog.getLatestDialog());
        Subscription.openCheckout("a@b.in", "9000000000", "100", "Name", subscription);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void settingsSaveTheirCheckboxes() {
        ActivityController<Setting> controller = Robolectric.buildActivity(Setting.class).setup();
        CheckBox usb = controller.get().findViewById(R.id.usbSetting);
        CheckBox submit = controller.get().findViewById(R.id.defaultSubmit);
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
