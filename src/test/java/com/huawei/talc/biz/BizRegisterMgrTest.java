/*
 * Checks how the registration file under APP_ROOT/etc/talcmon filters requests by method and URL,
 * and how each reload replaces or drops its rules.
 */
package com.huawei.talc.biz;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.talc.TestFiles;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BizRegisterMgrTest {
    static void register(Path file, String json, long modified) throws IOException {
        Files.setLastModifiedTime(TestFiles.write(file, json), FileTime.fromMillis(modified));
        BizRegisterMgr.reloadCfg();
    }

    @Test
    void registrationFileFiltersRequests(@TempDir Path root) throws IOException {
        System.setProperty("APP_ROOT", root.toString());
        Path file = root.resolve("etc/talcmon/talcmon_biz_register.cfg");
        BizRegisterMgr mgr = BizRegisterMgr.getInstance();
        // With no file, every request is supported as long as neither the method nor the URL is
        // empty.
        assertTrue(mgr.support("GET", "/any"));
        assertFalse(mgr.support("", "/any"));
        assertFalse(mgr.support("GET", ""));

        register(file, "{\"include\":[\"GET /rest/orders/{id}\"],\"exclude\":[\"GET /rest/orders/admin\"]}", 1000);
        // Method case is ignored, and {id} matches the one segment 42.
        assertTrue(mgr.support("get", "/rest/orders/42"));
        assertFalse(mgr.support("GET", "/rest/orders/admin"));
        assertFalse(mgr.support("POST", "/rest/orders/42"));
        // {id} stands for exactly one segment, so a deeper path does not fit.
        assertFalse(mgr.support("GET", "/rest/orders/42/items"));

        register(file, "{\"include\":[\"POST /rest/orders\"]}", 2000);
        assertTrue(mgr.support("POST", "/rest/orders"));
        // The new file replaces the old rules rather than adding to them.
        assertFalse(mgr.support("GET", "/rest/orders/42"));

        register(file, "{\"include\":", 3000);
        // A file that is not valid JSON leaves no rules, so every request is supported again.
        assertTrue(mgr.support("GET", "/rest/orders/42"));
    }
}
