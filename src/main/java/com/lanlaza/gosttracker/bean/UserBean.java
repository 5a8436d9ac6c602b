/*
 * Login form input: the user ID, the password and whether to save them.
 */
package com.lanlaza.gosttracker.bean;

public class UserBean {
    public String userid;
    public String password;
    public Boolean saveUser;

}
