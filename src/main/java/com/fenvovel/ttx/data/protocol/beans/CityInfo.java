/*
 * Holds the city code and street of a resolved location as two strings, stored and returned
 * unchanged.
 */
package com.fenvovel.ttx.data.protocol.beans;

/**
 * The city (and street) of a location, as the server resolves it.
 */
public class CityInfo {
    /** city code */
    private String city;
    private String street;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }
}
