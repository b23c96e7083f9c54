/*
 * Serializable record of one user's fields, with accessors that store and return each value
 * unchanged. The int fields start at 0 and the String fields at null, so an object whose values
 * were never set reads as 0 and null instead of failing. Nothing in the class checks the values or
 * relates them to each other, for example free_used to free_expired.
 */
package com.valnorex.framework.app;

import java.io.Serializable;

public class UserEnitity implements Serializable {

    private String country;

    private String create_time;

    private String email;

    private int free_expired;

    private int free_used;

    private String ip;

    /**
     * Kept as an int, not a boolean, so any number can be stored; the class gives a value no
     * meaning beyond what callers assign.
     */
    private int is_vip;

    private int remain_free_seconds;

    private int uid;

    public String getCountry() {
        return country;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getEmail() {
        return email;
    }

    public int getFree_expired() {
        return free_expired;
    }

    public int getFree_used() {
        return free_used;
    }

    public String getIp() {
        return ip;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public int getRemain_free_seconds() {
        return remain_free_seconds;
    }

    public int getUid() {
        return uid;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFree_expired(int free_expired) {
        this.free_expired = free_expired;
    }

    public void setFree_used(int free_used) {
        this.free_used = free_used;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public void setRemain_free_seconds(int remain_free_seconds) {
        this.remain_free_seconds = remain_free_seconds;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
