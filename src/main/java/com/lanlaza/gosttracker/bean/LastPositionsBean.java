/*
 * Holds the single ReturnMessage element of a last-positions result.
 */
package com.lanlaza.gosttracker.bean;

public class LastPositionsBean {
	public ReturnMessageBean ReturnMessage;
}
