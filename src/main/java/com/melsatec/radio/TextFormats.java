/*
 * Formats millisecond durations as clock text and keeps byte-unit sizes and names paired by index,
 * largest unit first.
 */
package com.melsatec.radio;

/** Various text conversion/formatting algorithms. */
@SuppressWarnings("unused")
public final class TextFormats {
    /**
     * Integer division drops fractions: 3725000 ms is 3725 s and gives "1:02:05", 59999 ms gives
     * "0:59", and anything under one second, negatives included, gives "0:00".
     */
    public static String formatDuration(int milliseconds){
        int seconds = (int) (milliseconds / 1000);

        return  seconds >= 60 * 60
                ? String.format("%d:%02d:%02d",
                        (int)(seconds / 3600),
                        (int)(seconds % 3600 / 60),
                        (int)(seconds % 60))
                : seconds > 0
                    ? String.format("%d:%02d",
                        (int)(seconds / 60),
                        (int)(seconds % 60))
                    : "0:00";
    }


    static final long[] BYTE_UNIT_SIZES = { 1024L * 1024L * 1024L * 1024L, 1024L * 1024L * 1024L, 1024L * 1024L, 1024L, 1L };
    static final String[] BYTE_UNIT_NAMES = { "TB", "GB", "MB", "KB", "bytes" };
}
