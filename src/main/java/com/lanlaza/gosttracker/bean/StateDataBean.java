/*
 * Holds state data whose State element is left as Object, so any shape is accepted.
 */
package com.lanlaza.gosttracker.bean;

public class StateDataBean {
    public Object State;
}
