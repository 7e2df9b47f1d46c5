/*
 * A small image URL and its action; both fields have only getters here.
 */
package com.zenvolio.app.bean;

import com.zenvolio.core.bean.OperateMapAction;

public class MapBanner {
    private String littleImg;
    private OperateMapAction action;

    public String getLittleImg() {
        return littleImg;
    }

    public OperateMapAction getAction() {
        return action;
    }
}
