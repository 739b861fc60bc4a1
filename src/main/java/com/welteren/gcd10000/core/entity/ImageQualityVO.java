/*
 * Has no constructor arguments and no setters, so only reflection fills it, and its field names
 * must stay equal to the reply keys.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/** A channel's image quality reply, filled by FieldUtils from the reply's keys. */
public class ImageQualityVO implements Serializable {

    private String channel;
    /** the "video" object of the reply, as JSON text */
    private String video;

    public String getVideo() {
        return video;
    }
}
