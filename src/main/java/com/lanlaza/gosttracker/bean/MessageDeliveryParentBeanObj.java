/*
 * A delivery response with a fault field, with the delivery body left untyped as Object.
 */
package com.lanlaza.gosttracker.bean;

public class MessageDeliveryParentBeanObj {
    public FaultBean Fault;
    public Object MessageDelivery;

}
