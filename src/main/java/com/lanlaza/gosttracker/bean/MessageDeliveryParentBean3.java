/*
 * A delivery response with a fault field, whose body holds a single return message.
 */
package com.lanlaza.gosttracker.bean;

public class MessageDeliveryParentBean3 {
    public FaultBean Fault;
	public MessageDeliveryBeanAlone MessageDelivery;

}
