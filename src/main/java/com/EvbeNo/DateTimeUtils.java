package com.EvbeNo;

import android.util.Log;

import java.util.Date;

public class DateTimeUtils {

    /**
     * Days of a trip from startDate to endDate, both counted, so a trip that starts and ends on
     * one day is 1 day. Rounding keeps a daylight-saving hour from dropping a day.
     */
    public long countDays(Date startDate, Date endDate) {
        long different = endDate.getTime() - startDate.getTime();
        long daysInMilli = 1000 * 60 * 60 * 24;
        long elapsedDays = Math.round((double) different / daysInMilli) + 1;
        Log.i("countDays", "" + elapsedDays);
        return elapsedDays;
    }
}
