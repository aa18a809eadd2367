/*
 * Timer job that, on each tick, refreshes MainActivity's status line on the UI thread and sends
 * scanner-service requests through Scanner_Device_Service.mMyServiceHandler. It shares static
 * state with MainActivity (captureProgress, deviceStatus) and that activity's fields messageText,
 * statusText, unchangedCount, fingerList and fingerIndex, and it reads the regsdk state flags. A
 * pending capture countdown takes priority over status text. Otherwise an empty message line is
 * filled from the device state, and a non-empty line is replaced only after it has stayed
 * unchanged for many ticks.
 */
package com.pritetec.registersdk_l1;

import android.os.Message;
import android.view.View;

import java.util.TimerTask;

import unnamed.StringDecryptor;

class StatusUpdateTask extends TimerTask {
    final MainActivity activity;

    @Override
    public void run() {
        // The Thread serves only as a Runnable: runOnUiThread runs its body on the UI thread, and
        // the Thread is never started.
        activity.runOnUiThread(new Thread(() -> {
            try {
                // A positive captureProgress counts ticks left before the capture request, and
                // status updates are skipped meanwhile. For example, 3 becomes 2 on the first tick
                // and 1 on the second; on the third it is reset to 0 and message 12 is sent.
                if (MainActivity.captureProgress > 0) {
                    if (MainActivity.captureProgress == 1) {
                        // Reset even when the handler is null, so the request is dropped and not
                        // retried.
                        MainActivity.captureProgress = 0;
                        if (null != Scanner_Device_Service.mMyServiceHandler) {
                            activity.disableButtons(false);
                            Message msg = new Message();
                            msg.what = 12;
                            // The finger name comes from fingerList at fingerIndex, or is "" when
                            // the list is missing or the index is past its end.
                            if (null == activity.fingerList || activity.fingerIndex >= (activity.fingerList.length)) {
                                msg.obj = "";
                            } else {
                                msg.obj = activity.fingerList[activity.fingerIndex];
                            }
                            Scanner_Device_Service.mMyServiceHandler.sendMessage(msg);
                        }
                    } else {
                        MainActivity.captureProgress = MainActivity.captureProgress - 1;
                    }
                    return;
                }

                // Called on every tick outside a countdown. Its result decides between the
                // no-internet and register messages.
                boolean offline = activity.updateConnectionIcon();

                // For an empty line, a connected device that is enrolled or blocked shows
                // capturing, or ready when the SDK is idle. A connected device that is neither
                // shows no-internet or register.
                if (activity.messageText.getText().toString().trim().isEmpty()) {
                    String status = "";
                    if (null != MainActivity.deviceStatus && MainActivity.deviceStatus.isConnected()) {
                        if (MainActivity.deviceStatus.isEnrolled() || MainActivity.deviceStatus.isBlocked()) {
                            if (regsdk.isCapturing()) {
                                status = activity.getString(R.string.capturing);
                            } else if (!regsdk.isBusy()) {
                                status = activity.getString(R.string.ready);
                            }
                        } else if (offline) {
                            status = activity.getString(R.string.no_internet);
                        } else {
                            status = activity.getString(R.string.pl_register);
                        }
                    } else if (regsdk.isInitializing()) {
                        status = StringDecryptor.decrypt("");
                    } else if (regsdk.isConnecting()) {
                        status = StringDecryptor.decrypt("");
                    } else {
                        // When a retry is available, the abort button is shown and enabled.
                        if (regsdk.isRetryAvailable()) {
                            activity.abortButton.setVisibility(View.VISIBLE);
                            activity.abortButton.setEnabled(true);
                            activity.abortButton.invalidate();
                        }
                        status = activity.getConnectMessage();
                        // Message 4 is sent on every tick for as long as the SDK reports that a
                        // restart is needed.
                        if (regsdk.needsRestart() && null != Scanner_Device_Service.mMyServiceHandler) {
                            Message msg = new Message();
                            msg.what = 4;
                            msg.obj = "";
                            Scanner_Device_Service.mMyServiceHandler.sendMessage(msg);
                        }
                    }
                    // A busy SDK overrides any status chosen above.
                    if (regsdk.isBusy()) {
                        status = StringDecryptor.decrypt("");
                    }

                    // A status of zero or one character is never written. statusText is not
                    // updated here, so the next tick sees a mismatch, records the text and resets
                    // the counter.
                    if (status.length() > 1) {
                        activity.messageText.setText(status);
                    }
                } else {
                    // Counts ticks while the line still equals the last recorded statusText and
                    // none of four excluded patterns match.
                    if ((activity.statusText.equals(activity.messageText.getText().toString())) && !activity.statusText.isEmpty() &&
                            !activity.messageText.getText().toString().startsWith(StringDecryptor.decrypt("")) &&
                            !activity.messageText.getText().toString().contains(StringDecryptor.decrypt("")) &&
                            !activity.messageText.getText().toString().equalsIgnoreCase(StringDecryptor.decrypt("")) &&
                            !activity.messageText.getText().toString().contains(StringDecryptor.decrypt(""))) {
                        activity.unchangedCount++;
                        // On the sixteenth unchanged tick the status is recomputed. Unlike the
                        // empty-line path, a busy SDK is treated like a connected device and there
                        // is no connecting state.
                        if (activity.unchangedCount > 15) {
                            String newStatus = "";
                            if ((null != MainActivity.deviceStatus && MainActivity.deviceStatus.isConnected()) || regsdk.isBusy()) {
                                if (null != MainActivity.deviceStatus && (MainActivity.deviceStatus.isEnrolled() || MainActivity.deviceStatus.isBlocked())) {
                                    if (regsdk.isCapturing()) {
                                        newStatus = activity.getString(R.string.capturing);
                                    } else if (!regsdk.isBusy()) {
                                        newStatus = activity.getString(R.string.ready);
                                    }
                                } else {
                                    if (offline) {
                                        newStatus = activity.getString(R.string.no_internet);
                                    } else {
                                        newStatus = activity.getString(R.string.pl_register);
                                    }
                                }
                            } else if (regsdk.isInitializing()) {
                                newStatus = StringDecryptor.decrypt("");
                            } else {
                                if (regsdk.isRetryAvailable()) {
                                    activity.abortButton.setVisibility(View.VISIBLE);
                                    activity.abortButton.setEnabled(true);
                                    activity.abortButton.invalidate();
                                }
                                newStatus = activity.getConnectMessage();
                                if (regsdk.needsRestart()) {
                                    if (null != Scanner_Device_Service.mMyServiceHandler) {
                                        Message msg = new Message();
                                        msg.what = 4;
                                        msg.obj = "";
                                        Scanner_Device_Service.mMyServiceHandler.sendMessage(msg);
                                    }
                                }
                            }

                            if (regsdk.isBusy()) {
                                newStatus = StringDecryptor.decrypt("");
                            }
                            // The counter resets even when newStatus is too short to write, so
                            // another sixteen ticks pass before the next attempt.
                            if (newStatus.length() > 1) {
                                activity.messageText.setText(newStatus);
                                activity.statusText = newStatus;
                            }
                            activity.unchangedCount = 0;
                        }
                    } else {
                        // Any change, or an excluded text, records the current line and restarts
                        // the count.
                        activity.statusText = activity.messageText.getText().toString();
                        activity.unchangedCount = 0;
                    }
                }
            } catch (Exception ex) {
                // Exceptions from a tick go to reportException instead of propagating on the UI
                // thread.
                activity.reportException(StringDecryptor.decrypt(""), ex);
            }
        }));
    }

    StatusUpdateTask(MainActivity activity) {
        this.activity = activity;
    }
}
