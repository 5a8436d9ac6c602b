/*
 * Wraps a command response, with a fault field next to the status report.
 */
package com.lanlaza.gosttracker.bean;

public class CommandsParentBean {
    public FaultBean Fault;
	public StatusReportBean StatusReport;
}
