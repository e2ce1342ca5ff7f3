package com.huawei.bsp.deploy.util;

/**
 * Stand-in for the platform's SystemUtil: JVM properties and the process environment.
 */
public final class SystemUtil {
    private SystemUtil() {
    }

    public static String getProperty(String key) {
        return System.getProperty(key);
    }

    public static String getenv(String name) {
        return System.getenv(name);
    }
}
