/*
 * A role's id, nickname and avatar path, set only in the constructor. BaseApplication builds one
 * with id 0 for a guest.
 */
package com.zenvolio.core.bean;

public class UserRole {
    private long id;
    private String nickname;
    private String imgPath;

    public UserRole(long id, String nickname, String imgPath) {
        this.id = id;
        this.nickname = nickname;
        this.imgPath = imgPath;
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImgPath() {
        return imgPath;
    }
}
