/*
 * Runs the daily revision check fired by the alarm that RevisionScheduler sets. Each vehicle the
 * database reports as due within 15 days gets an SMS reminder, and a success is recorded per plate
 * and revision date. A failed SMS instead posts a notification that opens the SMS app with the
 * same message. Nothing is recorded on failure, so the next daily run tries again.
 */
package com.lanlarix.gestionale.reminders;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.lanlarix.gestionale.R;
import com.lanlarix.gestionale.data.DatabaseHelper;
import com.lanlarix.gestionale.data.Vehicle;
import com.lanlarix.gestionale.net.SmsReminderClient;

import java.util.List;

public class RevisionReminderReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "revisioni";

    @Override
    public void onReceive(Context context, Intent intent) {
        // goAsync keeps the broadcast alive while database and network work runs off the main
        // thread. finish() in the finally block releases it even if a step throws.
        final PendingResult result = goAsync();
        new Thread(() -> {
            try {
                DatabaseHelper database = new DatabaseHelper(context);
                SmsReminderClient sms = new SmsReminderClient(context);
                List<Vehicle> due = database.getVehiclesDueInDays(15);

                for (Vehicle vehicle : due) {
                    if (database.wasReminderSent(vehicle.plate, vehicle.revisionDate)) {
                        continue;
                    }

                    if (sms.sendRevisionReminder(vehicle)) {
                        database.markReminderSent(vehicle.plate, vehicle.revisionDate);
                    } else {
                        showNotification(context, vehicle, sms.buildMessage(vehicle));
                    }
                }
            } finally {
                result.finish();
            }
        }).start();
    }

    private void showNotification(Context context, Vehicle vehicle, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;

        // Notification channels are needed from Android O on, so one is registered before posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Revisioni",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            manager.createNotificationChannel(channel);
        }

        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.setData(Uri.parse("smsto:" + Uri.encode(vehicle.phone)));
        smsIntent.putExtra("sms_body", message);
        // Tapping the notification opens an SMS composer addressed to the vehicle's phone, with
        // the reminder text as the body.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                smsIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID)
                : new Notification.Builder(context);

        builder
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Revisione in scadenza: " + vehicle.plate)
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // The id is derived from plate plus revision date, so a repeated failure for the same
        // revision replaces its notification instead of adding another.
        manager.notify((vehicle.plate + vehicle.revisionDate).hashCode(), builder.build());
    }
}
