/*
 * Turns a plan code, or a count of years, months and days, into an end time by adding it to a
 * purchase time with calendar arithmetic.
 */
package com.melrilin.lib.license;

import java.util.Calendar;

public class LicensePeriod {
    
    /**
     * These are fixed-length spans; getEndTime does not use them.
     */
    public final static long PERIOD_DAY = 1000*60*60*24; // 1 day duration
    public final static long PERIOD_MONTH = PERIOD_DAY * 30; // 1 month duration
    public final static long PERIOD_YEAR = PERIOD_DAY * 365; // 1 year duration
    
    public final static int ONE_MONTH = 1;
    public final static int THREE_MONTHS = 2;
    public final static int SIX_MONTHS = 3;
    public final static int ONE_YEAR = 4;
    public final static int ALL = 5;
    
    private int year = 0;
    private int month = 0;
    private int day = 0;
    
    /**
     * Unknown codes leave all three counts at zero, so getEndTime returns the purchase time
     * unchanged; ALL becomes 1000 years.
     */
    public LicensePeriod(int period) {
        if (period == ALL) {
            year = 1000;
        } else if (period == ONE_YEAR) {
            year = 1;
        } else if (period == SIX_MONTHS) {
            month = 6;
        } else if (period == THREE_MONTHS) {
            month = 3;
        } else if (period == ONE_MONTH) {
            month = 1;
        }
    }
    
    public LicensePeriod(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }
    public int getYear() {
        return year;
    }
    public void setYear(int year) {
        this.year = year;
    }
    public int getMonth() {
        return month;
    }
    public void setMonth(int month) {
        this.month = month;
    }
    public int getDay() {
        return day;
    }
    public void setDay(int day) {
        this.day = day;
    }

    /**
     * Adds days, then months, then years, skipping any count not above zero. The order matters
     * near month ends: Jan 30 plus 1 day and 1 month gives Jan 31, then the last day of February.
     */
    public long getEndTime(long purchaseTime) {
        Calendar toDate = Calendar.getInstance();
        toDate.setTimeInMillis(purchaseTime);
        if (day > 0)
            toDate.add(Calendar.DAY_OF_MONTH, day);
        if (month > 0)
            toDate.add(Calendar.MONTH, month);
        if (year > 0)
            toDate.add(Calendar.YEAR, year);
        return toDate.getTimeInMillis();
    }
}
