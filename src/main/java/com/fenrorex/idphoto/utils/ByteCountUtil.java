/*
 * Formats a byte count as a binary-unit string: magnitudes under 1024 print as whole bytes, and
 * larger ones are shifted down while a unit letter from "KMGTPE" advances.
 */
package com.fenrorex.idphoto.utils;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Locale;

public class ByteCountUtil {
    public static String humanReadableByteCountBin(long bytes) {
        // Long.MIN_VALUE has no positive absolute value, so it is clamped to Long.MAX_VALUE.
        long absB = bytes == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(bytes);
        if (absB < 1024) {
            return bytes + ".00 bytes";
        }
        long value = absB;
        CharacterIterator ci = new StringCharacterIterator("KMGTPE");
        for (int i = 40; i >= 0 && absB > 0xfffccccccccccccL >> i; i -= 10) {
            value >>= 10;
            ci.next();
        }
        value *= Long.signum(bytes);
        return String.format(Locale.KOREA,"%.2f %cB", value / 1024.0, ci.current());
    }

}
