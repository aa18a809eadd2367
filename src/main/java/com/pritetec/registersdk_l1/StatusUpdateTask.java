package com.pritetec.registersdk_l1;

import android.os.Message;
import android.view.View;

import java.util.TimerTask;

import unnamed.StringDecryptor;

class StatusUpdateTask extends TimerTask {
    final MainActivity activity;

    @Override
    public void run() {
        activity.runOnUiThread(new Thread(() -> {
            try {
                if (MainActivity.captureProgress > 0) {
                    if (MainActivity.captureProgress == 1) {
                        MainActivity.captureProgress = 0;
                        if (null != Scanner_Device_Service.mMyServiceHandler) {
                            activity.disableButtons(false);
                            Message msg12 = new Message();
                            msg12.what = 12;
                            if (null == activity.fingerList || activity.fingerIndex >= (activity.fingerList.length)) {
                                msg12.obj = "";
                            } else {
                                msg12.obj = activity.fingerList[activity.fingerIndex];
                            }
                            Scanner_Device_Service.mMyServiceHandler.sendMessage(msg12);
                        }
                    } else {
                        MainActivity.captureProgress = MainActivity.captureProgress - 1;
                    }
                    return;
                }

                boolean cs = activity.updateConnectionIcon();

                if (activity.messageText.getText().toString().trim().isEmpty()) {
                    String ST = "";
                    if (null != MainActivity.deviceStatus && MainActivity.deviceStatus.isConnected()) {
                        if (MainActivity.deviceStatus.isEnrolled() || MainActivity.deviceStatus.isBlocked()) {
                            if (regsdk.isCapturing()) {
                                ST = activity.getString(R.string.capturing);
                            } else if (!regsdk.isBusy()) {
                                ST = activity.getString(R.string.ready);
                            }
                        } else if (cs) {
                            ST = activity.getString(R.string.no_internet);
                        } else {
                            ST = activity.getString(R.string.pl_register);
                        }
                    } else if (regsdk.isInitializing()) {
                        ST = StringDecryptor.decrypt("");
                    } else if (regsdk.isConnecting()) {
                        ST = StringDecryptor.decrypt("");
                    } else {
                        if (regsdk.isRetryAvailable()) {
                            activity.abortButton.setVisibility(View.VISIBLE);
                            activity.abortButton.setEnabled(true);
                            activity.abortButton.invalidate();
                        }
                        ST = activity.getConnectMessage();
                        if (regsdk.needsRestart() && null != Scanner_Device_Service.mMyServiceHandler) {
                            Message msg5 = new Message();
                            msg5.what = 4;
                            msg5.obj = "";
                            Scanner_Device_Service.mMyServiceHandler.sendMessage(msg5);
                        }
                    }
                    if (regsdk.isBusy()) {
                        ST = StringDecryptor.decrypt("");
                    }

                    if (ST.length() > 1) {
                        activity.messageText.setText(ST);
                    }
                } else {
                    if ((activity.statusText.equals(activity.messageText.getText().toString())) && !activity.statusText.isEmpty() &&
                            !activity.messageText.getText().toString().startsWith(StringDecryptor.decrypt("")) &&
                            !activity.messageText.getText().toString().contains(StringDecryptor.decrypt("")) &&
                            !activity.messageText.getText().toString().equalsIgnoreCase(StringDecryptor.decrypt("")) &&
                            !activity.messageText.getText().toString().contains(StringDecryptor.decrypt(""))) {
                        activity.unchangedCount++;
                        if (activity.unchangedCount > 15) {
                            String NT = "";
                            if ((null != MainActivity.deviceStatus && MainActivity.deviceStatus.isConnected()) || regsdk.isBusy()) {
                                if (null != MainActivity.deviceStatus && (MainActivity.deviceStatus.isEnrolled() || MainActivity.deviceStatus.isBlocked())) {
                                    if (regsdk.isCapturing()) {
                                        NT = activity.getString(R.string.capturing);
                                    } else if (!regsdk.isBusy()) {
                                        NT = activity.getString(R.string.ready);
                                    }
                                } else {
                                    if (cs) {
                                        NT = activity.getString(R.string.no_internet);
                                    } else {
                                        NT = activity.getString(R.string.pl_register);
                                    }
                                }
                            } else if (regsdk.isInitializing()) {
                                NT = StringDecryptor.decrypt("");
                            } else {
                                if (regsdk.isRetryAvailable()) {
                                    activity.abortButton.setVisibility(View.VISIBLE);
                                    activity.abortButton.setEnabled(true);
                                    activity.abortButton.invalidate();
                                }
                                NT = activity.getConnectMessage();
                                if (regsdk.needsRestart()) {
                                    if (null != Scanner_Device_Service.mMyServiceHandler) {
                                        Message msg5 = new Message();
                                        msg5.what = 4;
                                        msg5.obj = "";
                                        Scanner_Device_Service.mMyServiceHandler.sendMessage(msg5);
                                    }
                                }
                            }

                            if (regsdk.isBusy()) {
                                NT = StringDecryptor.decrypt("");
                            }
                            if (NT.length() > 1) {
                                activity.messageText.setText(NT);
                                activity.statusText = NT;
                            }
                            activity.unchangedCount = 0;
                        }
                    } else {
                        activity.statusText = activity.messageText.getText().toString();
                        activity.unchangedCount = 0;
                    }
                }
            } catch (Exception ex) {
                activity.reportException(StringDecryptor.decrypt(""), ex);
            }
        }));
    }

    StatusUpdateTask(MainActivity activity) {
        this.activity = activity;
    }
}
