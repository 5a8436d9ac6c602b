/*
 * One returned message with its id, status, fleet, unit, AdC, message data and unit data.
 */
package com.lanlaza.gosttracker.bean;

public class ReturnMessageBean {
    public String rid ;
    public StatusBean Status ;
	public String Fleet;
    public String Unit;
    public AdCBean AdC ;
    public MessageDataBean MessageData;
	public UnitDataBean UnitData ;
}
