/*
 * Serializable record of four strings (title, tag, product_id and tip) that ConfigEnitity keeps in
 * its pay_config list. The fields start as null, and the accessors store and return them
 * unchanged.
 */
package com.valnorex.framework.app;

import java.io.Serializable;

public class PayEntity implements Serializable {

    private String title;

    private String tag;

    private String product_id;

    private String tip;

    public String getTitle() {
        return title;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }


    public String getProduct_id() {
        return product_id;
    }


    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getTip() {
        return tip;
    }


    public void setTip(String tip) {
        this.tip = tip;
    }




}
