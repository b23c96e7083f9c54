/*
 * Serializable record of six strings (region, ovpn, name, icon, ip and pass) that ConfigEnitity
 * keeps in its node list. Every field starts as null, and the accessors only read or store a
 * value, with no checks or conversion, so blank or missing values pass through unchanged.
 */
package com.valnorex.framework.app;

import java.io.Serializable;

public class NodeEnitity implements Serializable {

    private String region;

    private String ovpn;

    private String name;

    private String icon;

    private String ip;

    private String pass;


    public String getRegion() {
        return region;
    }


    public void setRegion(String region) {
        this.region = region;
    }

    public String getOvpn() {
        return ovpn;
    }


    public void setOvpn(String ovpn) {
        this.ovpn = ovpn;
    }

    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }


    public String getIp() {
        return ip;
    }


    public void setIp(String ip) {
        this.ip = ip;
    }


    public String getPass() {
        return pass;
    }


    public void setPass(String pass) {
        this.pass = pass;
    }






}
