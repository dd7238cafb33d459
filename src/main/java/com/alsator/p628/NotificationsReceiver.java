/*
 * Turns a received broadcast into a status-bar notification whose text comes from the text extra
 * and whose tap opens MainActivity with all other extras copied over as strings. Both the
 * pending-intent request code and the notification id come from one counter kept in private shared
 * preferences, which is read and advanced on every call.
 */
package com.alsator.p628;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.alsator.p628.globals.Globals;

public class NotificationsReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The text extra is used for both the content text and the ticker; it is null when the
        // broadcast carries no such key.
        String text = (String)intent.getExtras().get(Globals.notificationsTextKey());
        Intent activityIntent = new Intent(context, MainActivity.class);

        // Every key except the text key is forwarded through getString, so each forwarded value
        // reaches the activity as a String, and a value of another type is read as null.
        for (String key: intent.getExtras().keySet())
        {
            if (key == null || !key.equals(Globals.notificationsTextKey()))
                activityIntent.putExtra(key, intent.getExtras().getString(key));
        }

        // The request code is a new one from the counter, so FLAG_UPDATE_CURRENT never hands these
        // extras to the pending intent of an earlier notification.
        PendingIntent pending = PendingIntent.getActivity(context, getUniqueInt(context), activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setSmallIcon(R.drawable.icon_notification);
        builder.setContentTitle(context.getText(R.string.app_name));
        builder.setContentText(text);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(pending);
        builder.setAutoCancel(true);
        builder.setTicker(text);

        Notification notification = builder.build();
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The counter is called a second time here, so the notification id is one above the
        // request code: with a stored value of 5, the request code is 5, the id is 6 and the
        // stored value ends at 7.
        manager.notify(getUniqueInt(context), notification);
    }

    /**
     * Returns a new notification id, counting up a value stored in the preferences
     */
    private int getUniqueInt(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("NotificationPreferences", Context.MODE_PRIVATE);
        // Starts at 0 when no id has been stored yet.
        int id = settings.getInt("id", 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("id", id + 1);
        // commit writes synchronously, so the second call within the same onReceive already reads
        // the incremented value.
        editor.commit();

        return id;
    }
}
