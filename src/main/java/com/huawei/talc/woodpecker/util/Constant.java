/*
 * Shared constants: the environment accessor used for process, app and node identity, the HTTP
 * header names that carry trace context between services, and the keys and "1"/"0" values for the
 * global and per-component switches. HttpUtils uses the header names when reading and writing
 * requests and responses.
 */
package com.huawei.talc.woodpecker.util;

import com.huawei.bsp.deploy.util.SystemEnvVariablesImpl;

public class Constant {
    /**
     * One instance for the process; IDUtil reads the process instance ID from it once at class
     * load for its worker ID, and ServerTrackerImpl reads process ID, app name and node ID for
     * every span log.
     */
    public static final SystemEnvVariablesImpl SYSTEM_ENV_VAR_IMPL = new SystemEnvVariablesImpl();
    /**
     * Header names are lowercase strings; the trace headers below are the ones HttpUtils copies
     * between messages and Context.
     */
    public static final String REMOTE_DEBUG = "x-remote-debug";
    public static final String GRAY_ROUTE = "x-gray-route";
    public static final String REAL_IP = "x-real-ip";
    public static final String TRACE_ID = "x-trace-id";
    public static final String REFERENCE_ID = "x-reference-id";
    public static final String SPAN_ID = "x-span-id";
    public static final String PARENT_SPAN_ID = "x-parent-id";
    /** 采样开关 */
    public static final String SYSPROPS_SAMPLING = "x-sysprops-sampling";
    /** 是否透传被调云服务的traceID */
    public static final String TRACE_ENABLE = "x-trace-enable";
    /**
     * Switch keys; each has a matching pair of string values below, where every enable value is
     * "1" and every disable value is "0".
     */
    public static final String ENABLE_WOODPECKER_KEY = "global_enable";
    public static final String ENABLE_WOODPECKER_DB_KEY = "db_enable";
    public static final String ENABLE_WOODPECKER_REDIS_KEY = "redis_enable";
    public static final String ENABLE_WOODPECKER_JAX_KEY = "jax_enable";
    public static final String ENABLE_WOODPECKER_HOFS_KEY = "hofs_enable";
    public static final String ENABLE_WOODPECKER_WATCH_KEY = "watch_enable";
    public static final String ENABLE_WOODPECKER_MQ_KEY = "mq_enable";
    public static final String WOODPECKER_DISABLE = "0";
    public static final String WOODPECKER_ENABLE = "1";
    public static final String WOODPECKER_DB_ENABLE = "1";
    public static final String WOODPECKER_DB_DISABLE = "0";
    public static final String WOODPECKER_REDIS_ENABLE = "1";
    public static final String WOODPECKER_REDIS_DISABLE = "0";
    public static final String WOODPECKER_JAX_ENABLE = "1";
    public static final String WOODPECKER_JAX_DISABLE = "0";
    public static final String WOODPECKER_HOFS_ENABLE = "1";
    public static final String WOODPECKER_HOFS_DISABLE = "0";
    public static final String WOODPECKER_WATCH_ENABLE = "1";
    public static final String WOODPECKER_WATCH_DISABLE = "0";
    public static final String WOODPECKER_MQ_ENABLE = "1";
    public static final String WOODPECKER_MQ_DISABLE = "0";
}
