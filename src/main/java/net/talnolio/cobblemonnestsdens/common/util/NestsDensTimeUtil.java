/*
 * Converts seconds, minutes and hours into ticks at 20 per second.
 */
package net.talnolio.cobblemonnestsdens.common.util;

public final class NestsDensTimeUtil {
    private NestsDensTimeUtil() {}

    public static int getTimeSec(int seconds) {
        return 20 * seconds;
    }

    public static int getTimeMin(int minutes) {
        return 1200 * minutes;
    }

    public static int getTimeHour(int hours) {
        return 72000 * hours;
    }

    /**
     * Out-of-range longs saturate at the int limits instead of wrapping.
     */
    public static int toIntTicks(long ticks) {
        return (int)Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, ticks));
    }
}
