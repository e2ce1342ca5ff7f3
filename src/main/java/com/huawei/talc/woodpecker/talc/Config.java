/*
 * Loads the tracing policy properties file and pushes its switches into WoodpeckerTrackerFactory.
 * loadConfig resolves the config directory, checkFilePath vets the file, and loadFileList reloads
 * only when the file's modification time differs from the last one seen. loadFile merges the
 * file's entries into the shared props object and then sets each of the seven tracker flags on the
 * factory. The factory's static flags therefore change as a side effect of every successful load.
 */
package com.huawei.talc.woodpecker.talc;

import static com.huawei.talc.woodpecker.util.Constant.ENABLE_WOODPECKER_DB_KEY;
import static com.huawei.talc.woodpecker.util.Constant.ENABLE_WOODPECKER_HOFS_KEY;
import static com.huawei.talc.woodpecker.util.Constant.ENABLE_WOODPECKER_JAX_KEY;
import static com.huawei.talc.woodpecker.util.Constant.ENABLE_WOODPECKER_KEY;
import static com.huawei.talc.woodpecker.util.Constant.ENABLE_WOODPECKER_MQ_KEY;
import static com.huawei.talc.woodpecker.util.Constant.ENABLE_WOODPECKER_REDIS_KEY;
import static com.huawei.talc.woodpecker.util.Constant.ENABLE_WOODPECKER_WATCH_KEY;
import static com.huawei.talc.woodpecker.util.Constant.WOODPECKER_DB_DISABLE;
import static com.huawei.talc.woodpecker.util.Constant.WOODPECKER_DB_ENABLE;
import static com.huawei.talc.woodpecker.util.Constant.WOODPECKER_ENABLE;
import static com.huawei.talc.woodpecker.util.Constant.WOODPECKER_HOFS_DISABLE;
import static com.huawei.talc.woodpecker.util.Constant.WOODPECKER_HOFS_ENABLE;
import static com.huawei.talc.woodpecker.util.Constant.WOODPECKER_JAX_DISABLE;
import static com.huawei.talc.woodpecker.util.Constant.WOODPECKER_JAX_ENABLE;
import static com.huawei.talc.woodpecker.util.Constant.WOODPECKER_MQ_DISABLE;
import static com.huawei.talc.woodpecker.util.Constant.WOODPECKER_MQ_ENABLE;
import static com.huawei.talc.woodpecker.util.Constant.WOODPECKER_REDIS_DISABLE;
import static com.huawei.talc.woodpecker.util.Constant.WOODPECKER_REDIS_ENABLE;
import static com.huawei.talc.woodpecker.util.Constant.WOODPECKER_WATCH_DISABLE;
import static com.huawei.talc.woodpecker.util.Constant.WOODPECKER_WATCH_ENABLE;

import com.huawei.bsp.deploy.util.StringUtil;
import com.huawei.bsp.deploy.util.SystemUtil;
import com.huawei.talc.save.utils.FileCheckUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Map;
import java.util.Properties;

/**
 * 配置文件
 */
public class Config {
    /**
     * Created on the first load and kept across reloads. Entries are merged in, so a key removed
     * from the file keeps its earlier value.
     */
    private Properties props = null;

    /**
     * Modification time of the last file accepted for loading. The starting value 0 makes the
     * first existing file be read.
     */
    private long lastModify = 0;

    private static final String TALC_CONF_FILE = "talcmon_data_policy.cfg";

    public boolean loadConfig() {
        // Directory lookup order is the ConfFilePath system property, then APP_ROOT/etc/talcmon,
        // then user.dir/etc/talcmon.
        String confDir = System.getProperty("ConfFilePath");
        if (null == confDir) {
            String appRoot = System.getProperty("APP_ROOT");
            if (null == appRoot) {
                confDir = System.getProperty("user.dir") + File.separator + "etc" + File.separator + "talcmon";
            } else {
                confDir = appRoot + File.separator + "etc" + File.separator + "talcmon";
            }
        }

        // An empty string comes back when the file fails any check. loadFileList then finds no
        // such file and reports success without loading anything.
        String talcConfFile = checkFilePath(confDir + File.separator + TALC_CONF_FILE);
        return loadFileList(talcConfFile);
    }

