/*
 * Checks Google Play for an app update and starts an in-app update flow, choosing immediate or
 * flexible mode from the reported priority, staleness and allowed update types. The constructor
 * starts the update-info query and registers the checker as a lifecycle observer of the activity.
 * checkForUpdates then registers the install-state listener and attaches the decision logic to
 * that query. When a flexible download finishes, the listener shows a persistent snackbar whose
 * action stores a timestamp in default shared preferences and completes the install. onDestroy
 * removes the listener.
 */
package com.pritetec.registersdk_l1;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Debug;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.lang.ref.WeakReference;
import java.util.Date;

import unnamed.StringDecryptor;

public class AppUpdateChecker implements DefaultLifecycleObserver {
    /**
     * Held weakly so the checker does not keep the activity alive. getActivity returns null once
     * the activity is collected, and the snackbar and preference code then throw into their catch
     * blocks.
     */
    private final WeakReference<AppCompatActivity> activityRef;
    private final AppUpdateManager appUpdateManager;
    /**
     * Requested once in the constructor, so every call to checkForUpdates adds another success
     * listener to this same task and acts on the same update info rather than querying Play again.
     */
    private final Task<AppUpdateInfo> appUpdateInfoTask;
    private final ActivityResultLauncher<IntentSenderRequest> updateLauncher;
    /**
     * Called on every install-state change, but only the DOWNLOADED state leads to the prompt that
     * asks to finish the install.
     */
    private final InstallStateUpdatedListener installStateListener = state -> {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            showCompleteUpdateSnackbar();
        }
    };

    /**
     * Read by startUpdateFlow when it builds the options, so each branch of requestUpdateInfo sets
     * it before calling startUpdateFlow.
     */
    private int updateType = AppUpdateType.FLEXIBLE;

    AppUpdateChecker(AppCompatActivity activity, ActivityResultLauncher<IntentSenderRequest> updateLauncher) {
        this.activityRef = new WeakReference<>(activity);
        this.updateLauncher = updateLauncher;
        // Here getActivity cannot be null, because the activity parameter still holds a strong
        // reference.
        this.appUpdateManager = AppUpdateManagerFactory.create(getActivity());
        this.appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        // Observing the lifecycle is what lets onDestroy unregister the install listener when the
        // activity is destroyed.
        activity.getLifecycle().addObserver(this);
    }

    /**
     * Passes the info and the result launcher to Play Core, with options built from the current
     * updateType that also allow asset packs to be deleted. Exceptions, for example from a
     * disallowed update type, are swallowed and print a stack trace only when a debugger is
     * attached.
     */
    private void startUpdateFlow(@NonNull AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    updateLauncher,
                    AppUpdateOptions.newBuilder(updateType).setAllowAssetPackDeletion(true).build()
            );
        } catch (Exception e) {
            if (Debug.isDebuggerConnected()) e.printStackTrace();
        }
    }

    private void unregisterListener() {
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
    }

    private void registerListener() {
        appUpdateManager.registerListener(installStateListener);
    }

    /**
     * Shows an indefinite snackbar over the activity's content view. Its action stores the current
     * time under a preference key, then calls completeUpdate to install the downloaded update. The
     * preference write has its own try, so a failure there still reaches completeUpdate.
     */
    private void showCompleteUpdateSnackbar() {
        try {
            Snackbar snackbar = Snackbar.make(
                    getActivity().getWindow().getDecorView().findViewById(android.R.id.content),
                    StringDecryptor.decrypt(""),
                    Snackbar.LENGTH_INDEFINITE
            );
            snackbar.setAction(StringDecryptor.decrypt(""), view -> {
                try {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    editor.putLong(StringDecryptor.decrypt(""), new Date().getTime());
                    editor.apply();
                } catch (Exception e) {
                    if (Debug.isDebuggerConnected()) e.printStackTrace();
                }
                appUpdateManager.completeUpdate();
            });
            snackbar.show();
        } catch (Exception e) {
            if (Debug.isDebuggerConnected()) e.printStackTrace();
        }
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        unregisterListener();
    }

    /**
     * Registers the listener before attaching the decision logic, so a flexible download started
     * by this check is seen when it finishes.
     */
    public void checkForUpdates() {
        registerListener();
        requestUpdateInfo();
    }

    private void requestUpdateInfo() {
        try {
            appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                try {
                    // Branches are tried in order. An available update with priority 4 or 5 where
                    // immediate is allowed forces an immediate flow. Otherwise, no staleness data
                    // with flexible allowed starts a flexible flow. Otherwise, known staleness is
                    // judged below.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                            appUpdateInfo.updatePriority() >= 4 &&
                            appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        updateType = AppUpdateType.IMMEDIATE;
                        startUpdateFlow(appUpdateInfo);
                    } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                            appUpdateInfo.clientVersionStalenessDays() == null &&
                            appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        updateType = AppUpdateType.FLEXIBLE;
                        startUpdateFlow(appUpdateInfo);
                    } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                            appUpdateInfo.clientVersionStalenessDays() != null) {
                        // Immediate needs at least 10 stale days. For example, 12 days gives !(12
                        // < 10) = true and an immediate flow. 3 days gives false and falls through
                        // to flexible if that type is allowed.
                        boolean stalenessCriteria = appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) &&
                                !(appUpdateInfo.clientVersionStalenessDays() < 10);
                        if (stalenessCriteria) {
                            updateType = AppUpdateType.IMMEDIATE;
                            startUpdateFlow(appUpdateInfo);
                        } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                            updateType = AppUpdateType.FLEXIBLE;
                            startUpdateFlow(appUpdateInfo);
                        } else {
                            // No allowed update type applies here: a download already waiting gets
                            // the install prompt, otherwise only the check time is recorded.
                            updateType = AppUpdateType.IMMEDIATE;
                            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                                showCompleteUpdateSnackbar();
                            } else {
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                                editor.putLong(StringDecryptor.decrypt(""), new Date().getTime());
                                editor.apply();
                            }
                        }
                    } else {
                        // Reached when no update is available or the earlier conditions fail. A
                        // download left in DOWNLOADED state, for example from an earlier session,
                        // still gets the install prompt.
                        updateType = AppUpdateType.IMMEDIATE;
                        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                            showCompleteUpdateSnackbar();
                        } else {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                            editor.putLong(StringDecryptor.decrypt(""), new Date().getTime());
                            editor.apply();
                        }
                    }
                } catch (Exception e) {
                    if (Debug.isDebuggerConnected()) e.printStackTrace();
                }
            });
        } catch (Exception e) {
            if (Debug.isDebuggerConnected()) e.printStackTrace();
        }
    }

    /**
     * Returns null once the weakly held activity has been garbage collected.
     */
    private Activity getActivity() {
        return activityRef.get();
    }
}
