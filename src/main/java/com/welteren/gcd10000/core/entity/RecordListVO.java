/*
 * Times stay the text the reply holds. Nothing parses them, and only the start is read back.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/** One record of a day's record list, filled by FieldUtils from the reply's keys. */
public class RecordListVO implements Serializable {

    private String start_time;
    private String end_time;

    public String getStart_time() {
        return start_time;
    }
}
