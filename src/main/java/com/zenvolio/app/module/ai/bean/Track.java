package com.zenvolio.app.module.ai.bean;

import com.zenvolio.core.bean.UserRole;

/**
 * A role with footprints on the map: num is how many points it has.
 */
public class Track extends UserRole {
    private int num;

    public Track() {
        super(0, null, null);
    }

    public int getNum() {
        return num;
    }
}
