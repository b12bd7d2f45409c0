/*
 * Converts string values from API responses into Java types, turning input that cannot be parsed
 * into a fixed default instead of throwing.
 */
package com.sellano.android.racingjunk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class JsonHelper {

    private static final String ApiResponseDateFormat = "yyyy-MM-dd HH:mm:ss Z";

    /** 
     * Return parsed boolean value from passed String
     * 
     * Parses values represented in 1 or 0 (which return false)
     * or true or false
     */
    public static boolean parseBoolean(String value) {
        boolean result = false;
        
        // Numeric strings are tried first: any positive integer is true, zero or negative is
        // false. Anything else, including null, falls back to Boolean.parseBoolean, which is true
        // only for "true" in any letter case.
        try{
            int numberValue = Integer.parseInt(value);
            if(numberValue > 0) {
                result = true;
            }
        } catch(NumberFormatException nfe) {
            result = Boolean.parseBoolean(value);
        }
        
        return result;
    }

    /**
     * Parse a date represented by format having offset <br>
     * <b>2013-07-22 09:56:38 -0400</b>.
     */
    public static long parseDate(String dateString) {
        long unixTime = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat(ApiResponseDateFormat);

        try {
            unixTime = dateFormat.parse(dateString).getTime();
        } catch (ParseException e) {
            // If we can't parse the date, then just set it to in the past (Unix
            // time 0).
        }

        return unixTime;
    }
}
