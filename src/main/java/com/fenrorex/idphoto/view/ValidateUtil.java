/*
 * Regular-expression checks for e-mail addresses and phone numbers.
 */
package com.fenrorex.idphoto.view;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateUtil {

    public static final Pattern EMAIL_ADDRESS =
            Pattern.compile(
                    "[^@\\s]+" +
                            "@" +
                            "[^@\\s]+" +
                            "\\." +
                            "[^@\\s]+", Pattern.MULTILINE);

    public static final Pattern PHONE_NUMBER =
            Pattern.compile(
                    "\\b[\\d]{2,3}[\\d]{3,4}[\\d]{4}\\b", Pattern.MULTILINE);

    /**
     * matches needs the whole text to fit, as text with no spaces, exactly one @, and a dot
     * somewhere after it.
     */
    public static boolean isEmailAddress(String text) {
        return matchEmailAddress(text).matches();
    }

    /**
     * find succeeds on any run of 9 to 11 digits that does not touch letters, digits or
     * underscores; a run of 12 digits has no inner word boundary, so it fails.
     */
    public static boolean isTelNumber(String text) {
        return matchTelNumber(text).find();
    }


    public static Matcher matchEmailAddress(String text) {
        return EMAIL_ADDRESS.matcher(text);
    }

    public static Matcher matchTelNumber(String text) {
        return PHONE_NUMBER.matcher(text);
    }

}
