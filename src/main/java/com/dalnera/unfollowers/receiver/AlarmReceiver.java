/*
 * Shows a reminder notification when the alarm broadcast arrives. onReceive builds a notification
 * with the app name as its title, a fixed text string and the app icon. A tap on it opens
 * MainActivity. The receiver posts the notification, then logs a "Notification Shown" event to
 * Answers.
 */
package com.dalnera.unfollowers.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.dalnera.unfollowers.App;
import com.dalnera.unfollowers.MainActivity;
import com.dalnera.unfollowers.R;
import com.dalnera.unfollowers.utils.Utils;

import java.util.Random;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        // Builds with App.context; the receiver's own context is used only for the intent and
        // PendingIntent.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(App.context);
        final String text = App.context.getResources().getString(R.string.notification_text);
        notificationBuilder.setContentTitle(App.context.getResources().getString(R.string.app_name));
        notificationBuilder.setContentText(text)
                .setSmallIcon(R.mipmap.ic_adb_white_18dp);
        notificationBuilder.setLargeIcon(Utils.getAppIconBitmap(App.context));
        // The notification disappears once tapped.
        notificationBuilder.setAutoCancel(true);

        Intent myIntent = new Intent(context, MainActivity.class);
        // A random request code makes a distinct PendingIntent on most deliveries instead of
        // matching an earlier one with the same intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, new Random().nextInt(), myIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);

        // Gets an instance of the NotificationManager service
        NotificationManager notificationManager =
                (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        notificationManager.notify(0, notificationBuilder.build());
        // Because the notification id is fixed at 0, each alarm replaces the previous notification
        // rather than adding another. The event is logged only after posting.
        Answers.getInstance().logCustom(new CustomEvent("Notification Shown"));
    }

}
