/*
 * A message delivery whose ReturnMessage element is read as a list of beans.
 */
package com.lanlaza.gosttracker.bean;

import java.util.List;

public class MessageDeliveryBeanList {
    public List<ReturnMessageBean> ReturnMessage;
}
