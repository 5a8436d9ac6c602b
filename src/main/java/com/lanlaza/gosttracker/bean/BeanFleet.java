/*
 * Plain holder for one fleet: four private fields behind getters and setters, with no checks, so
 * each stays null until set. customDialogList lists each fleet by getFleetID.
 */
package com.lanlaza.gosttracker.bean;

/**
 * One fleet of the user; numberOfUnits counts its units, isActive is "T" or "F".
 */
public class BeanFleet {
    private String fleetID;
    /**
     * Boxed: an unset count is null, and unboxing it to int throws NullPointerException.
     */
    private Integer numberOfUnits;
    private String isActive;
    private String userID;

    public String getFleetID() {
        return fleetID;
    }

    public void setFleetID(String fleetID) {
        this.fleetID = fleetID;
    }

    public Integer getNumberOfUnits() {
        return numberOfUnits;
    }

    public void setNumberOfUnits(Integer numberOfUnits) {
        this.numberOfUnits = numberOfUnits;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
