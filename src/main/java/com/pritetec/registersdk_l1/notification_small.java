package com.pritetec.registersdk_l1;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity for showing small notifications.
 */
public class notification_small extends Activity {

    /**
     * Called when the activity is created.
     *
     * @param savedInstanceState The saved instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_AppCompat_DayNight_Dialog);
        setContentView(R.layout.notification_small);
    }
}
