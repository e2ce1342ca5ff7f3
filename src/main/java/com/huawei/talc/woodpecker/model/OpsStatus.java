package com.huawei.talc.woodpecker.model;

/**
 * Outcome of an operation as the caller reports it; the span's ExtInfo carries its code.
 */
public enum OpsStatus {
    SUCCESS(0),
    FAILURE(1);

    private final int code;

    OpsStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
