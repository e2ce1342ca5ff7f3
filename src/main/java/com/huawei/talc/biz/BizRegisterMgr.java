/*
 * Decides whether an HTTP request, given by method and URL, should be collected, using a JSON rule
 * file found under the application root. A lazily created singleton runs init on first use, which
 * loads the file into two shared static lists of URL rules. reloadCfg re-reads the file only when
 * its modification time has changed. support matches "METHOD url" against the exclude list before
 * the include list, and it answers true for every non-empty request while no file has been loaded
 * successfully.
 */
package com.huawei.talc.biz;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.talc.save.FileSave;
import com.huawei.talc.save.utils.FileCheckUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 业务监控注册入口管理
 *
 */
public class BizRegisterMgr {
    /**
     * ETC, TALCMON and BIZ_REGISTER_FILE are joined below APP_ROOT or user.dir by getCfgPath to
     * form the config file path.
     */
    private static final String ETC = "etc";
    private static final String TALCMON = "talcmon";
    private static final String APP_ROOT_PROPERTY_KEY = "APP_ROOT";
    private static final String BIZ_REGISTER_FILE = "talcmon_biz_register.cfg";
    // 是否已执行过init
    private static volatile boolean loaded = false;
    // 业务注册配置是否已成功加载
    private static boolean bizRegisterEnable = false;
    /**
     * Only the first three consecutive read failures are logged; a successful load resets the
     * count to 0.
     */
    private static final int MAX_READ_CFG_FAILED_COUNT = 3;
    private static int readCfgFailedCount = 0;
    /**
     * Modification time of the file at the last read attempt, whether that attempt succeeded or
     * failed; loadCfg skips reading while the file still reports this time.
     */
    private static long cfgFileLastModified = 0;
    private static final ObjectMapper OBJ_MAPPER = new ObjectMapper();
    // 采集的勾选的业务url列表
    private static final CopyOnWriteArrayList<BizURL> INCLUDE_BIZ_URLS = new CopyOnWriteArrayList<>();
    // 采集的没勾选的业务url列表
    private static final CopyOnWriteArrayList<BizURL> EXCLUDE_BIZ_URLS = new CopyOnWriteArrayList<>();

    /**
     * Nested holder class, so the instance and its init() are created only when getInstance first
     * touches it.
     */
    static class SingletonHolder {
        static BizRegisterMgr instance = new BizRegisterMgr();
    }

    /**
     * 单例
     *
     * @return BizRegisterMgr
     */
    public static BizRegisterMgr getInstance() {
        return SingletonHolder.instance;
    }

    private BizRegisterMgr() {
        init();
    }

    /**
     * 流水采集是否支持采集
     *
     * @param httpMethod GET POST PUT DELETE ...
     * @param url        字符串url
     * @return boolean
     */
    public boolean support(String httpMethod, String url) {
        if ((null == url) || (null == httpMethod) || httpMethod.isEmpty() || (url.isEmpty())) {
            return false;
        }
        // 未启用业务注册配置时，全部支持
        if (!bizRegisterEnable) {
            return true;
        }

        // Rules are matched against the upper-cased method, one space, then the URL; for example,
        // "get" and "/a/b" give "GET /a/b".
        final String rest = httpMethod.toUpperCase() + " " + url;
        // 先检测url是否在排除列表中，在排除列表中直接返回false
        for (BizURL bizURL : EXCLUDE_BIZ_URLS) {
            if (bizURL.match(rest)) {
                return false;
            }
        }

        // 再检测是否在包含列表里
        for (BizURL bizURL : INCLUDE_BIZ_URLS) {
            if (bizURL.match(rest)) {
                return true;
            }
        }
        // 不在包含列表里，不支持
        return false;
    }

    /**
     * 初始化默认加载文件
     */
    public static void init() {
        loadCfg();
        // loaded becomes true only after the first load attempt returns, so until then reloadCfg
        // takes the init path.
        loaded = true;
    }

    /**
     * 重新读取配置文件
     */
    public static void reloadCfg() {
        // Before the first init, a reload goes through init so that loaded is set; after that it
        // only re-reads the file.
        if (!loaded) {
            init();
            return;
        }

        loadCfg();
    }

