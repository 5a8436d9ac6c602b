/*
 * Pairs the forward and return message parts of a last-identifier result.
 */
package com.lanlaza.gosttracker.bean;

public class LastIdentifierBean {
	public ForwardMessageBean ForwardMessage;
	public ReturnMessageBean ReturnMessage;
}
