/*
 * Serializable holder of six int values named party, friend, notice, album, club and home, each
 * read and written through a plain getter and setter, and each 0 until set.
 */
package com.mivaza.yurbovpn.code.common.enitity;

import java.io.Serializable;

//消息对象
public class MsgTipEnitity implements Serializable {
    /**
     * No setter checks its argument, so zero, negative or any other int is stored as given; being
     * Serializable lets an instance go into a Bundle or Intent extra.
     */
    private int party;
    private int friend;
    private int notice;
    private int album;
    private int club;
    private int home;

    public int getAlbum() {
        return album;
    }

    public int getClub() {
        return club;
    }

    public int getFriend() {
        return friend;
    }

    public int getHome() {
        return home;
    }

    public int getNotice() {
        return notice;
    }

    public int getParty() {
        return party;
    }

    public void setAlbum(int album) {
        this.album = album;
    }

    public void setClub(int club) {
        this.club = club;
    }

    public void setFriend(int friend) {
        this.friend = friend;
    }

    public void setHome(int home) {
        this.home = home;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    public void setParty(int party) {
        this.party = party;
    }
}
