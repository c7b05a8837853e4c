/*
 * Single-method callback that receives the digit code SmsReceiver extracts from an incoming SMS.
 */
package com.EvbeNo;

public interface SmsListener {
    public void messageReceived(String messageText);
}
