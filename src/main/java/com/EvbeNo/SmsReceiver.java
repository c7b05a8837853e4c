/*
 * Turns each PDU of an SMS broadcast into a message, using the broadcast's format extra, and scans
 * its body for a run of digits. The first match is passed to the statically bound listener.
 */
package com.EvbeNo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives SMS_RECEIVED and hands the OTP of each message (its first group of at least four
 * digits) to the listener that OTPActivity binds. A message without one is ignored.
 */
public class SmsReceiver extends BroadcastReceiver {

    /**
     * Static, so a listener bound once is seen by whichever receiver instance handles a broadcast.
     * While it is null, matches are dropped.
     */
    private static SmsListener mListener;
    /**
     * Four or more digits, matched greedily. In "Your code 123456" the match is "123456"; "Ref
     * 987, OTP 4521" gives "4521", because the three-digit run is too short.
     */
    private static final Pattern OTP_PATTERN = Pattern.compile("\\d{4,}");

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        if (data == null) {
            return;
        }
        // There is one byte array per message part. Each part is matched on its own, and a part
        // with a match triggers its own callback.
        Object[] pdus = (Object[]) data.get("pdus");
        String format = data.getString("format");
        if (pdus == null) {
            return;
        }
        for (int i = 0; i < pdus.length; i++) {
            SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i], format);
            if (smsMessage == null) {
                continue;
            }
            String messageBody = smsMessage.getMessageBody();
            Log.i("SmsReceiver", "" + messageBody);
            // A null body is matched as an empty string, which finds nothing, instead of throwing.
            Matcher matcher = OTP_PATTERN.matcher(messageBody == null ? "" : messageBody);
            if (matcher.find() && mListener != null) {
                mListener.messageReceived(matcher.group());
            }
        }
    }

    /**
     * Replaces any previous listener; passing null stops delivery.
     */
    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }
}
