/*
 * Formats a size as a scaled number plus a unit, and tests bit flags.
 */
package app.util;

import java.math.BigDecimal;

public class SizeFormatter {
    /**
     * Keeps dividing by blockSize while the next quotient is at least threshold, moving up one
     * unit each time and stopping at the last unit. It then rounds half-up to precision digits.
     * For 1536 with blockSize 1024, threshold 1, precision 1 and units [B, KB, MB], the result is
     * "1.5 KB".
     */
    public static String formatSize(
        double size, double blockSize, double threshold, int precision, String[] units, String separator) {
        if (blockSize <= 1 || threshold < 0) {
            throw new IllegalArgumentException();
        }
        if ((units == null) || (units.length <= 0)) {
            throw new IllegalArgumentException();
        }
        if (separator == null) {
            separator = " ";
        }
        int last = units.length - 1;
        int i = 0;
        String unit = units[last];
        while (i < last) {
            double x = size / blockSize;
            if (x < threshold) {
                unit = units[i];
                break;
            }
            size = x;
            ++i;
        }
        BigDecimal value = new BigDecimal(size);
        String suffix = (separator.length() > 0 ? (separator + unit) : unit);
        return value.setScale(precision, BigDecimal.ROUND_HALF_UP).toPlainString() + suffix;
    }

    /**
     * True only when every bit of test is also set in flags: 0b101 with test 0b100 gives true, and
     * a test of 0 always gives true.
     */
    public static boolean hasFlags(int flags, int test) {
        return (flags & test) == test;
    }
}
