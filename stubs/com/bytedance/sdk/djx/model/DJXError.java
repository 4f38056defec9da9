/*
 * Stand-in for the short-drama content SDK (com.bytedance.sdk.djx), which no registry serves: only the
 * members that this plugin calls.
 */
package com.bytedance.sdk.djx.model;

public class DJXError {
    public int code;
    public String msg;

    public DJXError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "DJXError{code=" + code + ", msg=" + msg + "}";
    }
}
