package com.lanlaza.gosttracker.bean;

/**
 * Reply status: code and time attributes, with the text held in $.
 */
public class StatusBean {
    // "$" holds the element's text content in the JSON form of the response
    public String $;
    public String code;
	public String time;
}
