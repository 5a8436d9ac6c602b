/*
 * Holds a returned error's code, message text and detail as strings.
 */
package com.lanlaza.gosttracker.bean;

public class FaultBean {
	public String FaultCode;
	public String FaultString;
	public String Detail;
}
