/*
 * Wraps one string in a public field, and the no-arg form leaves it null.
 */
package com.tortafen.jni;

public class VALInfo {
    public String ValStr;

    public VALInfo(String str) {
        ValStr = str;
    }

    public VALInfo() {
    }
}
