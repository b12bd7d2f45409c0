package com.sellano.android.racingjunk.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.activity.PushNotification;
import com.sellano.android.racingjunk.util.Logger;

/**
 * Receives GCM pushes and posts them as a single notification. The last payload's fields are kept
 * in static fields so other classes can read them later.
 */
public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;

    /**
     * These statics are shared by the whole process, and each incoming push overwrites them. They
     * hold only the most recent message.
     */
    public static String type = "";
    public static String message = "";
    public static long adId = 0;
    public static long messageId = 0;

    /**
     * @return the type
     */
    public static String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public static void setType(String type) {
        GcmIntentService.type = type;
    }

    /**
     * @return the message
     */
    public static String getMessage() {
        return message;
    }

    /**
     * @param message the message to set
     */
    public static void setMessage(String message) {
        GcmIntentService.message = message;
    }

    /**
     * @return the adId
     */
    public static long getAdId() {
        return adId;
    }

    /**
     * @param adId the adId to set
     */
    public static void setAdId(long adId) {
        GcmIntentService.adId = adId;
    }

    /**
     * @return the messageId
     */
    public static long getMessageId() {
        return messageId;
    }

    /**
     * @param messageId the messageId to set
     */
    public static void setMessageId(long messageId) {
        GcmIntentService.messageId = messageId;
    }

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Because of the isEmpty() check below, this code assumes the intent always carries
        // extras.
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Empty bundles are skipped, but the wake lock below is still released. That release must
        // run on every path.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; any other message types are ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Logger.i(this, "GCM Received: " + extras.toString());
                Logger.i(this, "GCM Received message type: " + extras.get("type"));
                sendNotification(extras);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(Bundle msg) {
        // The notification always opens PushNotification. That screen reads what to show from the
        // static fields set below, not from intent extras.
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, PushNotification.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with no flags lets the system hand back an existing matching
        // PendingIntent instead of creating a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        // Set this before the notification is built so the statics already match the notification
        // when it is tapped.
        type = (String) msg.get("type");
        // If "ad_id" or "message_id" is missing, the value from the previous push stays in place
        // rather than being reset to 0.
        if (msg.get("ad_id") != null) {
            adId = Long.valueOf((String) msg.get("ad_id"));
        }
        if (msg.get("message_id") != null) {
            messageId = Long.valueOf((String) msg.get("message_id"));
        }
        message = msg.getString("message");
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(message)
                        .setAutoCancel(true);

        mBuilder.setContentIntent(contentIntent);
        // Because the ID is fixed, each new push replaces the notification that is already showing
        // instead of adding another.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
