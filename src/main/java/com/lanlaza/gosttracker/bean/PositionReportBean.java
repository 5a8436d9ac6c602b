/*
 * Holds a position's coordinates, altitude, heading, speed and validity as strings; POI is left
 * untyped.
 */
package com.lanlaza.gosttracker.bean;

public class PositionReportBean {
	public String Altitude;
	public String Longitude;
	public String Heading;
	public String Speed;
	public String Latitude;
	public String valid;
	public Object POI;
}
