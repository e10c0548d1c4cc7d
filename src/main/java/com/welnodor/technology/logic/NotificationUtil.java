/*
 * Builds the app's low-priority notification and wraps the NotificationManager calls that post and
 * cancel it. Both build methods go through createNotificationBuilder. On Android O and later it
 * first registers the minimum-importance channel. It then sets a tap target that reopens
 * MainActivity and can add a hibernate button that starts the Server service. NOTIFICATION_ID is
 * the default id for cancelNotification(Context); updateNotification and the other cancel take an
 * explicit id.
 */
package com.welnodor.technology.logic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.technology.MainActivity;

import stylistapp.killapps.appclosestopper.R;

public class NotificationUtil {
    /**
     * Base for PendingIntent request codes; the content intent uses base plus 2, giving 1002.
     */
    static int REQUEST_CODE_BASE = 1000;

    public static String TAG = "NotificationUtil";

    private static final String CHANNEL_ID = "my_channel_01";

    /**
     * Fixed when the class loads, from the clock modulo 10000, so it lies in 0 to 9999 and usually
     * changes with each process start.
     */
    public static final int NOTIFICATION_ID = (int) (System.currentTimeMillis() % 10000);

    public static Notification buildNotification(Context context) {
        NotificationCompat.Builder builder = createNotificationBuilder(context, true);
        return builder.build();
    }

    public static Notification buildEmptyNotification(Context context) {
        NotificationCompat.Builder builder = createNotificationBuilder(context, false);
        return builder.build();
    }

    public static void cancelAll(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, not only NOTIFICATION_ID.
        notificationManager.cancelAll();
    }

    /**
     * Only called on API 26 and later, where NotificationChannel exists; registering the same id
     * again does not create a duplicate channel.
     */
    private static void createChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelName = context.getResources().getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_MIN;

        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, channelName, importance);
        notificationChannel.setShowBadge(false);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);

        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Returns null if any step throws, after logging the exception.
     */
    private static NotificationCompat.Builder createNotificationBuilder(Context context, boolean showActions) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationUtil.createChannel(context);
            }

            int iconId = R.mipmap.ic_launcher;
            // API 21 and later gets a dedicated drawable; older versions fall back to the launcher
            // icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                iconId = R.drawable.ic_notif_app_icon;
            }

            Intent intent = new Intent(context, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity, delivering the intent to
            // its onNewIntent instead of stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 1002 and refreshes its
            // extras on each build.
            android.app.PendingIntent pendingIntent = android.app.PendingIntent
                    .getActivity(context, REQUEST_CODE_BASE + 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // PRIORITY_MIN governs placement before Android O, where channels do not exist.
            // setAutoCancel(false) keeps the notification after it is tapped.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(iconId)
                    .setPriority(Notification.PRIORITY_MIN).setContentIntent(pendingIntent)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setColor(ContextCompat.getColor(context, R.color.lightTheme_accent))
                    .setAutoCancel(false);

            if (showActions) {
                NotificationUtil.setupListeners(context, builder, Server.class);
            }

            return builder;
        } catch (Exception e) {
            LogHelper.logx(e);
            return null;
        }
    }

    /**
     * Adds one action that sends ACTION_HIBERNATE with the ARG_FROM_NOTIFICATION extra to Server.
     */
    private static void setupListeners(Context context, NotificationCompat.Builder builder, Class serviceClass) {
        PendingIntent actionIntent = null;
        Intent serviceIntent = new Intent(context, Server.class);
        serviceIntent.putExtra(Server.ARG_FROM_NOTIFICATION, "");
        serviceIntent.setAction(Server.ACTION_HIBERNATE);

        // From Android O the service is started through getForegroundService so a tap from the
        // background can launch it. FLAG_CANCEL_CURRENT drops any earlier PendingIntent with
        // request code 0 before making a new one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            actionIntent = PendingIntent.getForegroundService(context, 0, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            actionIntent = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        int iconId = R.drawable.ic_notif_activate;
        String actionStr = context.getResources().getString(R.string.notif_startHibernation);
        NotificationCompat.Action notifAction = new NotificationCompat.Action.Builder(iconId, actionStr, actionIntent).build();
        builder.addAction(notifAction);
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    public static void updateNotification(Context context, int id, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }
}
