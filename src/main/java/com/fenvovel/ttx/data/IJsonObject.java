/*
 * Contract for objects that render themselves as a JSON string.
 */
package com.fenvovel.ttx.data;

public  interface IJsonObject {
    public String toJsonString();
}
