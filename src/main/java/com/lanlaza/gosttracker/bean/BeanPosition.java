/*
 * Holds one position as fourteen String fields behind getters and setters, with no parsing or
 * checks, so numbers, flags and times stay text until a caller converts them, and any field is
 * null until set.
 */
package com.lanlaza.gosttracker.bean;

/**
 * One reported position of a unit, every field as the text the server sent.
 */
public class BeanPosition {
    private String unitID;
    private String positionID;
    /**
     * Decimal degrees as text. Utils.latitudeString parses it with Double.parseDouble, which
     * throws on text that is not a number, and writes it as degrees, minutes and seconds: "-33.5"
     * gives 33° 30' 0.0" S.
     */
    private String latitude;
    /**
     * Utils.longitudeString does the same with E and W: "10.25" gives 10° 15' 0.0" E.
     */
    private String longitude;
    private String speed;
    private String heading;
    private String status;
    /**
     * Utils' time helpers parse text in Utils.TIME_FORMAT, yyyy-MM-dd'T'HH:mm:ss, and return text
     * in any other form unchanged; getHoursAndMinutes reduces such a time to HH:mm.
     */
    private String time;
    private String poi;
    private String isValid;
    private String unitName;
    private String userID;
    private String trackingAlertTitle;
    private String trackingAlertContent;

    public String getUnitID() {
        return unitID;
    }

    public void setUnitID(String unitID) {
        this.unitID = unitID;
    }

    public String getPositionID() {
        return positionID;
    }

    public void setPositionID(String positionID) {
        this.positionID = positionID;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public String getIsValid() {
        return isValid;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getTrackingAlertTitle() {
        return trackingAlertTitle;
    }

    public void setTrackingAlertTitle(String trackingAlertTitle) {
        this.trackingAlertTitle = trackingAlertTitle;
    }

    public String getTrackingAlertContent() {
        return trackingAlertContent;
    }

    public void setTrackingAlertContent(String trackingAlertContent) {
        this.trackingAlertContent = trackingAlertContent;
    }
}
