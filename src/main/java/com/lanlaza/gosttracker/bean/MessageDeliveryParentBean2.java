/*
 * A delivery response with a fault field, whose body holds a list of return messages.
 */
package com.lanlaza.gosttracker.bean;

public class MessageDeliveryParentBean2 {
    public FaultBean Fault;
	public MessageDeliveryBeanList MessageDelivery;

}
