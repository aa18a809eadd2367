package com.pritetec.registersdk_l1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app in Robolectric as a phone would: the activity that an intent resolves to through the manifest, the
 * scanner service once the app starts or binds it, and the main looper beside the app's own threads and timers.
 */
final class AppHost {
    final Application app = RuntimeEnvironment.getApplication();
    final ServiceController<Scanner_Device_Service> service = Robolectric.buildService(Scanner_Device_Service.class);
    ActivityController<? extends Activity> activity;
    private boolean serviceCreated;

    AppHost() {
        // The user has granted what the app asks for at its start (the permission names are hidden strings)
        shadowOf(app).grantPermissions("");
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, Scanner_Device_Service.class), service.get().onBind(null));
    }

    /** The intent a launcher sends to open the app. */
    Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    Activity launch(Intent intent, long runMs) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent);
        activity.setup();
        run(runMs);
        return activity.get();
    }

    /** Lets the app run for about this long, starting the scanner service when the app asks for it. */
    void run(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                createService();
                service.withIntent(started).startCommand(0, 1);
            }
            if (!shadowOf(app).getBoundServiceConnections().isEmpty()) createService();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        } while (System.currentTimeMillis() < end);
    }

    private void createService() {
        if (!serviceCreated) {
            serviceCreated = true;
            service.create();
        }
    }

    /** The texts a person sees on the activity, its menu and its latest toast, one a line. */
    List<String> screen() {
        List<String> lines = new ArrayList<>();
        Activity a = activity.get();
        collect(a.getWindow().getDecorView(), lines);
        Menu menu = shadowOf(a).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) lines.add("menu: " + menu.getItem(i).getTitle());
        }
        if (ShadowToast.getTextOfLatestToast() != null) lines.add("toast: " + ShadowToast.getTextOfLatestToast());
        return lines;
    }

    private static void collect(View v, List<String> lines) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            lines.add(v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), lines);
        }
    }

    /** The result the activity hands back to the app that started it, or null while it runs. */
    String result() {
        Activity a = activity.get();
        if (!a.isFinishing()) return null;
        Intent data = shadowOf(a).getResultIntent();
        StringBuilder sb = new StringBuilder("result code " + shadowOf(a).getResultCode());
        Bundle extras = data == null ? null : data.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) sb.append("\nextra '").append(key).append("' = ").append(extras.get(key));
        }
        return sb.toString();
    }
}
