package com.huawei.bsp.deploy.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the platform's application metadata. The resource types that the application
 * declares are the comma-separated JVM property APP_RESOURCES; any other type has no metadata.
 */
public final class AppVersionUtil {
    private static final AppVersionUtil INSTANCE = new AppVersionUtil();

    private AppVersionUtil() {
    }

    public static AppVersionUtil getInstance() {
        return INSTANCE;
    }

    public Map<String, String> getResourceMeta(String type) {
        String declared = System.getProperty("APP_RESOURCES", "");
        if (Arrays.stream(declared.split(",")).map(String::trim).noneMatch(type::equals)) {
            return null;
        }
        return Collections.singletonMap("type", type);
    }
}
