package com.pritetec.registersdk_l1;

import android.app.Activity;
import android.content.Intent;

import com.pritetec.standin.StandInScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start command (see README): opens the app as the launcher would, or as a calling app with
 * -Dlaunch.action and -Dlaunch.extras="key=value;key2=value2", with the stand-in scanner attached unless
 * -Dlaunch.scanner=none, and prints what the screen shows and the result the activity returns.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        if (!"none".equals(System.getProperty("launch.scanner"))) StandInScanner.attach(host.app);
        Intent intent = host.launcherIntent();
        if (System.getProperty("launch.action") != null) intent.setAction(System.getProperty("launch.action"));
        for (String pair : System.getProperty("launch.extras", "").split(";")) {
            if (pair.contains("=")) intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        Activity activity = host.launch(intent, Long.getLong("launch.ms", 4000));
        activity.invalidateOptionsMenu();
        host.run(100);
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        for (String line : host.screen()) System.out.println(line);
        String result = host.result();
        if (result != null) System.out.println(result);
    }
}
