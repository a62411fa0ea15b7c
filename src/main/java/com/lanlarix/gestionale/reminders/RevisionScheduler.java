/*
 * Registers the repeating alarm that fires RevisionReminderReceiver once a day around 09:00.
 */
package com.lanlarix.gestionale.reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Locale;

public class RevisionScheduler {
    /**
     * The fixed request code 1001 yields the same PendingIntent on every call. Scheduling again
     * therefore replaces the existing alarm instead of adding a second one.
     */
    public static void scheduleDailyCheck(Context context) {
        Intent intent = new Intent(context, RevisionReminderReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                1001,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        Calendar calendar = Calendar.getInstance(Locale.ITALY);
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // E.g. a call at 10:30 sets the first run for tomorrow at 09:00, while a call at 08:00
        // sets it for today at 09:00. The inexact repeat lets the system shift delivery.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.setInexactRepeating(
                    AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY,
                    pendingIntent
            );
        }
    }
}
