package com.mirevio.antique.utils;

/**
 * Checks on the numbers typed into the upload forms, before they are parsed.
 */
public class NumberUtils {

    /** Whether s parses as an int. */
    public static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Whether s parses as a double. */
    public static boolean isNumber(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
