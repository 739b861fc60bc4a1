/*
 * Replacement for the outside tools library (not served), written from its callers: only
 * isEmpty.
 */
package com.lingdian.common.tools.util;

public class Tools {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
