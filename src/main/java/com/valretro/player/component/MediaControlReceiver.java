/*
 * Shows a media-style notification with previous, play or pause, next and close actions, and
 * handles the broadcasts those actions send. setup stores the player and the activity to reopen in
 * static fields, and buildNotification and onReceive both read them. Each action is a broadcast
 * back to this receiver; its intent action string is the button label, which onReceive matches in
 * its switch. The notification and its pending intents share the id 1000, which cancelNotification
 * and the Close action also use.
 */
package com.valretro.player.component;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.ExoPlayer;

import org.apache.commons.lang3.StringUtils;

import resources.IconIds;

public class MediaControlReceiver extends BroadcastReceiver {
    /**
     * Static, so the receiver instance the system creates for each broadcast sees the values
     * stored by setup.
     */
    private static Class<?> activityClass;
    private static ExoPlayer player;

    /**
     * Removes the notification posted by buildNotification under id 1000.
     */
    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1000);
    }

    public static void setup(Class<?> activityClass, ExoPlayer player) {
        MediaControlReceiver.activityClass = activityClass;
        MediaControlReceiver.player = player;
    }

    /**
     * Creates the silent channel on first use, builds the notification, posts it under id 1000 and
     * returns it. The middle action reflects player.isPlaying() only at build time, so the
     * notification must be rebuilt for it to flip between Play and Pause.
     */
    public static Notification buildNotification(Context context, String title, String desc, MediaSessionCompat mediaSession) {
        int previousIcon = IconIds.PREVIOUS;
        int nextIcon = IconIds.NEXT;
        int closeIcon = IconIds.CLOSE;
        String previousText = "Previous";
        String nextText = "Next";
        String closeText = "Close";
        String playId = "PlayerController";
        int code = 1000;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only once; later calls reuse it by its id.
        if (manager.getNotificationChannel(playId) == null) {
            NotificationChannel channel = new NotificationChannel(playId, playId, NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.setSound(null, null);
            channel.enableVibration(false);
            // VISIBILITY_SECRET keeps the notification off the lock screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            manager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context.getApplicationContext(), playId);
        notification.setSmallIcon(IconIds.SMALL_ICON);
        notification.setContentTitle(title);
        notification.setContentText(desc);
        notification.setCategory(NotificationCompat.CATEGORY_TRANSPORT);
        notification.setShowWhen(false);
        notification.setAutoCancel(false);

        // The compact view shows the first three actions in order: previous, play or pause, and
        // next.
        notification.setStyle(
                new androidx.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(0, 1, 2)
                        .setMediaSession(mediaSession.getSessionToken())
        );

        // Without setup having stored an activity class, the notification has no content intent,
        // and tapping it opens nothing.
        if (activityClass != null) {
            Intent contentIntent = new Intent(context, activityClass);
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntentPending = PendingIntent.getActivity(context, code, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notification.setContentIntent(contentIntentPending);
        }

        Intent previousIntent = new Intent(context, MediaControlReceiver.class);
        previousIntent.setAction(previousText);
        // All broadcast intents use request code 1000 but different actions, so each one is a
        // separate PendingIntent. FLAG_CANCEL_CURRENT replaces only an earlier one with the same
        // action.
        PendingIntent previousPending = PendingIntent.getBroadcast(context, code, previousIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.addAction(previousIcon, previousText, previousPending);

        // Requires setup to have stored a player before this call.
        if (player.isPlaying()) {
            Intent pauseIntent = new Intent(context, MediaControlReceiver.class);
            pauseIntent.setAction("Pause");
            PendingIntent pausePending = PendingIntent.getBroadcast(context, code, pauseIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notification.addAction(IconIds.PAUSE, "Pause", pausePending);
        } else {
            Intent playIntent = new Intent(context, MediaControlReceiver.class);
            playIntent.setAction("Play");
            PendingIntent playPending = PendingIntent.getBroadcast(context, code, playIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notification.addAction(IconIds.PLAY, "Play", playPending);
        }

        Intent nextIntent = new Intent(context, MediaControlReceiver.class);
        nextIntent.setAction(nextText);
        PendingIntent nextPending = PendingIntent.getBroadcast(context, code, nextIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.addAction(nextIcon, nextText, nextPending);

        Intent closeIntent = new Intent(context, MediaControlReceiver.class);
        closeIntent.setAction(closeText);
        PendingIntent closePending = PendingIntent.getBroadcast(context, code, closeIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.addAction(closeIcon, closeText, closePending);

        Notification notify = notification.build();
        // FLAG_NO_CLEAR keeps the notification from being removed by a clear-all.
        notify.flags |= Notification.FLAG_NO_CLEAR;
        manager.notify(code, notify);
        return notify;
    }

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts with no action, or that arrive before setup has stored a player, are ignored.
        if (StringUtils.isEmpty(action)) {
            return;
        }
        if (player == null) {
            return;
        }
        // The cases match the action strings set in buildNotification; any other action does
        // nothing.
        switch (action) {
            case "Pause":
                player.pause();
                break;
            case "Play":
                player.play();
                break;
            case "Previous":
                player.seekToPrevious();
                break;
            case "Next":
                player.seekToNext();
                break;
            // Close removes the notification and then ends the whole process with System.exit.
            case "Close": {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(1000);
                System.exit(0);
                break;
            }
        }
    }
}
