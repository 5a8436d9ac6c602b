/*
 * Unit data with an untyped Tag element and the unit's state data.
 */
package com.lanlaza.gosttracker.bean;

public class UnitDataBean {
    public Object Tag;
	public UnitStateDataBean UnitStateData;
}
