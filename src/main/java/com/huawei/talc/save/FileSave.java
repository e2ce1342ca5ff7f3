package com.huawei.talc.save;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holder of the logger that the save and settings code writes to.
 */
public class FileSave {
    public static class CbbSaveLogger {
        public static final Logger LOGGER = LoggerFactory.getLogger(CbbSaveLogger.class);
    }
}
