/*
 * Reads typed values from an untyped Map, such as parsed JSON. Each getter returns the caller's
 * default when the key is missing or its value is null. Only getInt also converts strings: the
 * other getters cast the value to Number directly.
 */
package com.fenvovel.ttx.data.util;

import java.util.Map;

public class JsonUtil {

    /**
     * Accepts both numeric strings and Numbers. "999" gives 999, while "9.5" fails to parse,
     * prints a stack trace and returns the default. A Number 9.5 truncates to 9, and a value of
     * any other type leaves the default.
     */
    public static int getInt(String key, Map mapper, int defaultValue) {
        if (mapper.containsKey(key)) {
            Object data = mapper.get(key);
            if (data instanceof java.lang.String) { // if this is String
                try {
                    // e.g. "999" -> (int)999
                    defaultValue = new Integer((String) data).intValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (data instanceof java.lang.Number) {
                Number dataNumber = (Number) data;
                if(dataNumber != null){
                    defaultValue = dataNumber.intValue();
                }
            }
        }
        return defaultValue;
    }
    
    /**
     * Unlike getInt, a String value is not parsed: the cast to Number throws ClassCastException to
     * the caller.
     */
    public static long getLong(String key, Map mapper, long defaultValue) {
        if (mapper.containsKey(key)) {
            Number number = (Number)mapper.get(key);
            if(number != null){
                defaultValue = number.longValue();
            }
        }
        return defaultValue;
    }
    
    public static short getShort(String key, Map mapper, short defaultValue) {
        if (mapper.containsKey(key)) {
            Number number = (Number)mapper.get(key);
            if(number != null){
                // Narrows to 16 bits, so for example 70000 becomes 70000 - 65536 = 4464.
                defaultValue = number.shortValue();
            }
        }
        return defaultValue;
    }
    
    public static double getDouble(String key, Map mapper, double defaultValue) {
        if (mapper.containsKey(key)) {
            Number number = (Number)mapper.get(key);
            if(number != null){
                defaultValue = number.doubleValue();
            }
        }
        return defaultValue;
    }
    
    public static float getFloat(String key, Map mapper, float defaultValue) {
        if (mapper.containsKey(key)) {
            Number number = (Number)mapper.get(key);
            if(number != null){
                // Converting to float can lose precision on large or finely detailed values.
                defaultValue = number.floatValue();
            }
        }
        return defaultValue;
    }

}
