/*
 * Wraps a last-identifier response, with a fault field next to the identifier data.
 */
package com.lanlaza.gosttracker.bean;

public class LastIdentifierParentBean {
    public FaultBean Fault;
	public LastIdentifierBean LastIdentifier;
}
