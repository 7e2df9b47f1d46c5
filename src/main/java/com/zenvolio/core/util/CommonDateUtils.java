/*
 * Gives the wall-clock time as milliseconds since the Unix epoch.
 */
package com.zenvolio.core.util;

public class CommonDateUtils {

    /**
     * Now, in milliseconds.
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
