/*
 * Formats a byte count as a compact string with a unit suffix and no space, for example 2048
 * becomes "2KB" and 1536 becomes "1.50KB".
 */
package app.util;

import java.text.DecimalFormat;

public final class SizeFormatter {
    public static final SizeFormatter INSTANCE = null;
    public static final DecimalFormat FORMAT = new DecimalFormat("0.00");
    public static final String[] UNITS = {"Bytes", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB", "BB", "NB", "DB", "CB"};

    public static final String formatSize(long size) {
        if (size < 0) {
            return "-" + formatSize(-size);
        }
        double result = (double) size;
        int unitIndex = 0;

        // Example: 1,048,000 gives 1023.44 after one division, still at least 999.5, so a second
        // division yields 0.9994, printed as "1.00MB".
        while (result >= 999.5d) {
            result /= 1024;
            unitIndex++;
        }

        // Whole values, such as 999 bytes giving "999Bytes", print without decimals.
        if (((int) result) == result) {
            StringBuilder sb = new StringBuilder();
            sb.append((int) result);
            sb.append(UNITS[unitIndex]);
            return sb.toString();
        }

        return FORMAT.format(result) + UNITS[unitIndex];
    }
}
