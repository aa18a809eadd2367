package com.pritetec.registersdk_l1;

import android.app.Activity;

public abstract class BackgroundTask {

    private final Activity activity;

    public BackgroundTask(Activity activity) {
        this.activity = activity;
    }

    // call execute() to start running background task...
    private void startWork() {
        // Runs at once when execute() is called on the UI thread, as every caller does, before the work starts
        activity.runOnUiThread(this::onPreExecute);
        new Thread(
                () -> {
                    doInBackground();
                    activity.runOnUiThread(this::onPostExecute);
                }
        ).start();
    }
    public void execute() {
        this.startWork();
    }

    protected abstract void onPreExecute();

    protected abstract void doInBackground();

    protected abstract void onPostExecute();

}
