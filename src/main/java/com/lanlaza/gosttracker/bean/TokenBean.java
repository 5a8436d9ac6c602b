/*
 * Wraps a login response, with the token payload next to a fault field.
 */
package com.lanlaza.gosttracker.bean;

public class TokenBean {
    public LoginResponseBean LoginResponse;
	public FaultBean Fault;
}
