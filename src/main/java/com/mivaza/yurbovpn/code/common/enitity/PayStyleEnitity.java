/*
 * Serializable payment-choice record with a title, an icon and a paytype string, plus a selected
 * flag; every setter stores its argument unchanged.
 */
package com.mivaza.yurbovpn.code.common.enitity;

import java.io.Serializable;

//支付方式对象
public class PayStyleEnitity implements Serializable {
    private String title;
    private String icon;
    private String paytype;
    /**
     * Starts false, and setSelect changes only this instance, so keeping a single choice selected
     * across a list is up to the caller.
     */
    private boolean isSelect = false;

    public String getIcon() {
        return icon;
    }

    public String getPaytype() {
        return paytype;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
