/*
 * Logs at info level. valueOf turns a null message into the text "null".
 */
package com.ralrino.p2pcms.util;

import android.util.Log;

public class LogManager {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
