/*
 * An action id aid with its parameter map p. Serializable, so every value in p must be
 * serializable too.
 */
package com.zenvolio.core.bean;

import java.io.Serializable;
import java.util.Map;

public class OperateMapAction implements Serializable {
    private int aid;
    private Map<String, Object> p;

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public Map<String, Object> getP() {
        return p;
    }
}
