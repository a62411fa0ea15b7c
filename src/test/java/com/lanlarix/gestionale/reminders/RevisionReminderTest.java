/*
 * Runs the revision reminder flow under Robolectric. A boot broadcast must arm a daily repeating
 * alarm aimed at RevisionReminderReceiver. A vehicle due in 15 days, stored in either date format,
 * must get one SMS, recorded per plate and date. A due vehicle with no phone must get a
 * notification instead. Each run delivers the receiver's broadcast ordered and waits for it to
 * finish.
 */
package com.lanlarix.gestionale.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import com.lanlarix.gestionale.data.DatabaseHelper;
import com.lanlarix.gestionale.data.Vehicle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RevisionReminderTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void bootArmsTheDailyCheck() {
        // The broadcast is queued on the main looper; idle() runs the boot receiver.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // The alarm's operation must carry an intent whose component is the reminder receiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(RevisionReminderReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dueVehiclesAreRemindedOnceAndThoseWithoutPhoneNotified() throws Exception {
        DatabaseHelper database = new DatabaseHelper(context);
        ShadowSmsManager sms = shadowOf(context.getSystemService(SmsManager.class));
        // A date 15 days ahead, which the test expects the receiver to treat as due. It is
        // formatted in both ways the vehicle form accepts.
        Calendar due = Calendar.getInstance(Locale.ITALY);
        due.add(Calendar.DAY_OF_YEAR, 15);
        String dueIt = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY).format(due.getTime());
        String dueIso = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALY).format(due.getTime());

        database.saveVehicle(vehicle("AB123CD", "Rossi Mario", "3331112222", dueIt));
        runReminders();
        assertTrue(sms.getLastSentTextMessageParams().getText().contains("AB123CD"));
        assertEquals("3331112222", sms.getLastSentTextMessageParams().getDestinationAddress());
        // The record is keyed by the plate and the date string exactly as saved.
        assertTrue(database.wasReminderSent("AB123CD", dueIt));

        // Bianchi sorts before Rossi, so a repeated SMS to AB123CD would be the last one sent.
        database.saveVehicle(vehicle("EF456GH", "Bianchi Anna", "3334445555", dueIso));
        // This run sees both vehicles. Only EF456GH may get an SMS, because AB123CD is already
        // recorded.
        runReminders();
        assertTrue(sms.getLastSentTextMessageParams().getText().contains("EF456GH"));
        assertTrue(database.wasReminderSent("EF456GH", dueIso));

        // Cleared so that null afterwards proves this run sent nothing.
        sms.clearLastSentTextMessageParams();
        database.saveVehicle(vehicle("IJ789KL", "Verdi Luca", "", dueIt));
        runReminders();
        assertNull(sms.getLastSentTextMessageParams());
        assertFalse(database.wasReminderSent("IJ789KL", dueIt));
        // Exactly one notification is expected: only IJ789KL lacks a phone.
        assertEquals(1, context.getSystemService(NotificationManager.class).getActiveNotifications().length);
        assertEquals("Revisione in scadenza: IJ789KL", shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()
                .get(0).extras.getString("android.title"));
    }

    /** Sends the alarm's broadcast ordered, so the result receiver runs once the receiver's thread finished. */
    private void runReminders() throws InterruptedException {
        // The latch is released by the result receiver, which an ordered broadcast calls last.
        CountDownLatch done = new CountDownLatch(1);
        context.sendOrderedBroadcast(new Intent(context, RevisionReminderReceiver.class), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done.countDown();
            }
        }, null, 0, null, null);
        // Waits up to 500 rounds of 10 ms, about 5 seconds, idling the main looper between waits
        // so queued main-thread work can run. The assertion then fails if the broadcast never
        // finished.
        for (int i = 0; i < 500 && !done.await(10, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, done.getCount());
    }

    /**
     * Sets only the four fields the reminders read; every other field keeps Vehicle's defaults.
     */
    private Vehicle vehicle(String plate, String customer, String phone, String revisionDate) {
        Vehicle vehicle = new Vehicle();
        vehicle.plate = plate;
        vehicle.customerName = customer;
        vehicle.phone = phone;
        vehicle.revisionDate = revisionDate;
        return vehicle;
    }
}
