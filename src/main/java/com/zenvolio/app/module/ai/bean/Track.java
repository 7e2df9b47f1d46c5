package com.zenvolio.app.module.ai.bean;

/**
 * A role with footprints on the map: num is how many points it has.
 */
public class Track {
    private long id;
    private String nickname;
    private String imgPath;
    private int num;

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImgPath() {
        return imgPath;
    }

    public int getNum() {
        return num;
    }
}
