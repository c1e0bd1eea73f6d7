/*
 * Turns each incoming GCM push into a system notification. The message extra is parsed from JSON
 * into a Notification, pushed onto the static sNotSeenNotifications list and written back as JSON
 * into the intent that opens HomeActivity. With two or more stacked notifications the builder gets
 * an inbox style listing the unseen texts, otherwise a big-text style. The badge updates the
 * launcher count and posts an EventBus event, FALE_BEM and FALE_MAL actions post a
 * NewMessageEvent, and the notification is shown only while App's flag is null or true.
 */
package br.com.nortarex.vivajacutinga.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import br.com.nortarex.vivajacutinga.App;
import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.activity.HomeActivity;
import br.com.nortarex.vivajacutinga.model.bean.Notification;
import br.com.nortarex.vivajacutinga.model.event.NewMessageEvent;
import br.com.nortarex.vivajacutinga.model.event.NewNotificationEvent;
import br.com.nortarex.vivajacutinga.util.LogHandler;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;

public class MyGcmListenerService extends GcmListenerService {
    public static final String NOTIFICATIONS_ACTION_TAG = "NOTIFICATIONS_ACTION_TAG";
    private static final String TAG = "(GCM) MyGcmListenerService";

    /**
     * Shared by every push in the process; null until the first push, and emptied only by
     * clearAllNotifications.
     */
    private static List<Notification> sNotSeenNotifications;

    @Override public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        LogHandler.d(TAG, "onMessageReceived");
        LogHandler.d(TAG, "From: " + from);
        LogHandler.d(TAG, "Message: " + message);

        sendNotification(message);
    }

    // Builds and shows a notification from the received JSON message
    private void sendNotification(String message) {
        LogHandler.d(TAG, "sendNotification: Message = " + message);

        Notification notification = new Gson().fromJson(message, Notification.class);
        // Added before the style is chosen, so the size includes this push: the second push in a
        // row is the first to get the inbox style.
        addNewNotificationToStack(notification);

        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(NOTIFICATIONS_ACTION_TAG, new Gson().toJson(notification));

        // An earlier push's pending intent that was not tapped is reused, with this push's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(notification.getTexto())
                .setAutoCancel(true)
                .setDefaults(android.app.Notification.DEFAULT_ALL)
                .setPriority(android.app.Notification.PRIORITY_HIGH)
                .setGroup(notification.getAcao())
                .setGroupSummary(true)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        if (sNotSeenNotifications != null && sNotSeenNotifications.size() > 1) {
            addLineToNotification(notificationBuilder);
        } else {
            notificationBuilder.setStyle(
                    new NotificationCompat.BigTextStyle().bigText(notification.getTexto()));
        }


        // A null or zero badge removes the launcher count; a badge of 3 shows 3 and posts
        // NewNotificationEvent(3).
        if(notification.getBadge() != null && notification.getBadge() > 0 ){
            ShortcutBadger.applyCount(this, notification.getBadge());

            EventBus.getDefault().post(new NewNotificationEvent(notification.getBadge()));
        } else {
            ShortcutBadger.removeCount(this);
        }

        // getAcao is dereferenced here, so it must be set for the notification to reach notify.
        if(notification.getAcao().equals(
                br.com.nortarex.vivajacutinga.model.bean.Notification.NotificationAction.FALE_BEM.code )
                || notification.getAcao().equals(
                br.com.nortarex.vivajacutinga.model.bean.Notification.NotificationAction.FALE_MAL.code )){
            EventBus.getDefault().post(new NewMessageEvent());
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each push replace the one on screen; the null test lets
        // notifications show before App's flag has ever been set.
        if (App.shouldShowNotification() == null || App.shouldShowNotification()) {
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }
    }

    public static void clearAllNotifications() {
        if (sNotSeenNotifications != null) { sNotSeenNotifications.clear(); }
    }

    public static void addNewNotificationToStack(Notification notification) {
        if (sNotSeenNotifications == null) {
            sNotSeenNotifications = new ArrayList<>();
        }

        sNotSeenNotifications.add(notification);
    }

    /**
     * True from two stacked notifications on, the same test sendNotification uses to pick the
     * inbox style.
     */
    public static boolean hasNotificationStack() {
        return sNotSeenNotifications != null && sNotSeenNotifications.size() > 1;
    }

    /**
     * The title counts every stacked notification, but lines are added only for those not yet
     * seen; three stacked with one seen give the title "3 Novas Notificações" and two lines. With
     * fewer than two it sets an empty inbox style.
     */
    public void addLineToNotification(NotificationCompat.Builder notificationBuilder) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        if (sNotSeenNotifications != null && sNotSeenNotifications.size() > 1) {
            notificationBuilder.setContentTitle(
                    sNotSeenNotifications.size() + " Novas Notificações");
            inboxStyle.setBigContentTitle(sNotSeenNotifications.size() + " Novas Notificações");
            for (Notification notSeen : sNotSeenNotifications) {
                if (!notSeen.getVisualizada()) {
                    inboxStyle.addLine(notSeen.getTexto());
                }
            }
        }

        notificationBuilder.setStyle(inboxStyle);
    }
}
