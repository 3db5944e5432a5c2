/*
 * Plain holder for a named item with its POI number and a type, where the type is meant to be one
 * of the two ORAL_TYPE constants below.
 */
package com.tortafen.jni;

public class VRMTOInfo {
    public static final int ORAL_TYPE_POI = 1;
    public static final int ORAL_TYPE_NEARBY = 2;
    public String Name;
    public String POI_NO;
    public int Type;

    public VRMTOInfo(String name, String POI_NO, int type) {
        this.Name = name;
        this.POI_NO = POI_NO;
        this.Type = type;
    }

    public VRMTOInfo() {
    }
}
