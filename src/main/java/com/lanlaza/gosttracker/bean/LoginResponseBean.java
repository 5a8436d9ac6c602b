/*
 * Holds the login rid and token; token and Token take the two differently cased keys.
 */
package com.lanlaza.gosttracker.bean;

public class LoginResponseBean {
	public String rid;
	public String token;
	public String Token;
}
