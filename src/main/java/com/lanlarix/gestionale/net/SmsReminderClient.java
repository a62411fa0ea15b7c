package com.lanlarix.gestionale.net;

import android.content.Context;
import android.os.Build;
import android.telephony.SmsManager;

import com.lanlarix.gestionale.data.Vehicle;

/**
 * Sends the revision reminder for one vehicle by SMS to the customer's phone.
 */
public class SmsReminderClient {
    private final Context context;

    public SmsReminderClient(Context context) {
        // The application context, so a client kept beyond the screen holds no Activity.
        this.context = context.getApplicationContext();
    }

    public String buildMessage(Vehicle vehicle) {
        return "Gentile " + vehicle.customerName + ", la revisione del veicolo targato " + vehicle.plate
                + " scade il " + vehicle.revisionDate + ". GARAGE ESEMPIO";
    }

    /**
     * True once the SMS is handed to the system. False when the vehicle has no phone or the send
     * throws, for example without the SEND_SMS permission.
     */
    public boolean sendRevisionReminder(Vehicle vehicle) {
        // A phone that is only spaces counts as missing.
        if (vehicle.phone.trim().isEmpty()) {
            return false;
        }
        try {
            // SmsManager is a system service only from API 31; older releases have getDefault.
            SmsManager manager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? context.getSystemService(SmsManager.class)
                    : SmsManager.getDefault();
            // No sent or delivery intents, so true means handed over, not delivered.
            manager.sendTextMessage(vehicle.phone.trim(), null, buildMessage(vehicle), null, null);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
