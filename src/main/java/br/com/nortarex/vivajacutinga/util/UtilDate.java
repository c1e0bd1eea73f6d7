/*
 * Turns a past epoch-millisecond timestamp into a short age string ending in s, m, h, d or a. A
 * null timestamp gives an empty string.
 */
package br.com.nortarex.vivajacutinga.util;

/**
 * Date formatter.
 */
public class UtilDate {

    public static String formatTime(Long timestamp) {
        String formattedTime = "";
        if (timestamp != null) {
            // Each unit is the floored quotient of the previous one, and the first unit below its
            // limit is used. Example: 90,000,000 ms is 90000 s, 1500 m and 25 h, which gives "1d".
            // 400 days gives "1a". A future timestamp makes diff negative, which is under 60 and
            // yields a negative seconds value.
            long diff = System.currentTimeMillis() - timestamp;
            long seconds = diff / 1000;
            if (seconds < 60) {
                formattedTime = seconds + "s";
            } else {
                long minutes = seconds / 60;
                if (minutes < 60) {
                    formattedTime = minutes + "m";
                } else {
                    long hours = minutes / 60;
                    if (hours < 24) {
                        formattedTime = hours + "h";
                    } else {
                        long days = hours / 24;
                        if (days < 365) {
                            formattedTime = days + "d";
                        } else {
                            long years = days / 365;
                            formattedTime = years + "a";
                        }
                    }
                }
            }
        }
        return formattedTime;
    }
}
