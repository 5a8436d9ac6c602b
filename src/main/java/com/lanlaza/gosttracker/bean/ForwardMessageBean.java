/*
 * Holds only the nid value of a forwarded message.
 */
package com.lanlaza.gosttracker.bean;

public class ForwardMessageBean {
	public String nid;
}
