/*
 * Handles incoming push messages for a signed-in user. It reads job and chat fields from the data
 * payload, sets the launcher badge from the unread count, and posts a notification that opens
 * MainActivity with those fields as extras. When the message is a chat and the chat screen is
 * currently active, MainActivity is also started at once with an extra flag. onMessageReceived
 * posts through createNotification; sendPushNotification and sendNotification build simpler
 * notifications that open MainActivity without extras.
 */
package com.app.hurrah.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.app.hurrah.MainActivity;
import com.app.hurrah.R;
import com.app.hurrah.fragments.ChatFragment;
import com.app.hurrah.utilities.Logger;
import com.app.hurrah.utilities.UIUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Logger.debug("onMessageReceived===");
        // Nothing is done unless the "isLoggedIN" preference is true, so messages arriving after
        // sign-out are dropped without a notification.
        if (UIUtils.getSharedPreferencesBoolean(this, "isLoggedIN")) {
            if (remoteMessage.getData() != null) {
                // Any of these keys may be absent from the data map, giving null; the values are
                // passed on as extras unchanged.
                String body = remoteMessage.getData().get("body");
                Logger.debug("body: " + body);
                String jobStatus = remoteMessage.getData().get("job_status");
                Logger.debug("body: doctor_id: " + jobStatus);
                String jobRequestId = remoteMessage.getData().get("job_request_id");
                Logger.debug("body: job_request_id: " + jobRequestId);
                String isChat = remoteMessage.getData().get("is_chat");
                Logger.debug("body: is_chat: " + isChat);

                // The badge, intent and notification are built only when the data map holds at
                // least one entry.
                if (remoteMessage.getData().size() > 0) {
                    Log.e("remoteMessage ", "remoteMessage = " + remoteMessage);
                    Logger.debug("body: " + remoteMessage.getData().get("unread"));
                    // The unread value sets the app icon badge count directly, e.g. "3" shows 3.
                    ShortcutBadger.applyCount(this, Integer.parseInt(remoteMessage.getData().get("unread")));
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("job_status", jobStatus);
                    intent.putExtra("job_request_id", jobRequestId);
                    intent.putExtra("is_chat", isChat);

                    // Only a chat push ("1", any case) arriving while ChatFragment reports the
                    // chat as active opens MainActivity immediately; NEW_TASK is needed because a
                    // service has no task of its own to start an activity in.
                    if (isChat != null && isChat.equalsIgnoreCase("1") && ChatFragment.isChatActive) {
                        intent.putExtra("is_chat_active", "1");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    // The notification is posted in every case, including after the immediate
                    // start above, and createNotification replaces this intent's flags with
                    // setFlags.
                    createNotification(body, intent);
                }
                remoteMessage.getNotification();
            }


        }
    }

    /**
     * Builds a notification on the channel id from string resources; tapping opens MainActivity
     * with no extras, and FLAG_ONE_SHOT lets the tap intent be sent only once.
     */
    private void sendPushNotification(String title, String messageBody) {

        Intent intentToStartActivity = new Intent(getApplicationContext(), MainActivity.class);
        intentToStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // Casting the millisecond clock to int keeps its low 32 bits, so calls made in different
        // milliseconds get different request codes.
        int uniqueInt = (int) System.currentTimeMillis();
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), uniqueInt, intentToStartActivity, PendingIntent.FLAG_ONE_SHOT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String channelId = getString(R.string.default_notification_channel_id);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setSmallIcon(R.drawable.app_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.app_icon))
                .setTicker(getApplicationContext().getResources().getString(R.string.app_name))
                .setContentTitle(title)
                .setContentText(messageBody).setTicker(getApplicationContext().getResources().getString(R.string.app_name))
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis());

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // nextInt(8999) gives 0 to 8998, so ids fall in 1000 to 9998; two posts drawing the same
        // id replace each other.
        int randNum = new Random().nextInt(9999 - 1000) + 1000;

        // Since android Oreo notification channel is needed.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    title,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(channelId);
            channel.enableLights(true);
            channel.setDescription(messageBody);

        }

        notificationManager.notify(randNum, builder.build());
    }

    /**
     * Same tap behaviour as sendPushNotification, but built without a channel id and with no
     * channel registered on any API level.
     */
    private void sendNotification(String title, String body) {
        Intent intentToStartActivity = new Intent(getApplicationContext(), MainActivity.class);
        intentToStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        int uniqueInt = (int) System.currentTimeMillis();
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), uniqueInt, intentToStartActivity, PendingIntent.FLAG_ONE_SHOT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.app_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.app_icon))
                        .setTicker(getApplicationContext().getResources().getString(R.string.app_name))
                        .setContentTitle(title)
                        .setContentText(body).setAutoCancel(true)
                        .setSound(soundUri)
                        .setContentIntent(contentIntent)
                        .setWhen(System.currentTimeMillis());

        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        int randNum = new Random().nextInt(9999 - 1000) + 1000;
        mNotificationManager.notify(randNum, mBuilder.build());
    }


    /**
     * Posts the notification used by onMessageReceived; the given intent, carrying the job extras,
     * becomes the tap action on a channel shared by all such notifications.
     */
    private void createNotification(String msg, Intent intent) {
        Random random = new Random();
        // Ids range from 0 to 98, so a new notification that draws the id of one still shown
        // replaces it.
        int notification_id = random.nextInt(99);
        // each notification its own request code, so a later push does not overwrite its job's extras
        int uniqueInt = (int) System.currentTimeMillis();
        // The channel id is the package name followed by "_channel_1", the same on every call.
        String CHANNEL_ID = getPackageName() + "_channel_" + 1;
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        String name = getString(R.string.app_name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            Logger.debug("CheckMobile >O" + msg);
            // The channel is created only the first time; later calls reuse it as registered.
            if (mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, getPackageName(), importance);
                // Configure the notification channel.
                notificationChannel.setDescription("my_package_" + "first" + "_channel");
                notificationChannel.enableVibration(true);
                notificationChannel.setLightColor(Color.GREEN);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            // setFlags discards any flags set earlier on this intent, such as NEW_TASK from
            // onMessageReceived, leaving CLEAR_TOP and SINGLE_TOP so an existing MainActivity in
            // the task receives the intent instead of a new one being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, uniqueInt,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentTitle(name).setSmallIcon(R.drawable.app_icon)
                    .setLargeIcon(BitmapFactory.decodeResource
                            (getApplicationContext().getResources(), R.drawable.app_icon))
                    .setContentText(msg).setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(getApplicationContext().getResources().getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(msg));

        } else {
            Logger.debug("CheckMobile <O" + msg);
            // Before Oreo there are no channels, so urgency is set per notification with
            // PRIORITY_HIGH at the end of this chain.
            builder = new NotificationCompat.Builder(this);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, uniqueInt,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentTitle(name).setSmallIcon(R.drawable.app_icon)
                    .setLargeIcon(BitmapFactory.decodeResource
                            (getApplicationContext().getResources(), R.drawable.app_icon))
                    .setContentText(msg).setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true).setContentIntent(pendingIntent)
                    .setTicker(getApplicationContext().getResources().getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(msg))
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        mNotificationManager.notify(notification_id, builder.build());

    }

}
