/*
 * Holds the process-wide tracing switches and a single WoodpeckerTrackerManager, and offers static
 * helpers that callers query before tracing. Config.loadFile fills in the switches through the
 * setters. Each enable method first calls loadConfig until one call returns true. It then combines
 * the stored flag with a sampling check or, for the master switch, with a one-time resource check.
 * Other helpers pass trace context between threads through Context and forward begin, end and
 * extended info to the manager's trackers.
 */
package com.huawei.talc.woodpecker.talc;

import com.huawei.bsp.commonlib.resp.util.ResourceType;
import com.huawei.bsp.deploy.util.AppVersionUtil;
import com.huawei.talc.save.IDFactory;
import com.huawei.talc.woodpecker.model.Context;
import com.huawei.talc.woodpecker.model.OpsStatus;
import com.huawei.talc.woodpecker.model.ThreadExchangeInfo;
import com.huawei.talc.woodpecker.model.TrackerBeginInput;
import com.huawei.talc.woodpecker.model.TrackerEndInput;

import java.util.HashMap;

/**
 * WoodpeckerTracker工厂类
 */
public class WoodpeckerTrackerFactory {
    /**
     * Result of the one-time resource lookup in checkWoodpeckerResource. enableTracker returns
     * false while this is false.
     */
    private static boolean isWoodpeckerEnableFlag = false;

    private static boolean hasCheckWoodpeckerResource = false;

    private static Config config = new Config();

    /**
     * Stays false while loadConfig returns false, so every getter retries loading until a load
     * succeeds.
     */
    private static boolean isLoadConfig = false;

    /**
     * The master switch starts true and the component switches start false. These values apply
     * until a config file is loaded.
     */
    private static boolean isEnableTracker = true;

    private static boolean isEnableDBTracker = false;

    private static boolean isEnableRedisTracker = false;

    private static boolean isEnableJaxTracker = false;

    private static boolean isEnableHofsTracker = false;

    private static boolean isEnableWatchTracker = false;

    private static boolean isEnableMqTracker = false;

    /**
     * WoodpeckerTrackerManager实例（单例）
     */
    private static final WoodpeckerTrackerManager TRACKER_MGR = new WoodpeckerTrackerManager();

    /**
     * 设置配置文件中总开关
     *
     * @param isEnableTracker 配置文件中总开关
     */
    public static void setIsEnableTracker(boolean isEnableTracker) {
        WoodpeckerTrackerFactory.isEnableTracker = isEnableTracker;
    }

    /**
     * 设置配置文件中DB开关
     *
     * @param isEnableDBTracker 配置文件中DB开关
     */
    protected static void setIsEnableDBTracker(boolean isEnableDBTracker) {
        WoodpeckerTrackerFactory.isEnableDBTracker = isEnableDBTracker;
    }

    /**
     * 设置配置文件中Redis开关
     *
     * @param isEnableRedisTracker 配置文件中Redis开关
     */
    protected static void setIsEnableRedisTracker(boolean isEnableRedisTracker) {
        WoodpeckerTrackerFactory.isEnableRedisTracker = isEnableRedisTracker;
    }

    /**
     * 设置配置文件中JAX开关
     *
     * @param isEnableJaxTracker 是否打开tracing JAX开关
     */
    protected static void setIsEnableJaxTracker(boolean isEnableJaxTracker) {
        WoodpeckerTrackerFactory.isEnableJaxTracker = isEnableJaxTracker;
    }

    /**
     * 设置配置文件中HOFS开关
     *
     * @param isEnableHofsTracker 是否打开tracing HOFS开关
     */
    protected static void setIsEnableHofsTracker(boolean isEnableHofsTracker) {
        WoodpeckerTrackerFactory.isEnableHofsTracker = isEnableHofsTracker;
    }

    /**
     * 设置配置文件中Watch开关
     *
     * @param isEnableWatchTracker 是否开启开关
     */
    protected static void setIsEnableWatchTracker(boolean isEnableWatchTracker) {
        WoodpeckerTrackerFactory.isEnableWatchTracker = isEnableWatchTracker;
    }

    /**
     * 设置配置文件中Mq开关
     *
     * @param isEnableMqTracker 是否开启开关
     */
    protected static void setIsEnableMqTracker(boolean isEnableMqTracker) {
        WoodpeckerTrackerFactory.isEnableMqTracker = isEnableMqTracker;
    }

    /**
     * 获取WoodpeckerTrackerManager
     *
     * @return WoodpeckerTrackerManager
     */
    public static WoodpeckerTrackerManager getTrackerManager() {
        // Loads the config lazily on first use, so the flags reflect the file even when the
        // manager is the first thing requested.
        if (!isLoadConfig) {
            isLoadConfig = config.loadConfig();
        }
        return TRACKER_MGR;
    }

    /**
     * 获取启动状态
     *
     * @return 总开关
     */
    public static boolean enableTracker() {
        checkWoodpeckerResource();
        if (!isLoadConfig) {
            isLoadConfig = config.loadConfig();
        }
        // Both the platform resource and the config master switch must be on. Sampling is not
        // checked here.
        return isWoodpeckerEnableFlag && isEnableTracker;
    }

    /**
     * 被采集属性
     *
     * @return 采集属性
     */
    public static boolean isSampling() {
        // Only the exact string "1" counts as sampled. Null or any other value means not sampled.
        return "1".equals(Context.getSampling());
    }

