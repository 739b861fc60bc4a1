/*
 * Shows short text as a brief toast through the platform Toast, whose name this class shares.
 */
package com.welteren.core.utils;

import android.content.Context;

public class Toast {

    public static void makeShort(Context context, String text) {
        android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
    }
}
