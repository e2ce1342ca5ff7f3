package com.huawei.bsp.deploy.util;

/**
 * Stand-in for the platform's StringUtil: only the member that this library calls.
 */
public final class StringUtil {
    private StringUtil() {
    }

    public static boolean startWith(String str, String prefix) {
        return str != null && prefix != null && str.startsWith(prefix);
    }
}
