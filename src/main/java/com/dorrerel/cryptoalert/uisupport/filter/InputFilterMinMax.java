/*
 * Android calls filter before each edit of the field. Returning null keeps the edit and returning
 * an empty string discards it, so an edit is kept only if its result parses to a whole number no
 * greater than max.
 */
package com.dorrerel.cryptoalert.uisupport.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses an edit whose result is not a whole number or is above max. A number below min passes,
 * so that a value can be typed digit by digit; the caller checks min when it saves.
 */
public class InputFilterMinMax implements InputFilter {
    private final Integer max;

    public InputFilterMinMax(Integer min, Integer max) {
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Rebuilds the text as it would read after the edit: "12" with "3" typed at the end gives
        // "123", which is refused when max is 100.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // An empty result is kept so the field can be cleared.
        if (result.isEmpty()) {
            return null;
        }
        try {
            if (Integer.parseInt(result) <= max) {
                return null;
            }
        } catch (NumberFormatException e) {
            // not a whole number
        }
        return "";
    }
}
