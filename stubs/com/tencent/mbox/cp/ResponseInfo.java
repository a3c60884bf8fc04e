package com.tencent.mbox.cp;

/**
 * Stand-in for the platform client's result record (see MBoxClient): it only carries the code it
 * was made with, 0 meaning success.
 */
public class ResponseInfo {
    private final int code;

    public ResponseInfo(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
