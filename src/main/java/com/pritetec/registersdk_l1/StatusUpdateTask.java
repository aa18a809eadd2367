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
                if (MainActivity.delayTicks > 0) {
                    if (MainActivity.delayTicks == 1) {
                        MainActivity.delayTicks = 0;
                        if (null != Scanner_Device_Service.mMyServiceHandler) {
                            MainActivity.access$37500(activity, false);
                            Message msg12 = new Message();
                            msg12.what = 12;
                            if (null == activity.entries || activity.entryIndex >= (activity.entries.length)) {
                                msg12.obj = "";
                            } else {
                                msg12.obj = activity.entries[activity.entryIndex];
                            }
                            Scanner_Device_Service.mMyServiceHandler.sendMessage(msg12);
                        }
                    } else {
                        MainActivity.delayTicks = MainActivity.delayTicks - 1;
                    }
                    return;
                }

                boolean cs = activity.isOffline();

                if (activity.statusText.getText().toString().trim().isEmpty()) {
                    String ST = "";
                    if (null != MainActivity.registration && MainActivity.registration.isLoaded()) {
                        if (MainActivity.registration.isRegistered() || MainActivity.registration.isActivated()) {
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
                            activity.actionButton.setVisibility(View.VISIBLE);
                            activity.actionButton.setEnabled(true);
                            activity.actionButton.invalidate();
                        }
                        ST = activity.getStatusMessage();
                        if (regsdk.needsRestart()) {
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
                        activity.statusText.setText(ST);
                    }
                } else {
                    if ((activity.lastStatus.equals(activity.statusText.getText().toString())) && !activity.lastStatus.isEmpty() &&
                            !activity.statusText.getText().toString().startsWith(StringDecryptor.decrypt("")) &&
                            !activity.statusText.getText().toString().contains(StringDecryptor.decrypt("")) &&
                            !activity.statusText.getText().toString().equalsIgnoreCase(StringDecryptor.decrypt("")) &&
                            !activity.statusText.getText().toString().contains(StringDecryptor.decrypt(""))) {
                        activity.unchangedCount++;
                        if (activity.unchangedCount > 15) {
                            String NT = "";
                            if ((null != MainActivity.registration && MainActivity.registration.isLoaded()) || regsdk.isBusy()) {
                                if (null != MainActivity.registration && (MainActivity.registration.isRegistered() || MainActivity.registration.isActivated())) {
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
                                    activity.actionButton.setVisibility(View.VISIBLE);
                                    activity.actionButton.setEnabled(true);
                                    activity.actionButton.invalidate();
                                }
                                NT = activity.getStatusMessage();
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
                                activity.statusText.setText(NT);
                                activity.lastStatus = NT;
                            }
                            activity.unchangedCount = 0;
                        }
                    } else {
                        activity.lastStatus = activity.statusText.getText().toString();
                        activity.unchangedCount = 0;
                    }
                }
            } catch (Exception ex) {
                MainActivity.access$36400(activity, StringDecryptor.decrypt(""), ex);
            }
        }));
    }

    StatusUpdateTask(MainActivity activity) {
        this.activity = activity;
    }
}
