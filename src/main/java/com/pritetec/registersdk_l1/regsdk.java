/*
 * Holds process-wide scanner state as static fields behind static getters and setters, together
 * with the two scanner profiles that USB code matches vendor and product ids against. Creating the
 * application object sets the static instance, resets the connection flags and fills both
 * profiles. Profile lookups need that constructor to have run first, because the array slots start
 * null. selectProfile and selectProfileByName write the selected name, model and firmware as a
 * side effect, clearing them on a miss, while hasProfile only reads. UI messages pass through
 * sendMessage to the Handler that was last set.
 */
package com.pritetec.registersdk_l1;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import androidx.multidex.MultiDexApplication;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class regsdk extends MultiDexApplication {
	/**
	 * Lookups scan this array in index order and the first match wins.
	 */
	private static final StatusData[] profiles = new StatusData[2];
	public static int retryCount = 0;
	/**
	 * selectProfileByName accepts a name only when its upper-cased form is in this set.
	 */
	private static final Set<String> validProfileNames = new HashSet<>(Arrays.asList("", ""));
	/**
	 * "-" here and in selectedModel means no profile is selected.
	 */
	private static String selectedFirmware = "-";
	public static BluetoothSocket bluetoothSocket;
	private static String shortSerial = "";
	private static boolean disconnecting = false;
	public static boolean verbose = false;
	private static boolean autoConnectDisabled = false;
	private static boolean autoConnect = true;
	private static boolean waitingForPermission = false;
	public static boolean scanEnabled = true;
	private static boolean scanning;
	private static boolean paused = false;
	private static String profileKey = "";
	private static boolean started = false;
	private static boolean reconnecting = false;
	private static regsdk instance = null;
	private static boolean sdkEnabled;
	private static String matchedName = "";
	private static boolean usbReady = false;
    private static String serialNumber = "";
	private static boolean permissionRequested;
	private static boolean notifyOnConnect = true;
	/**
	 * Volatile so that a write from one thread is seen by others, such as UsbScanThread reading
	 * busy, without locking.
	 */
	private static volatile boolean deviceReady = false;
	private static volatile boolean busy = false;
	private static volatile boolean running = false;
	private static long timestamp = 0;
	/**
	 * Stays null until setUiHandler is called; sendMessage drops messages while it is null.
	 */
	private static Handler uiHandler = null;

	private static boolean sdkConnected;

	public static void setLastScanData(String scanData) {
		lastScanData = scanData;
	}

	public static void setSdkConnected(boolean isConnected) {
		sdkConnected = isConnected;
	}

	private static String lastScanData = "";

	private static String selectedModel = "-";

	/**
	 * Static fields keep their values for the life of the process, so each new application object
	 * reassigns them here. Both profiles share product 33344 and alternate 33328 and differ only
	 * in vendor id, so the vendor decides the match. For example, vendor 13561 with product 33328
	 * selects model SCNX200 with firmware "scnxast300".
	 */
	public regsdk() {
		instance = this;
		setRunning(false);
		setUiHandler(null);
		setPaused(false);
		setDisconnecting(false);
		setTimestamp(0);
		setStarted(false);
		setAutoConnectDisabled(false);
		setNotifyOnConnect(true);
		setAutoConnect(true);
		setWaitingForPermission(false);
		shortSerial = "";
		setProfileKey("");
		setDeviceReady(false);
		setReconnecting(false);
		setBusy(false);
		setLastScanData("");
		matchedName = "";
		profiles[0] = new StatusData();
		profiles[0].name = "";
		profiles[0].model = "SCNX100";
		profiles[0].vendorId = 3018;
		profiles[0].altProductId = 33328;
		profiles[0].productId = 33344;
		profiles[0].firmware = "";
		profiles[1] = new StatusData();
		profiles[1].name = "";
		profiles[1].model = "SCNX200";
		profiles[1].vendorId = 13561;
		profiles[1].altProductId = 33328;
		profiles[1].productId = 33344;
		profiles[1].firmware = "scnxast300";
	}

	// Serials of five or more characters are padded to six and shortened to their first five
	public static void setSerialNumber(String serial) {
		if (serial.length() < 5) {
			serialNumber = serial;
			shortSerial = serialNumber;
		} else {
			if (serial.length() < 6) {
				serial = serial + "0";
			}
			serialNumber = serial;
			shortSerial = serial.substring(0, 5);
		}
	}

	/**
	 * A device matches when the vendor is equal and either the primary or the alternate product id
	 * is equal. For example, vendor 3018 with product 33328 returns true and selects SCNX100, even
	 * though hasProfile returns false for the same ids. On a miss the selection is cleared, so a
	 * failed call also wipes an earlier match.
	 */
	public static boolean selectProfile(int vendorId, int productId) {
		for (StatusData p : profiles) {
			if (p.vendorId == vendorId && (p.productId == productId || p.altProductId == productId)) {
				matchedName = p.name;
				selectedModel = p.model;
				selectedFirmware = p.firmware;
				return true;
			}
		}
		matchedName = "";
		selectedModel = "-";
		selectedFirmware = "-";
		return false;
	}

	/**
	 * Only the primary product id counts here, and no selection state changes.
	 */
	public static boolean hasProfile(int vendorId, int productId) {
		for (StatusData p : profiles) {
			if (p.vendorId == vendorId && p.productId == productId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Null or blank names are rejected at once. The set lookup and the profile comparison both use
	 * the name as given, untrimmed, and the profile name is compared ignoring case. Only the
	 * stored matchedName is trimmed.
	 */
	public static boolean selectProfileByName(String name) {
		if (name != null && !name.trim().isEmpty()) {
			// Locale.ROOT keeps upper-casing independent of the device language, so letters such
			// as i map the same way everywhere.
			String upper = name.toUpperCase(Locale.ROOT);
			if (validProfileNames.contains(upper)) {
				for (StatusData p : profiles) {
					if (p.name.equalsIgnoreCase(name)) {
						matchedName = name.trim();
						selectedModel = p.model;
						selectedFirmware = p.firmware;
						return true;
					}
				}
			}
		}
		matchedName = "";
		selectedModel = "-";
		selectedFirmware = "-";
		return false;
	}

	public static String getSerialNumber() {
		return serialNumber;
	}

	public static boolean isAutoConnect() {
		return autoConnect;
	}

	public static boolean isWaitingForPermission() {
		return waitingForPermission;
	}

	public static String getLastScanData() {
		return lastScanData;
	}

	public static boolean isScanning() {
		return scanning;
	}

	public static String getShortSerial() {
		return shortSerial;
	}

	public static boolean isReconnecting() {
		return reconnecting;
	}

	public static void setReconnecting(boolean value) {
		reconnecting = value;
	}

	public static boolean isPaused() {
		return paused;
	}

	public static boolean isSdkConnected() {
		return sdkConnected;
	}

	public static String getProfileKey() {
		return profileKey;
	}

	public static void setAutoConnect(boolean value) {
		autoConnect = value;
	}

	public static boolean isSdkEnabled() {
		return sdkEnabled;
	}

	public static regsdk getInstance() {
		return instance;
	}

	public static Handler getUiHandler() {
        return uiHandler;
    }
	public static boolean isUsbReady() {
		return usbReady;
	}

	public static void setSdkEnabled(boolean enabled) {
		sdkEnabled = enabled;
	}

	public static boolean isDeviceReady() {
		return deviceReady;
	}

	public static boolean isBusy() {
		return busy;
	}

	public static boolean isRunning() {
		return running;
	}

	public static boolean isStarted() {
		return started;
	}

	public static void setUiHandler(Handler handler) {
		uiHandler = handler;
	}

	public static void setAutoConnectDisabled(boolean disabled) {
		autoConnectDisabled = disabled;
	}

	public static String getSelectedModel() {
		return selectedModel;
	}

	public static String getSelectedFirmware() {
		return selectedFirmware;
	}

	public static void setUsbReady(boolean ready) {
		usbReady = ready;
	}

	public static long getTimestamp() {
		return timestamp;
	}

	/**
	 * Returns the inverse of the flag set by setAutoConnectDisabled.
	 */
	public static boolean isAutoConnectAllowed() {
		return !autoConnectDisabled;
	}

	public static boolean isDisconnecting() {
		return disconnecting;
	}

	public static void setScanning(boolean value) {
		scanning = value;
	}

	public static void setTimestamp(long time) {
		timestamp = time;
	}

	public static void setWaitingForPermission(boolean value) {
		waitingForPermission = value;
	}

	public static String getMatchedName() {
		return matchedName;
	}

	public static boolean isPermissionRequested() {
		return permissionRequested;
	}

	public static void setStarted(boolean val) {
		started = val;
	}

	public static void setPaused(boolean val) {
		paused = val;
	}

	public static void setBusy(boolean val) {
		busy = val;
	}

	public static void setProfileKey(String key) {
		profileKey = key;
	}

	public static void setPermissionRequested(boolean value) {
		permissionRequested = value;
	}

	public static void setDeviceReady(boolean val) {
		deviceReady = val;
	}

	public static void setNotifyOnConnect(boolean val) {
		notifyOnConnect = val;
	}

	public static boolean isNotifyOnConnect() {
		return notifyOnConnect;
	}

	public static void setRunning(boolean val) {
		running = val;
	}

	public static void setDisconnecting(boolean value) {
		disconnecting = value;
	}

	/**
	 * The handler is read once into a local, so a concurrent setUiHandler(null) cannot take effect
	 * between the null check and the send. Exceptions from sending are ignored, and the message is
	 * lost.
	 */
	public static void sendMessage(Message msg) {
		Handler handler = uiHandler;
		if (handler != null) {
			try {
				handler.sendMessage(msg);
			} catch (Exception ignored) {}
		}
	}

	// Request and device state that the activities and the service share
	public static int deviceListState = 0;
	private static boolean pending, embedded, syncing, active, waiting, retryAllowed, unregistered, updating;
	private static boolean deviceOnly = true;
	private static boolean supported = true;
	private static boolean capturing, initializing, connecting, retryAvailable, restartNeeded, updatePending;
	private static boolean usbSetting = true;
	private static boolean defaultSubmit, settingsOpen, operationActive, configured, backgroundMode;
	private static String protocol = "";
	private static String deviceAddress = "";

	public static boolean isPending() { return pending; }
	public static boolean isEmbedded() { return embedded; }
	public static void setEmbedded(boolean value) { embedded = value; }
	public static boolean isSyncing() { return syncing; }
	public static void setSyncing(boolean value) { syncing = value; }
	public static boolean isActive() { return active; }
	public static void setActive(boolean value) { active = value; }
	public static boolean isDeviceOnly() { return deviceOnly; }
	public static void setDeviceOnly(boolean value) { deviceOnly = value; }
	public static void setWaiting(boolean value) { waiting = value; }
	public static boolean isRetryAllowed() { return retryAllowed; }
	public static boolean isUnregistered() { return unregistered; }
	public static boolean isUpdating() { return updating; }
	public static void setUpdating(boolean value) { updating = value; }
	/**
	 * Reads the same field as isUpdating.
	 */
	public static boolean isUpdateInProgress() { return updating; }
	public static void setUpdatePending(boolean value) { updatePending = value; }
	public static boolean isSupported() { return supported; }
	public static boolean isCapturing() { return capturing; }
	public static void setCapturing(boolean value) { capturing = value; }
	/**
	 * Reads the same field as isCapturing.
	 */
	public static boolean isCaptureActive() { return capturing; }
	public static boolean isInitializing() { return initializing; }
	public static boolean isConnecting() { return connecting; }
	public static boolean isRetryAvailable() { return retryAvailable; }
	public static boolean needsRestart() { return restartNeeded; }
	public static boolean isOperationActive() { return operationActive; }
	public static String getProtocol() { return protocol; }
	public static boolean isConfigured() { return configured; }
	public static boolean isBackgroundMode() { return backgroundMode; }
	public static boolean isUsbSetting() { return usbSetting; }
	public static void setUsbSetting(boolean value) { usbSetting = value; }
	public static boolean isDefaultSubmit() { return defaultSubmit; }
	public static void setDefaultSubmit(boolean value) { defaultSubmit = value; }
	public static void setSettingsOpen(boolean value) { settingsOpen = value; }
	/**
	 * Keeps the address only in this static field, in memory.
	 */
	public static void saveDeviceAddress(String address) { deviceAddress = address; }
}
