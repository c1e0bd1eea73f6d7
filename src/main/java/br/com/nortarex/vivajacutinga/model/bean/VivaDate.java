/*
 * Converts between these fields and epoch milliseconds. dateInMillis and parseDate both go through
 * a Calendar in the default time zone, so a round trip on one device keeps the time to the second
 * and drops the milliseconds.
 */
package br.com.nortarex.vivajacutinga.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

/**
 * Date in the layout Gson gives a Calendar (month 0-based), read in the device time zone.
 */
public class VivaDate {

    @SerializedName("year")
    @Expose
    private Integer year;

    @SerializedName("month")
    @Expose
    private Integer month;

    @SerializedName("dayOfMonth")
    @Expose
    private Integer dayOfMonth;

    @SerializedName("hourOfDay")
    @Expose
    private Integer hourOfDay;

    @SerializedName("minute")
    @Expose
    private Integer minute;

    @SerializedName("second")
    @Expose
    private Integer second;

    public Integer getYear() {
        return year;
    }

    public Integer getMonth() {
        return month;
    }

    public Integer getDayOfMonth() {
        return dayOfMonth;
    }

    public Integer getHourOfDay() {
        return hourOfDay;
    }

    public Integer getMinute() {
        return minute;
    }

    /**
     * Epoch milliseconds of this date; a missing field counts as 0.
     */
    public Long dateInMillis() {
        Calendar calendar = Calendar.getInstance();
        // getInstance starts at the current moment and set leaves MILLISECOND alone, so clear
        // zeroes it first.
        calendar.clear();
        // The Calendar is lenient, so a missing dayOfMonth, read as 0, rolls back to the last day
        // of the previous month instead of failing.
        calendar.set(valueOf(year), valueOf(month), valueOf(dayOfMonth), valueOf(hourOfDay),
                valueOf(minute), valueOf(second));
        return calendar.getTimeInMillis();
    }

    /**
     * Fills every field from epoch milliseconds.
     */
    public void parseDate(Long millis) {
        Calendar calendar = Calendar.getInstance();
        // A null argument throws NullPointerException when unboxed.
        calendar.setTimeInMillis(millis);
        year = calendar.get(Calendar.YEAR);
        // Kept 0-based as Calendar gives it, which is the same form dateInMillis expects.
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
    }

    private static int valueOf(Integer field) {
        return field != null ? field : 0;
    }
}
