/*
 * Pairs an offset with a length as public int fields, and the no-arg form leaves both 0.
 */
package com.tortafen.jni;

public class WAVInfo {
    public int offset;
    public int length;

    public WAVInfo(int offset, int length) {
        this.offset = offset;
        this.length = length;
    }

    public WAVInfo() {
    }
}
