/*
 * Debounces taps with one time stamp shared by the whole process.
 */
package com.ralrino.p2pcms.util;

import android.os.SystemClock;

public class DoubleClickAble {

    private static long lastClickTime;

    /** True for a tap that comes less than 500 ms after the last tap taken. */
    public synchronized static boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        long delta = time - lastClickTime;
        // A rejected tap leaves the time unchanged: with taps every 300 ms, the ones at 0, 600 and
        // 1200 ms pass.
        if (0 < delta && delta < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
