package com.huawei.bsp.log;

import org.slf4j.Logger;

/**
 * Stand-in for the platform's operations log, handing on to slf4j.
 */
public class OssLog {
    private final Logger logger;

    OssLog(Logger logger) {
        this.logger = logger;
    }

    public void error(String format, Object... args) {
        logger.error(format, args);
    }
}
