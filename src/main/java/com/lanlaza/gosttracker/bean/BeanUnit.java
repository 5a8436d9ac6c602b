/*
 * Holds one tracked unit's IDs, last position and status values, with plain getters and setters
 * that store any value, null included, as given.
 */
package com.lanlaza.gosttracker.bean;

public class BeanUnit {
    private String unitID;
    private String name;
    private String lastPositionID;
    private String lastStatus;
    private String fleetID;
    private String userID;
    /**
     * These status fields are Integer and start as null, so unboxing one into an int before it is
     * set throws a NullPointerException.
     */
    private Integer outputStatus;
    private Integer systemStatus;
    private Integer geofenceStatus;
    /**
     * The geofence radius is kept as text and starts as "500" until a setter replaces it; any
     * parsing into a number happens outside this class.
     */
    private String  geofenceRadius="500";
    /**
     * This is a primitive long, so a new object starts at 0 rather than null.
     */
    private long blockedEndTime;
    private String unitType;
    /**
     * Unlike the other Integer fields, this one starts at 0, so its getter returns 0 rather than
     * null on a fresh object.
     */
    private Integer pollUnitLocationSent=0;

    public String getUnitID() {
        return unitID;
    }

    public void setUnitID(String unitID) {
        this.unitID = unitID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastPositionID() {
        return lastPositionID;
    }

    public void setLastPositionID(String lastPositionID) {
        this.lastPositionID = lastPositionID;
    }

    public String getLastStatus() {
        return lastStatus;
    }

    public void setLastStatus(String lastStatus) {
        this.lastStatus = lastStatus;
    }

    public String getFleetID() {
        return fleetID;
    }

    public void setFleetID(String fleetID) {
        this.fleetID = fleetID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public Integer getOutputStatus() {
        return outputStatus;
    }

    public void setOutputStatus(Integer outputStatus) {
        this.outputStatus = outputStatus;
    }

    public Integer getSystemStatus() {
        return systemStatus;
    }

    public void setSystemStatus(Integer systemStatus) {
        this.systemStatus = systemStatus;
    }

    public Integer getGeofenceStatus() {
        return geofenceStatus;
    }

    public void setGeofenceStatus(Integer geofenceStatus) {
        this.geofenceStatus = geofenceStatus;
    }

    public String getGeofenceRadius() {
        return geofenceRadius;
    }

    public void setGeofenceRadius(String geofenceRadius) {
        this.geofenceRadius = geofenceRadius;
    }

    public long getBlockedEndTime() {
        return blockedEndTime;
    }

    public void setBlockedEndTime(long blockedEndTime) {
        this.blockedEndTime = blockedEndTime;
    }

    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public Integer getPollUnitLocationSent() {
        return pollUnitLocationSent;
    }

    public void setPollUnitLocationSent(Integer pollUnitLocationSent) {
        this.pollUnitLocationSent = pollUnitLocationSent;
    }
}
