/*
 * Plain holder for longitude, latitude and city strings.
 */
package com.weldeno.internal.data;

public class CHLocation {
    public String longitude;
    public String latitude;
    public String city;
}
