package com.lanlaza.gosttracker.bean;

/**
 * A named state entry whose value is held in $.
 */
public class StateBean {
	public String name;
	// "$" holds the element's text content in the JSON form of the response
	public String $;
}
