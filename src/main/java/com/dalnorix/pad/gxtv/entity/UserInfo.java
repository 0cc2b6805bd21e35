/*
 * User record built from an id, with token, expiry and name set to empty defaults.
 */
package com.dalnorix.pad.gxtv.entity;

public final class UserInfo implements Cloneable {
    public String user_id;
    public String token;
    public String expires_in;
    public String user_name;

    public UserInfo(String user_id) {
        this.user_id = user_id;
        this.token = "";
        // expires_in is a string that starts as "0" rather than empty.
        this.expires_in = "0";
        this.user_name = "";
    }
}
