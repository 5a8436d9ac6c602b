/*
 * Types ReturnMessage as Object, so either a single message or a list fits.
 */
package com.lanlaza.gosttracker.bean;

public class MessageDeliveryBean {
    public Object ReturnMessage;
}
