/*
 * Groups a message's position report, alert and warning texts, and state data.
 */
package com.lanlaza.gosttracker.bean;

public class MessageDataBean {
	public PositionReportBean PositionReport;
	public String Alert;
	public String Warning;
	public StateDataBean StateData;
}