    private boolean loadFileList(String file) {
        boolean result = true;
        File doc = new File(file);
        if (doc.exists()) {
            // The timestamp is stored before loadFile runs, so if that load fails the same
            // unchanged file is not read again on later calls. result stays true whenever nothing
            // new is read.
            if (lastModify != doc.lastModified()) {
                lastModify = doc.lastModified();
                result = loadFile(file);
            }
        }
        return result;

    }

    private boolean loadFile(String confFile) {
        if (props == null) {
            props = new Properties();
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(confFile);
            Properties ppt = new Properties();
            ppt.load(fis);
            // Copying entry by entry overlays the new values on the existing props instead of
            // replacing them.
            for (Map.Entry<Object, Object> p : ppt.entrySet()) {
                props.put(p.getKey(), p.getValue());
            }
        } catch (IOException e) {
            // On a read failure the factory flags keep their previous values.
            return false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    fis = null;
                }
            }
        }

        // The master switch defaults to enabled when its key is absent, while each of the six
        // component switches defaults to disabled. A flag is on only if the trimmed value equals
        // the matching enable constant.
        WoodpeckerTrackerFactory.setIsEnableTracker(WOODPECKER_ENABLE.equals(getProperty(ENABLE_WOODPECKER_KEY, WOODPECKER_ENABLE)));
        WoodpeckerTrackerFactory.setIsEnableDBTracker(WOODPECKER_DB_ENABLE.equals(getProperty(ENABLE_WOODPECKER_DB_KEY, WOODPECKER_DB_DISABLE)));
        WoodpeckerTrackerFactory.setIsEnableRedisTracker(WOODPECKER_REDIS_ENABLE.equals(getProperty(ENABLE_WOODPECKER_REDIS_KEY, WOODPECKER_REDIS_DISABLE)));
        WoodpeckerTrackerFactory.setIsEnableJaxTracker(WOODPECKER_JAX_ENABLE.equals(getProperty(ENABLE_WOODPECKER_JAX_KEY, WOODPECKER_JAX_DISABLE)));
        WoodpeckerTrackerFactory.setIsEnableHofsTracker(WOODPECKER_HOFS_ENABLE.equals(getProperty(ENABLE_WOODPECKER_HOFS_KEY, WOODPECKER_HOFS_DISABLE)));
        WoodpeckerTrackerFactory.setIsEnableWatchTracker(WOODPECKER_WATCH_ENABLE.equals(getProperty(ENABLE_WOODPECKER_WATCH_KEY, WOODPECKER_WATCH_DISABLE)));
        WoodpeckerTrackerFactory.setIsEnableMqTracker(WOODPECKER_MQ_ENABLE.equals(getProperty(ENABLE_WOODPECKER_MQ_KEY, WOODPECKER_MQ_DISABLE)));
        return true;
    }

    private static String checkFilePath(String file) {
        Path path;
        File doc = new File(file);
        String os = SystemUtil.getProperty("os.name");
        // On Windows a missing file is rejected at once, before canonicalization.
        if (!doc.exists() && os != null && StringUtil.startWith(os, "Windows")) {
            return "";
        }
        try {
            // The canonical path resolves relative parts and links, so the secure-directory check
            // sees the real location.
            final String canonicalPath = doc.getCanonicalPath();
            path = Paths.get(canonicalPath);
            if (!FileCheckUtils.isInSecureDir(path)) {
                return "";
            }

            // Attributes are read without following links, and anything other than a regular file,
            // such as a directory, is rejected.
            BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            if (!attributes.isRegularFile()) {
                return "";
            }
        } catch (IOException e) {
            return "";
        }
        return path.toString();
    }

    private String getProperty(String key, String defaultValue) {
        if (props != null) {
            // The value is trimmed, so spaces around it in the file do not affect the equals
            // checks in loadFile. With no props yet, the default is returned untouched.
            return props.getProperty(key, defaultValue).trim();
        }
        return defaultValue;
    }
}
