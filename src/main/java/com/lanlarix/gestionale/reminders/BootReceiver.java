/*
 * Re-registers the daily revision alarm whenever this receiver runs, because system alarms are
 * cleared by a reboot.
 */
package com.lanlarix.gestionale.reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        RevisionScheduler.scheduleDailyCheck(context);
    }
}
