/*
 * Checks that global_enable=1 does not turn tracking on unless APP_RESOURCES declares the
 * woodpecker resource.
 */
package com.huawei.talc.woodpecker.talc;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.huawei.talc.TestFiles;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UndeclaredResourceTest {
    @Test
    void trackingStaysOffWithoutTheWoodpeckerResource(@TempDir Path confDir) throws IOException {
        // Cleared because other tests in the same JVM set it to woodpecker.
        System.clearProperty("APP_RESOURCES");
        System.setProperty("ConfFilePath", confDir.toString());
        TestFiles.write(confDir.resolve("talcmon_data_policy.cfg"), "global_enable=1\n");
        assertFalse(WoodpeckerTrackerFactory.enableTracker());
    }
}
