package com.huawei.bsp.commonlib.resp.util;

/**
 * Stand-in for the platform's resource types: only the one that this library looks up.
 */
public enum ResourceType {
    WOODPECKER("woodpecker");

    private final String type;

    ResourceType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
