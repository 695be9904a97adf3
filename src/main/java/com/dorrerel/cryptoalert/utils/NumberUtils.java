/*
 * Converts text to numbers and returns 0 for empty or unparseable input instead of throwing; a
 * null argument still throws when isEmpty is called.
 */
package com.dorrerel.cryptoalert.utils;

public class NumberUtils {
    /**
     * For example, "1.5" gives 1.5, while "" and "abc" both give 0, so a stored 0 cannot be told
     * apart from bad input.
     */
    public static Float parseFloat(String floatVal) {
        Float result;
        if (floatVal.isEmpty())
            result = 0F;
        else {
            try {
                result = Float.valueOf(floatVal);
            } catch (Exception exception) {
                result = 0F;
            }
        }
        return result;
    }

    /**
     * For example, "12" gives 12, while "1.5" and "99999999999" (beyond int range) both give 0.
     */
    public static Integer parseInt(String intVal) {
        Integer result;
        if (intVal.isEmpty())
            result = 0;
        else {
            try {
                result = Integer.valueOf(intVal);
            } catch (Exception exception) {
                result = 0;
            }
        }
        return result;
    }

}
