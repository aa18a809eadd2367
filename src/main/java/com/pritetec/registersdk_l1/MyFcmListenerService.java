/*
 * Handles Firebase Cloud Messaging token refreshes and incoming messages. A new token is stored in
 * default shared preferences with a fixed prefix. A message's text is the first non-null value
 * among the data keys body, message and msg, falling back to the notification body. Text
 * containing UPDATE_FW sets a firmware flag and signals either the SDK or the scanner service. Any
 * other non-empty text becomes a notification that opens MainActivity with the text as an extra.
 */
package com.pritetec.registersdk_l1;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Objects;
import java.util.Random;

@SuppressLint({ "SimpleDateFormat", "CommitPrefEdits" })
public class MyFcmListenerService extends FirebaseMessagingService {

    // Replaced by a new helper for each notification message, and null until the first one
    // arrives.
    NotificationHelper helper = null;
    @SuppressLint("CommitPrefEdits")
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    // Stored under GCM_ID as "FCMID" followed by the token. Exceptions are
                    // dropped, so a failed write leaves any earlier value in place.
                    editor.putString("GCM_ID", "FCMID" + token);
                    editor.apply();
        } catch (Exception e) {}
    }

    private int generateRandom() {
        Random random = new Random();
        // Yields 1000 to 9998: nextInt(8999) returns 0 to 8998, and 1000 is added.
        return random.nextInt(8999) + 1000;
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);

        Map<String, String> messageData = message.getData();
        String message_string = "";
        try  {
            // Keys are checked in this order, so a message carrying both body and msg uses body.
            // With none of them and no notification payload, the text stays empty and nothing
            // happens.
            if (messageData.get("body") != null) {
                message_string = Objects.requireNonNull(messageData.get("body"));
            } else if (messageData.get("message") != null) {
                message_string = Objects.requireNonNull(messageData.get("message"));
            } else if (messageData.get("msg") != null) {
                message_string = Objects.requireNonNull(messageData.get("msg"));
            } else if (message.getNotification() != null) {
                message_string = message.getNotification().getBody();
            }
            // A notification payload may have a null body, so null is checked before isEmpty.
            if (message_string != null)
            if (!message_string.isEmpty()) {
                if (message_string.contains("UPDATE_FW")) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    editor.putInt("UpdateFW", 1);
                    editor.apply();

                    Message msg = new Message();
                    // With a UI handler present, code 555 is sent through regsdk. Otherwise code
                    // 22 goes directly to the service's static handler. If that handler is null,
                    // the resulting exception is swallowed by the outer catch.
                    if (regsdk.getUiHandler() != null) {
                        msg.what = 555;
                        msg.obj = "";
                        regsdk.sendMessage(msg);
                    } else {
                        msg.what = 22;
                        msg.obj = "";
                        Scanner_Device_Service.mMyServiceHandler.sendMessage(msg);
                    }
                } else {
                    Intent intent_in = new Intent(this, MainActivity.class);
                    intent_in.setAction(Intent.ACTION_MAIN);
                    intent_in.addCategory(Intent.CATEGORY_LAUNCHER);
                    Bundle bundle = new Bundle();
                    bundle.putString("GCM_Message", message_string);
                    intent_in.putExtras(bundle);
                    // Each notification gets a random request code, so its PendingIntent is
                    // usually distinct from earlier ones and carries its own message extra.
                    int requestCode = generateRandom();
                    // FLAG_IMMUTABLE exists from API 23 and is required for PendingIntents from
                    // API 31, so older versions pass FLAG_ONE_SHOT alone.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        helper = new NotificationHelper(this, PendingIntent.getActivity(this, requestCode, intent_in, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
                    } else {
                        helper = new NotificationHelper(this, PendingIntent.getActivity(this, requestCode, intent_in, PendingIntent.FLAG_ONE_SHOT));
                    }
                    helper.showNotification("Message from Management Server", message_string);
                }
            }
        } catch (Exception e) {}
    }
}
