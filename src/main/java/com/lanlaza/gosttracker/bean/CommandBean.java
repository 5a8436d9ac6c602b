/*
 * Carries a session token, a unit ID and an arm value for one command.
 */
package com.lanlaza.gosttracker.bean;

public class CommandBean {
	public String token;
	public String unitID;
	public String arm;
}
