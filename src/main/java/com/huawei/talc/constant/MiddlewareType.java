package com.huawei.talc.constant;

/**
 * Middleware kinds that a client call can reach.
 */
public enum MiddlewareType {
    REDIS
}
