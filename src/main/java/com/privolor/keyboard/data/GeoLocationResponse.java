package com.privolor.keyboard.data;

/**
 * The geo service's answer.
 */
public class GeoLocationResponse {
    private String regionName;

    public String getRegionName() {
        return regionName;
    }
}
