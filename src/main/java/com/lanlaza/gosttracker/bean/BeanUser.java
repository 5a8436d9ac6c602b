package com.lanlaza.gosttracker.bean;

import java.util.Date;

/**
 * The logged-in user as Configuration stores it (JSON in the "userS" preferences): credentials,
 * token, the identifiers of the last login and the comma-separated list of blocked unit IDs.
 * lastStoredRID starts at "0", so the first tracking request asks for the whole history.
 */
public class BeanUser {
    private String userID;
    private String password;
    private Date lastLogin;
    private String token;
    private Boolean saveCredentials;
    private String unitsBlocked;
    private String lastRID;
    private String lastNID;
    private String lastStoredRID = "0";

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLastLogin(Date lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Boolean getSaveCredentials() {
        return saveCredentials;
    }

    public void setSaveCredentials(Boolean saveCredentials) {
        this.saveCredentials = saveCredentials;
    }

    public String getUnitsBlocked() {
        return unitsBlocked;
    }

    public void setUnitsBlocked(String unitsBlocked) {
        this.unitsBlocked = unitsBlocked;
    }

    public String getLastRID() {
        return lastRID;
    }

    public void setLastRID(String lastRID) {
        this.lastRID = lastRID;
    }

    public void setLastNID(String lastNID) {
        this.lastNID = lastNID;
    }

    public String getLastStoredRID() {
        return lastStoredRID;
    }

    public void setLastStoredRID(String lastStoredRID) {
        this.lastStoredRID = lastStoredRID;
    }
}
