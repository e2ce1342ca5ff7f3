/*
 * Checks that a path is reached only through entries owned by the current user or root that
 * neither group nor others can write, walking from the first folder under the root down to the
 * file itself. The public isInSecureDir overloads fill in a default user and a link budget of
 * five, resolve the root and user principals, then pass to isFileSecure. isFileSecure builds each
 * absolute prefix and hands it to checkSecure, which re-enters isInSecureDir with one hop fewer
 * for each symbolic link. checkFilePath canonicalizes a string path, runs this check, requires a
 * regular file and returns the path, or an empty string on any failure.
 */
package com.huawei.talc.save.utils;

import com.huawei.bsp.deploy.util.StringUtil;
import com.huawei.bsp.deploy.util.SystemUtil;
import com.huawei.talc.save.FileSave;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.UserPrincipal;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.util.Objects;
import java.util.Set;

/**
 * 检查文件
 *
 */
public class FileCheckUtils {
    /**
     * 判断子目录路径是否全部是系统默认目录
     *
     * @param fileName 子目录全路径
     * @return boolean
     */
    public static boolean isInSecureDir(Path fileName) {
        // A null user makes the three-argument overload look up the process user from the
        // user.name property.
        return isInSecureDir(fileName, null);
    }

    /**
     * 判断子目录路径是否全部是系统默认目录
     *
     * @param fileName 子目录全路径
     * @param user 当前用户
     * @return boolean
     */
    public static boolean isInSecureDir(Path fileName, UserPrincipal user) {
        // Five hops: nested links reach budgets 4, 3, 2, 1 and 0, so a chain of five links fails
        // while four pass.
        return isInSecureDir(fileName, user, 5);
    }

    /**
     * split潜在的目录结构，从根目录开始检查
     *
     * @param file fileName
     * @param user UserPrincipal
     * @param totalNamelink 总共的符号链接数
     * @return boolean
     */
    public static boolean isInSecureDir(Path file, UserPrincipal user, int totalNamelink) {
        // file name must be absolute.
        Path inputFile = file;
        // A relative path is made absolute against the working directory, so getRoot and the
        // prefix walk start at the filesystem root.
        if (!inputFile.isAbsolute()) {
            inputFile = inputFile.toAbsolutePath();
        }
        if (totalNamelink <= 0) {
            // Too many levels of symbolic links
            return false;
        }

        Path fileRoot = inputFile.getRoot();
        if (Objects.isNull(fileRoot)) {
            FileSave.CbbSaveLogger.LOGGER.error("file has no root");
            return false;
        }

        Path filePath = Paths.get(fileRoot.toString());
        if (Objects.isNull(filePath)) {
            FileSave.CbbSaveLogger.LOGGER.error("file path is null");
            return false;
        }

        FileSystem fileSys = filePath.getFileSystem();
        UserPrincipalLookupService upls = fileSys.getUserPrincipalLookupService();
        UserPrincipal root = null;
        try {
            // Any lookup failure, thrown or null, rejects the path rather than skipping the
            // ownership test.
            root = upls.lookupPrincipalByName("root");

            if (Objects.isNull(user)) {
                user = upls.lookupPrincipalByName(System.getProperty("user.name"));
            }

            if (Objects.isNull(root) || Objects.isNull(user)) {
                // this should never happen
                return false;
            }
        } catch (IOException exe) {
            return false;
        }
        return isFileSecure(inputFile, user, totalNamelink, root);
    }

    /**
     * 检测文件的合法性
     *
     * @param file 输入文件
     * @return 绝对路径
     */
    public static String checkFilePath(String file) {
        // On Windows a missing file is rejected at once; elsewhere a missing file goes on and
        // fails later when canonicalization or attribute reading throws.
        File doc = new File(file);
        String os = SystemUtil.getProperty("os.name");

        if (!doc.exists()) {
            if (Objects.nonNull(os) && StringUtil.startWith(os, "Windows")) {
                return "";
            }
        }

        try {
            // The canonical form removes dot segments and resolves links, so the checks and the
            // returned string refer to the real location.
            String canonicalPath = doc.getCanonicalPath();
            Path path = Paths.get(canonicalPath);

            if (!isInSecureDir(path)) {
                return "";
            }

            // 读取文件属性
            BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class,
                LinkOption.NOFOLLOW_LINKS);

            // 判断文件是否为"普通文件"
            if (!attributes.isRegularFile()) {
                // Directories, devices and links give an empty string; attributes are read without
                // following links.
                return "";
            }

            return path.toString();
        } catch (IOException e) {
            return "";
        }
    }

    private static boolean isFileSecure(Path file, UserPrincipal user, int totalNamelink, UserPrincipal root) {
        Path rootPath = file.getRoot();
        if (Objects.isNull(rootPath)) {
            FileSave.CbbSaveLogger.LOGGER.error("file has no root");
            return false;
        }

        // Checks each entry from the first folder under the root down to the file itself.
        for (int i = 1; i <= file.getNameCount(); i++) {
            Path subPath = file.subpath(0, i);

            if (Objects.isNull(subPath)) {
                FileSave.CbbSaveLogger.LOGGER.error("file has no sub");
                return false;
            }

            Path partialPath = Paths.get(rootPath.toString(), subPath.toString());
            if (!checkSecure(partialPath, user, totalNamelink, root)) {
                return false;
            }
        }
        return true;
    }

    private static boolean checkSecure(Path partialPath, UserPrincipal user, int totalNamelink, UserPrincipal root) {
        UserPrincipal userPrincipalOwner = null;
        Set<PosixFilePermission> filePerms = null;
        try {
            // A link is judged only by where it points, not by its own owner or mode.
            if (Files.isSymbolicLink(partialPath)) {
                // A link's target, relative to the link's folder, is checked with one hop fewer, so
                // a chain longer than the budget reaches the zero check and fails.
                if (!isInSecureDir(partialPath.resolveSibling(Files.readSymbolicLink(partialPath)), user,
                    totalNamelink - 1)) {
                    return false;
                }
            } else {
                // the file is not a symbol links
                userPrincipalOwner = Files.getOwner(partialPath);
                // Ownership by root is accepted alongside the user, since system folders such as
                // /opt are usually root-owned.
                if (!user.equals(userPrincipalOwner) && !root.equals(userPrincipalOwner)) {
                    return false;
                }
                PosixFileAttributes attributes = Files.readAttributes(partialPath, PosixFileAttributes.class);
                filePerms = attributes.permissions();
                // A mode of 775 or 757 fails here while 755 or 700 passes; others' read and
                // execute bits are allowed.
                if (filePerms.contains(PosixFilePermission.GROUP_WRITE)
                    || filePerms.contains(PosixFilePermission.OTHERS_WRITE)) {
                    return false;
                }
            }
        } catch (IOException e) {
            // A missing or unreadable entry counts as not secure, so the whole path is rejected.
            return false;
        }
        return true;
    }
}
