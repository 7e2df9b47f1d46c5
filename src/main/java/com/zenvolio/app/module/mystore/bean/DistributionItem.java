package com.zenvolio.app.module.mystore.bean;

/**
 * An event or goods item of the store list; tags are comma-separated.
 */
public class DistributionItem {
    public String title;
    public String[] images;
    public String url;
    public long iid;
    public String appPriceRange;
    public String priceRange;
    public String tripDur;
    public String city;
    public String tags;
    public String day;
}
