/*
 * Builds and posts the app's notifications: an ongoing foreground notice that reopens the main
 * screen, and auto-cancelling notices for disabled GPS or network. Each builder gets the app name
 * as title, a black accent, the notification icon and public visibility, then
 * NotificationChannelHelper applies a channel before the notification is built and posted. The GPS
 * and network notices share id 333333, so posting one replaces the other, while the foreground
 * notice uses 1999099. Exceptions are caught and passed to Logger.logError instead of being
 * thrown.
 */
package app.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.Settings;

import com.github.ivbaranov.mli.MaterialLetterIcon;

import family.tracker.my.R;
import family.tracker.my.activities.main.MainActivity;

public class NotificationHelper {

    public static final String TAG = "NotificationHelper";

    private static PendingIntent createContentIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK discards
        // the existing task, so the main screen opens as the only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with no update or cancel flag returns the existing matching PendingIntent
        // if one exists; FLAG_IMMUTABLE stops receivers from changing its intent.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Posts the notification as well as returning it; if any step throws, the result is null, so
     * callers must handle null.
     */
    public static Notification createForegroundNotification(Context context) {

        Notification.Builder builder = new Notification.Builder(context);

        String title = context.getString(R.string.application_name);
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();

        Notification foreground = null;
        try {

            MaterialLetterIcon materialLetterIcon = new MaterialLetterIcon(context);

            materialLetterIcon.setLetter(context.getString(R.string.application_name));
            materialLetterIcon.setLetterColor(Color.WHITE);
            materialLetterIcon.setShapeColor(Color.BLACK);

            builder.setContentIntent(createContentIntent(context));

            // setOngoing keeps the user from swiping the notice away while the foreground work
            // runs.
            builder.setColor(Color.BLACK)
                    .setStyle(bigTextStyle)
                    .setContentTitle(title)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setOngoing(true)
                    .setContentText(context.getString(R.string.notification_work_in_foreground))

                    .setPriority(Notification.PRIORITY_DEFAULT);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel is applied to the builder before build(), so the built Notification
            // carries it.
            NotificationChannelHelper.INSTANCE.applyChannel(notificationManager, builder, context);


            foreground = builder.build();

            // Posting under a fixed id replaces any earlier foreground notice rather than stacking
            // a new one.
            notificationManager.notify(1999099, foreground);
        } catch (Exception e) {
            Logger.logError(TAG, "Exception occurred while getForegroundNotification: " + e.getMessage(), e);
        }
        return foreground;

    }

    /**
     * Removes whichever notice was posted under the given id, for example 1999099 for the
     * foreground notice or 333333 for the GPS or network notice.
     */
    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager nMgr = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(notificationId);

    }

    public static void showGpsDisabledNotification(Context context) {
        try {


            String message = context.getString(R.string.gps_disabled);
            Notification.Builder builder = new Notification.Builder(context);
            String title = context.getString(R.string.application_name);
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.bigText(message);

            MaterialLetterIcon materialLetterIcon = new MaterialLetterIcon(context);

            materialLetterIcon.setLetter(context.getString(R.string.application_name));
            materialLetterIcon.setLetterColor(Color.WHITE);
            materialLetterIcon.setShapeColor(Color.BLACK);
            // Shows the post time, so the user can see when the missing GPS was reported.
            builder.setShowWhen(true);
            builder.setColor(Color.BLACK)
                    .setStyle(bigTextStyle)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.notification_icon)

                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setAutoCancel(true);

            // Tapping opens the system location settings; FLAG_CANCEL_CURRENT cancels any earlier
            // matching PendingIntent with request code 0 before creating this one.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE));

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannelHelper.INSTANCE.applyChannel(notificationManager, builder, context);


            Notification foreground = builder.build();

            // Shares its id with the network notice, so only the latest of the two stays visible.
            notificationManager.notify(333333, foreground);


        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError(TAG, "Ex", e);


        }


    }

    /**
     * Unlike the GPS notice, this one sets no content intent, so tapping it opens nothing.
     */
    public static void showNetworkDisabledNotification(Context context) {
        try {


            String message = context.getString(R.string.network_disabled);

            Notification.Builder builder = new Notification.Builder(context);

            String title = context.getString(R.string.application_name);


            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.bigText(message);


            MaterialLetterIcon materialLetterIcon = new MaterialLetterIcon(context);

            materialLetterIcon.setLetter(context.getString(R.string.application_name));
            materialLetterIcon.setLetterColor(Color.WHITE);
            materialLetterIcon.setShapeColor(Color.BLACK);
            builder.setShowWhen(true);
            builder.setColor(Color.BLACK)
                    .setStyle(bigTextStyle)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.notification_icon)

                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


            NotificationChannelHelper.INSTANCE.applyChannel(notificationManager, builder, context);


            Notification foreground = builder.build();

            // Reuses 333333, replacing a GPS notice if one is showing.
            notificationManager.notify(333333, foreground);


        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError(TAG, "Ex", e);


        }

    }

}
