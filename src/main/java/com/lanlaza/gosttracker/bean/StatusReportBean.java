/*
 * A status report carrying one forwarded message together with its status.
 */
package com.lanlaza.gosttracker.bean;

public class StatusReportBean {
	public ForwardMessageBean2 ForwardMessage;
}
