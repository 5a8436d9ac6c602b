/*
 * A delivery response with a fault field, using the Object-typed delivery body.
 */
package com.lanlaza.gosttracker.bean;

public class MessageDeliveryParentBean {
    public FaultBean Fault;
	public MessageDeliveryBean MessageDelivery;

}
