/*
 * Names the folder on shared external storage where snapshots go, computed once when the class
 * loads.
 */
package com.welteren.gcd10000.core.device.custom;

import android.os.Environment;

public class Monitor {

    /** Where snapshots are saved, as DID_channel.jpg, in a folder per user when one is signed in. */
    public static final String SCREENSHOT_DIR = Environment.getExternalStorageDirectory().getPath() + "/P2PCMS/Screenshot";
}
