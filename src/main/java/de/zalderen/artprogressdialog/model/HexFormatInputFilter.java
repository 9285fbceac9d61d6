package de.zalderen.artprogressdialog.model;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Input filter that accepts only hex digits, uppercases them and puts a space after every second
 * accepted digit.
 */
public class HexFormatInputFilter implements InputFilter {

    // Maximum number of hex characters, spaces not counted; -1 means no limit.
    private int maxLength = -1;
    /**
     * This counter is set at each filter call from the hex digits in front of the insertion point,
     * so it follows the digit's place in the current text.
     */
    private int counterForSpace = 0;

    public static final int HEX_INPUT_TYPE = 528528;

    private static final String EMPTY_STRING = "";
    private static final String SPACE_BAR_STRING = " ";

    public HexFormatInputFilter(int maxlength) {
        if (maxlength > 0) {
            maxLength = maxlength;
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        Pattern mPattern = Pattern.compile("^\\p{XDigit}+$");

        StringBuilder newInputText = new StringBuilder();

        String destString = dest.toString();
        String replacedString = destString.replaceAll(SPACE_BAR_STRING, "");

        // The limit checks the existing text, with spaces removed, and each new digit below. With
        // maxLength 4, dest "AB CD" holds 4 digits, 4 > 3, so any insertion is rejected.
        if (maxLength > 0) {
            if ((replacedString.length() > maxLength-1)) {
                return EMPTY_STRING;
            }
        }

        counterForSpace = destString.substring(0, dstart).replaceAll(SPACE_BAR_STRING, "").length() % 2;
        int addedDigits = 0;

        for (int i = start; i < end; i++) {
            if (maxLength > 0 && replacedString.length() + addedDigits >= maxLength) {
                break;
            }
            // A space passes this check but then fails the hex pattern, so only 0-9, a-f and A-F
            // get through.
            if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.isSpaceChar(source.charAt(i)))                    // Do not allow to input
            {
                return EMPTY_STRING;
            }

            Matcher matcher = mPattern.matcher(String.valueOf(source.charAt(i)));
            if (!matcher.matches()) {
                return EMPTY_STRING;
            }

            // Insert a space after every second hex character
            newInputText.append(source.charAt(i));
            addedDigits++;
            counterForSpace++;
            if (counterForSpace > 1) {
                counterForSpace = 0;
                newInputText.append(SPACE_BAR_STRING);
            }
        }

        // With the counter at 0, typing "abc" yields "AB C".
        return newInputText.toString().toUpperCase();
    }
}
