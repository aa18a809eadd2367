/*
 * Wraps a context to post notifications whose tap and single action both fire the PendingIntent
 * given to the constructor. From Android O, the constructor creates a high-importance channel once
 * per process, tracked by a static flag, and notifications are built for that channel. Before O, a
 * builder with the app's default channel id string resource and high priority is used instead.
 * Both paths post with id 100, so a new notification replaces the one still showing.
 */
package com.pritetec.registersdk_l1;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Debug;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import unnamed.StringDecryptor;

class NotificationHelper extends ContextWrapper {

    /**
     * Assigned at the end of the constructor. getNotificationManager fills it on demand if it is
     * still null.
     */
    private NotificationManager notificationManager;
    public static final String CHANNEL_ID = "com.pritetec.registersdk_l1.ONE";
    public static final String CHANNEL_NAME = "Vendor_RD_One";
    public final PendingIntent contentIntent;
    /**
     * Static, so the channel is created at most once per process, no matter how many helpers are
     * constructed.
     */
    public static boolean channelCreated = false;
    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean createChannel() {
        NotificationChannel notificationChannel = new NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH
        );
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setShowBadge(true);
        notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getNotificationManager().createNotificationChannel(notificationChannel);
        return true;
    }

    @SuppressLint("ObsoleteSdkInt")
    public void showNotification(String title, String body) {
        try {
            // An empty title or body posts nothing. A null one throws and is caught below.
            if (!title.isEmpty() && !body.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationCompat.Builder notification = buildNotification(title, body);
                    if (notification != null) {
                        Notification note = notification.build();
                        if (notificationManager != null) {
                            // The fixed id 100 means each post replaces the app's previous
                            // notification with that id.
                            notificationManager.notify(100, note);
                        }
                    }
                } else {
                    // Before O there are no channels, so high priority is set on the notification
                    // itself and the launcher icon is used as the large icon.
                    Notification note = new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                            .setSmallIcon(getSmallIcon())
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                            .setContentTitle(StringDecryptor.decrypt(""))
                            .setContentText(body)
                            .setContentIntent(contentIntent)
                            .setTicker(title)
                            .addAction(0, StringDecryptor.decrypt(""), contentIntent)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setAutoCancel(true)
                            .build();
                    if (notificationManager != null) {
                        notificationManager.notify(100, note);
                    }
                }
            }
        } catch (Exception e) {
            if (Debug.isDebuggerConnected()) e.printStackTrace();
        }
    }

    /**
     * Fetches the manager lazily, so createChannel works before the constructor has assigned the
     * field.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(StringDecryptor.decrypt(""));
        }
        return notificationManager;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public NotificationCompat.Builder buildNotification( String title, String body) {
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(0, StringDecryptor.decrypt(""), contentIntent).build();
        return new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                .setContentTitle(StringDecryptor.decrypt(""))
                .setContentText(body)
                .setSmallIcon(getSmallIcon())
                .setTicker(title)
                .addAction(action)
                .setContentIntent(contentIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);
    }

    private int getSmallIcon() {
        // API 23 and later get a different small-icon resource from older versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return R.mipmap.mini_logo;
        } else {
            return R.mipmap.mininormal_logo;
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    public NotificationHelper(Context base, PendingIntent contentIntent) {
        super(base);
        // The channel must exist before posting from O on, and it is created before the field
        // assignments below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!channelCreated) {
                channelCreated = createChannel();
            }
        }
        this.contentIntent = contentIntent;
        notificationManager = (NotificationManager) getSystemService(StringDecryptor.decrypt(""));
    }
}
