/*
 * Checks the tracking switches read from a data policy file found through the ConfFilePath
 * property, which names the file's folder directly.
 */
package com.huawei.talc.woodpecker.talc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.talc.TestFiles;
import com.huawei.talc.woodpecker.model.Context;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrackerSwitchesTest {
    @TempDir
    static Path confDir;

    @BeforeAll
    static void settings() throws IOException {
        System.setProperty("APP_RESOURCES", "woodpecker");
        System.setProperty("ConfFilePath", confDir.toString());
        // The trailing space after db_enable=1 still counts as on, and redis, absent from the
        // file, stays off.
        TestFiles.write(confDir.resolve("talcmon_data_policy.cfg"), "global_enable=1\ndb_enable=1 \nmq_enable=0\n");
    }

    @Test
    void switchesFollowTheFileAndTheSampling() {
        Context.addSampling("1");
        assertTrue(WoodpeckerTrackerFactory.enableTracker());
        assertTrue(WoodpeckerTrackerFactory.enableDBTracker());
        assertFalse(WoodpeckerTrackerFactory.enableMqTracker());
        assertFalse(WoodpeckerTrackerFactory.enableRedisTracker());

        Context.addSampling("0");
        assertTrue(WoodpeckerTrackerFactory.enableTracker());
        // Sampling "0" leaves the global switch on but turns the DB switch off, so the DB switch
        // also needs the request to be sampled.
        assertFalse(WoodpeckerTrackerFactory.enableDBTracker());
    }
}
