/*
 * Plain latitude and longitude pair in degrees, with public mutable fields.
 */
package com.zenvolio.core.bean;

public class Location {
    public double latitude;
    public double longitude;
}
