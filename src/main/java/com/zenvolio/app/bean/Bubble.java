/*
 * A Serializable map bubble that holds its place, what it shows (address, image, count, color,
 * shape) and the action it triggers, plus did and dtype. num, address, color and shape have
 * getters but no setters here.
 */
package com.zenvolio.app.bean;

import com.zenvolio.core.bean.OperateMapAction;

import java.io.Serializable;

/**
 * A map bubble: a region (action aid 101) or one piece of content (aid 100).
 */
public class Bubble implements Serializable {
    private String stringID;
    private OperateMapAction action;
    private int num;
    private String address;
    private int color;
    private int shape;
    private GeoPoint location;
    private String img;
    private String did;
    private int dtype;
    /**
     * Transient, so it is not serialized and reads false on any bubble that has been deserialized.
     */
    private transient boolean cLoad;

    public String getStringID() {
        return stringID;
    }

    public void setStringID(String stringID) {
        this.stringID = stringID;
    }

    public OperateMapAction getAction() {
        return action;
    }

    public void setAction(OperateMapAction action) {
        this.action = action;
    }

    public int getNum() {
        return num;
    }

    public String getAddress() {
        return address;
    }

    public int getColor() {
        return color;
    }

    public int getShape() {
        return shape;
    }

    public GeoPoint getLocation() {
        return location;
    }

    public void setLocation(GeoPoint location) {
        this.location = location;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public int getDtype() {
        return dtype;
    }

    public void setDtype(int dtype) {
        this.dtype = dtype;
    }

    public boolean isCLoad() {
        return cLoad;
    }

    public void setCLoad(boolean cLoad) {
        this.cLoad = cLoad;
    }
}
