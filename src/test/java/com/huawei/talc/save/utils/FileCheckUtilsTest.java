/*
 * Checks which paths FileCheckUtils accepts. checkFilePath returns the real path of a regular file
 * that only its owner can write, and an empty string otherwise. isInSecureDir follows symbolic
 * links only up to a hop budget.
 */
package com.huawei.talc.save.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.talc.TestFiles;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileCheckUtilsTest {
    @Test
    void onlyAPrivateRegularFilePasses(@TempDir Path dir) throws IOException {
        Path file = TestFiles.write(dir.resolve("a.cfg"), "x");
        // Compared with toRealPath because the returned path is the resolved one, not the one
        // passed in.
        assertEquals(file.toRealPath().toString(), FileCheckUtils.checkFilePath(file.toString()));
        assertEquals("", FileCheckUtils.checkFilePath(dir.resolve("missing.cfg").toString()));
        assertEquals("", FileCheckUtils.checkFilePath(dir.toString()));

        // Write access for the group, or for others, gets the file refused.
        Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-rw----"));
        assertEquals("", FileCheckUtils.checkFilePath(file.toString()));
        Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-----w-"));
        assertEquals("", FileCheckUtils.checkFilePath(file.toString()));

        Path inOpenFolder = TestFiles.write(dir.resolve("open/b.cfg"), "x");
        // The file itself stays private, but a folder writable by everyone still gets it refused.
        Files.setPosixFilePermissions(inOpenFolder.getParent(), PosixFilePermissions.fromString("rwxrwxrwx"));
        assertEquals("", FileCheckUtils.checkFilePath(inOpenFolder.toString()));
    }

    @Test
    void symbolicLinkChainPastTheHopBudgetIsRefused(@TempDir Path dir) throws IOException {
        Path link = TestFiles.write(dir.resolve("a.cfg"), "x");
        for (int i = 0; i < 6; i++) {
            // Each new link points at the previous one, so link5 needs six hops to reach a.cfg
            // while link0 needs one.
            link = Files.createSymbolicLink(dir.resolve("link" + i), link);
        }
        assertTrue(FileCheckUtils.isInSecureDir(dir.resolve("link0")));
        assertFalse(FileCheckUtils.isInSecureDir(link));
        // A relative target is resolved from the link's own folder, here to a.cfg beside it.
        assertTrue(FileCheckUtils.isInSecureDir(Files.createSymbolicLink(dir.resolve("relative"), Path.of("a.cfg"))));
    }
}
