package com.lanlaza.gosttracker.bean;

/**
 * A named tag whose value is held in $.
 */
public class TagBean {
	public String name;
	// "$" holds the element's text content in the JSON form of the response
	public String $;
}
