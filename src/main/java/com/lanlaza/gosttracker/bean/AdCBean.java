package com.lanlaza.gosttracker.bean;

/**
 * Value of an AdC element: its text in $, plus transport.
 */
public class AdCBean {
    // "$" holds the element's text content in the JSON form of the response
    public String $;
    public String transport;
}
