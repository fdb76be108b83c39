/*
 * Receives Firebase Cloud Messaging messages and logs only the sender of each one. It also holds a
 * helper that shows a message body as a system notification which opens RVActivity when tapped. On
 * Android O and later the helper creates channel "0" before building, because a notification tied
 * to a channel id is shown only if that channel exists.
 */
package com.melvinex.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.melvinex.ncsp3.R;
import com.melvinex.ncsp3.RVActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // getFrom gives the sender id or topic; the message payload is not read here.
        Log.d(TAG, "From: " + remoteMessage.getFrom());
    }

    private void scheduleJob() {
    }

    /**
     * Handle time allotted to BroadcastReceivers.
     */
    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, RVActivity.class);
        // CLEAR_TOP finishes any activities above an existing RVActivity in the task, so tapping
        // brings it to the front instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire once. The same request code 0 is used on
        // every call.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Create the notification channel
            NotificationChannel mChannel = new NotificationChannel("0",
                    "warning", NotificationManager.IMPORTANCE_DEFAULT);

             // Configure the notification channel
            mChannel.setDescription("waring pop up");

            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            // Creating a channel with an existing id does not add a second one, so calling this
            // for each notification still leaves one channel "0".
            notificationManager.createNotificationChannel(mChannel);

            notificationBuilder= new NotificationCompat.Builder(getApplicationContext(), "0");
            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        }
        else{
            // Before O, the builder takes no channel id.
            notificationBuilder = new NotificationCompat.Builder(this);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        notificationBuilder.setSmallIcon(R.mipmap.icon)
                .setContentTitle("iN·Command")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Because the id is always 0, each new notification replaces the one still on screen
        // rather than adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

    }
}
