/*
 * Icon entry with an id, icon resource, name and show flag; the constructor takes id before
 * iconRes.
 */
package com.taldatec.sone.model;

public class Home24Model {
    public int iconRes;
    public int id;
    public String name;
    public boolean showFlag;

    public Home24Model(int id, int iconRes, String name, boolean showFlag) {
        this.iconRes = iconRes;
        this.id = id;
        this.name = name;
        this.showFlag = showFlag;
    }
}