    /**
     * 读配置文件
     */
    private static void loadCfg() {
        // $APP_ROOT/etc/talcmon/talcmon_biz_register.cfg
        // 未设置APP_ROOT时，默认取user dir
        String bizRegisterFilePath = getCfgPath();

        File bizRegisterFile = new File(bizRegisterFilePath);
        // A missing file disables filtering, so support answers true again, and all rules are
        // dropped; cfgFileLastModified is left as it was.
        if (!bizRegisterFile.exists()) {
            // 文件不存在，设置为默认状态
            bizRegisterEnable = false;

            EXCLUDE_BIZ_URLS.clear();
            INCLUDE_BIZ_URLS.clear();

            return;
        }

        // An unchanged modification time means this version was already read, successfully or not,
        // so a broken file is not parsed again until it changes.
        if (cfgFileLastModified == bizRegisterFile.lastModified()) {
            return;
        }

        try {
            JsonNode jsonNode = OBJ_MAPPER.readValue(bizRegisterFile, JsonNode.class);
            List<BizURL> bizURLs = BizRegisterPraser.parse(jsonNode);

            if (null != bizURLs) {
                // Both lists are rebuilt: the new entries are appended and the old ones then dropped,
                // so requests meanwhile never see an emptied list. Entries flagged reverse go to the
                // exclude list and the rest go to the include list.
                int oldExcludeCount = EXCLUDE_BIZ_URLS.size();
                int oldIncludeCount = INCLUDE_BIZ_URLS.size();
                bizURLs.forEach(bu -> {
                    if (bu.isReverse()) {
                        EXCLUDE_BIZ_URLS.add(bu);
                    } else {
                        INCLUDE_BIZ_URLS.add(bu);
                    }
                });
                // subList(0, oldCount).clear() removes exactly the entries present before the
                // append, leaving the new rules in their parsed order.
                EXCLUDE_BIZ_URLS.subList(0, oldExcludeCount).clear();
                INCLUDE_BIZ_URLS.subList(0, oldIncludeCount).clear();

                bizURLs.clear();

                // 记录load 业务注册配置文件结果
                updateRecordSuccess(bizRegisterFile.lastModified());
            }
        } catch (IOException e) {
            // After a read or parse error the old rules stay in the lists, but support ignores
            // them until a later successful load.
            updateRecordFailure(bizRegisterFile.lastModified(), e);
        }
    }

    /**
     * 获取配置文件的绝对路径
     *
     * @return 字符串
     */
    private static String getCfgPath() {
        StringBuilder bizRegisterPathBuffer = new StringBuilder();
        // APP_ROOT is read as a JVM system property; without it the working directory is the base,
        // giving user.dir/etc/talcmon/talcmon_biz_register.cfg.
        String appRoot = System.getProperty(APP_ROOT_PROPERTY_KEY);
        if (appRoot == null) {
            bizRegisterPathBuffer.append(System.getProperty("user.dir"))
                    .append(File.separator)
                    .append(ETC)
                    .append(File.separator)
                    .append(TALCMON)
                    .append(File.separator)
                    .append(BIZ_REGISTER_FILE);
        } else {
            bizRegisterPathBuffer.append(appRoot)
                    .append(File.separator)
                    .append(ETC)
                    .append(File.separator)
                    .append(TALCMON)
                    .append(File.separator)
                    .append(BIZ_REGISTER_FILE);
        }

        // The joined path goes through FileCheckUtils.checkFilePath, and its result is the path
        // loadCfg opens.
        return FileCheckUtils.checkFilePath(bizRegisterPathBuffer.toString());
    }

    private static void updateRecordSuccess(long lastmodified) {
        bizRegisterEnable = true;
        cfgFileLastModified = lastmodified;
        readCfgFailedCount = 0;
        FileSave.CbbSaveLogger.LOGGER.warn("load biz register config, include url {}, exclude url {}, file last changed at {}",
                INCLUDE_BIZ_URLS.size(), EXCLUDE_BIZ_URLS.size(), cfgFileLastModified);
    }

    private static void updateRecordFailure(long lastmodified, IOException e) {
        bizRegisterEnable = false;
        cfgFileLastModified = lastmodified;

        // The counter keeps growing across failures but only gates logging, so repeated failures
        // stop flooding the log after three.
        readCfgFailedCount++;
        if (readCfgFailedCount <= MAX_READ_CFG_FAILED_COUNT) {
            FileSave.CbbSaveLogger.LOGGER.error("load biz register config file error: {}", e.getMessage());
        }
    }
}
