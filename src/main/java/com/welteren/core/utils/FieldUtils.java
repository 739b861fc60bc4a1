/*
 * Fills beans from JSON by reflection, matching each declared field to the JSON key with the same
 * name.
 */
package com.welteren.core.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

public class FieldUtils {

    /**
     * A new bean of the class (which needs a no-argument constructor) whose fields are filled
     * from the JSON keys of the same names; String fields take a nested object as its JSON text.
     * Null when the JSON or a value does not fit.
     */
    public static Object convertBeanByJson(Class<?> clazz, String json) {
        try {
            JSONObject o = new JSONObject(json);
            Object bean = clazz.newInstance();
            for (Field field : clazz.getDeclaredFields()) {
                String key = field.getName();
                // Static fields and absent keys are skipped and keep their defaults. Inherited
                // fields are never visited, since only declared ones are listed.
                if (Modifier.isStatic(field.getModifiers()) || !o.has(key)) {
                    continue;
                }
                field.setAccessible(true);
                // int fields take getInt and all others take getString, which turns 5 into "5". A
                // field of any other type makes set throw, and the call returns null.
                field.set(bean, field.getType() == int.class ? o.getInt(key) : o.getString(key));
            }
            return bean;
        } catch (Exception e) {
            return null;
        }
    }
}
