/*
 * Holds a forwarded message's fid and key and its status element.
 */
package com.lanlaza.gosttracker.bean;

public class ForwardMessageBean2 {
	public String fid;
	public String key;
	public StatusBean Status;
}
