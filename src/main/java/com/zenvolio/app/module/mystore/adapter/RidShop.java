package com.zenvolio.app.module.mystore.adapter;

/**
 * The store of a role: whether it sells goods (hasShop 1), and the link to its market.
 */
public class RidShop {
    private int hasShop;
    private String url;

    public int getHasShop() {
        return hasShop;
    }

    public String getUrl() {
        return url;
    }
}
