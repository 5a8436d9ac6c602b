/*
 * A message delivery whose ReturnMessage is one ReturnMessageBean, not a list.
 */
package com.lanlaza.gosttracker.bean;

public class MessageDeliveryBeanAlone {
    public ReturnMessageBean ReturnMessage;
}