    private static void checkWoodpeckerResource() {
        if (hasCheckWoodpeckerResource) {
            return;
        }
        // The lookup runs once per process. A null resource meta keeps tracing disabled from then
        // on.
        isWoodpeckerEnableFlag = null != AppVersionUtil.getInstance().getResourceMeta(ResourceType.WOODPECKER.getType());
        hasCheckWoodpeckerResource = true;
    }

    /**
     * 获取DB启动状态
     *
     * @return DB tracker状态
     */
    public static boolean enableDBTracker() {
        if (!isLoadConfig) {
            isLoadConfig = config.loadConfig();
        }
        // A component tracker needs its own switch and a sampled request. The master switch and
        // resource check are not consulted here. The other component getters below follow the same
        // rule.
        return isEnableDBTracker && isSampling();
    }

    /**
     * 获取Redis启动状态
     *
     * @return Redis tracker状态
     */
    public static boolean enableRedisTracker() {
        if (!isLoadConfig) {
            isLoadConfig = config.loadConfig();
        }
        return isEnableRedisTracker && isSampling();
    }

    /**
     * 获取JAX启动状态
     *
     * @return JAX tracker状态
     */
    public static boolean enableJAXTracker() {
        if (!isLoadConfig) {
            isLoadConfig = config.loadConfig();
        }
        return isEnableJaxTracker && isSampling();
    }

    /**
     * 获取HofsTracker启动状态
     *
     * @return wooodpeckerTracker状态
     */
    public static boolean enableHofsTracker() {
        if (!isLoadConfig) {
            isLoadConfig = config.loadConfig();
        }
        return isEnableHofsTracker && isSampling();
    }

    /**
     * 获取watchTracker启动状态
     *
     * @return wooodpeckerTracker状态
     */
    public static boolean enableWatchTracker() {
        if (!isLoadConfig) {
            isLoadConfig = config.loadConfig();
        }
        return isEnableWatchTracker && isSampling();
    }

    /**
     * 获取MqTracker启动状态
     *
     * @return wooodpeckerTracker状态
     */
    public static boolean enableMqTracker() {
        if (!isLoadConfig) {
            isLoadConfig = config.loadConfig();
        }
        return isEnableMqTracker && isSampling();
    }

    /**
     * 获取当前Tracker
     *
     * @return WoodpeckerTracker
     */
    public static WoodpeckerTracker getCurrentTracker() {
        return TRACKER_MGR.getCurrentTracker();
    }

    /**
     * 获取当前线程的Tracer ID
     *
     * @return 线程的Tracer ID
     */
    public static String getTraceId() {
        return Context.getTraceID();
    }

    /**
     * 获取当前线程的采集信息
     *
     * @return 线程的采集信息
     */
    public static ThreadExchangeInfo getThreadExchangeInfo() {
        // Captured in the parent thread. The parent's trace ID is carried as referenceId so the
        // child can link back to it.
        return ThreadExchangeInfo.builder()
                .isSampling(Context.getSampling())
                .referenceId(Context.getTraceID())
                .build();
    }

    /**
     * 设置线程的采集信息
     *
     * @param exchangeInfo 采集信息
     */
    public static void setThreadExchangeInfo(ThreadExchangeInfo exchangeInfo) {
        // exchangeInfo must not be null. The child gets fresh trace and span IDs and records the
        // parent's trace ID as its reference ID, while keeping the parent's sampling decision.
        Context.addSampling(exchangeInfo.getIsSampling());
        Context.addTraceID(String.valueOf(IDFactory.generateTraceID()));
        Context.addSpanID(String.valueOf(IDFactory.generateSpanID()));
        Context.addReferenceID(exchangeInfo.getReferenceId());
    }

    /**
     * 子线程储存入口参数
     *
     * @param kind   数据类型
     * @param method 请求方法，GET,POST，DELETE，PUT等
     * @param url    请求URI地址，不包含协议及IP域名及参数
     */
    public static void subThreadBegin(String kind, String method, String url) {
        TrackerBeginInput trackerBeginInput = TrackerBeginInput.builder()
                .kind(kind)
                .method(method)
                .url(url)
                .build();
        // Uses the manager's server tracker directly rather than the current tracker, with no
        // enable or sampling check in this method.
        TRACKER_MGR.getServerTracker().begin(trackerBeginInput);
    }

    /**
     * 子线程储存出口参数
     *
     * @param httpCode HTTP响应码
     */
    public static void subThreadEnd(int httpCode) {
        // Only the HTTP code is set. id, extInfo and isEnableTrace are left unset.
        TRACKER_MGR.getServerTracker().end(TrackerEndInput.builder().httpCode(httpCode).build());
    }

    /**
     * 追加扩展信息
     *
     * @param opsStatus     OperationStatus
     * @param errCode       错误码
     * @param errDesc       错误格式化文本
     * @param annotationMap 附加注解信息
     */
    public static void appendExtInfo(OpsStatus opsStatus, String errCode, String errDesc, HashMap<String, String> annotationMap) {
        WoodpeckerTracker currentTracker = getCurrentTracker();
        // With no current tracker, the extra info is dropped without error.
        if (null == currentTracker) {
            return;
        }
        currentTracker.appendExtInfo(opsStatus, errCode, errDesc, annotationMap);
    }
}
