/*
 * Holds per-thread trace state, each part in its own ThreadLocal: a string-keyed map for the
 * trace, span, parent span and reference ids and the sampling flag, plus the current SpanLog and
 * SubSpan. Values set on one thread are invisible to other threads, so ids must be added on the
 * thread that later reads them, such as the one writing a log line. Pooled threads keep their
 * ThreadLocal values, so removeAll has to run when a unit of work finishes, or the next task on
 * that thread inherits stale ids.
 */
package com.huawei.talc.woodpecker.model;

import static com.huawei.talc.woodpecker.util.Constant.PARENT_SPAN_ID;
import static com.huawei.talc.woodpecker.util.Constant.REFERENCE_ID;
import static com.huawei.talc.woodpecker.util.Constant.SPAN_ID;
import static com.huawei.talc.woodpecker.util.Constant.SYSPROPS_SAMPLING;
import static com.huawei.talc.woodpecker.util.Constant.TRACE_ID;

import java.util.HashMap;

/**
 * 线程安全
 *
 *
 */
public class Context {

    private static final ThreadLocal<SpanLog> SPAN_LOG_THREAD_LOCAL = new ThreadLocal<>();

    private static final ThreadLocal<SubSpan> SUB_SPAN_THREAD_LOCAL = new ThreadLocal<>();

    private static final ThreadLocal<HashMap<String, Object>> HASH_MAP_THREAD_LOCAL = new ThreadLocal<>();

    /**
     * Returns "" when this thread has no map yet, but null when the map exists without the key. A
     * non-String value stored under the key throws ClassCastException here.
     */
    public static String getString(String key) {
        return null == HASH_MAP_THREAD_LOCAL.get() ? "" : (String) HASH_MAP_THREAD_LOCAL.get().get(key);
    }

    /**
     * The map is created lazily on the first write, so reads before any set take the empty-string
     * path of getString.
     */
    public static void set(String key, Object value) {
        HashMap<String, Object> hashMap = HASH_MAP_THREAD_LOCAL.get();
        if (null == hashMap) {
            hashMap = new HashMap<>();
            HASH_MAP_THREAD_LOCAL.set(hashMap);
        }
        hashMap.put(key, value);
    }

    public static SubSpan getSubSpan() {
        return SUB_SPAN_THREAD_LOCAL.get();
    }

    public static void setSubSpan(SubSpan subSpan) {
        SUB_SPAN_THREAD_LOCAL.set(subSpan);
    }

    public static SpanLog getSpanLog() {
        return SPAN_LOG_THREAD_LOCAL.get();
    }

    public static void setSpanLog(SpanLog spanLog) {
        SPAN_LOG_THREAD_LOCAL.set(spanLog);
    }

    public static void addTraceID(String traceID) {
        set(TRACE_ID, traceID);
    }

    public static String getTraceID() {
        return getString(TRACE_ID);
    }

    public static void addSpanID(String spanID) {
        set(SPAN_ID, spanID);
    }

    public static String getSpanID() {
        return getString(SPAN_ID);
    }

    public static void addReferenceID(String referenceID) {
        set(REFERENCE_ID, referenceID);
    }

    public static String getReferenceID() {
        return getString(REFERENCE_ID);
    }

    public static void addParentID(String parentID) {
        set(PARENT_SPAN_ID, parentID);
    }

    public static String getParentID() {
        return getString(PARENT_SPAN_ID);
    }

    public static void removeSubSpan() {
        SUB_SPAN_THREAD_LOCAL.remove();
    }

    public static void removeSpan() {
        SPAN_LOG_THREAD_LOCAL.remove();
    }

    public static void addSampling(String sampling) {
        set(SYSPROPS_SAMPLING, sampling);
    }

    public static String getSampling() {
        return getString(SYSPROPS_SAMPLING);
    }

    /**
     * Clears all three slots, whereas removeSpan and removeSubSpan leave the id map in place.
     */
    public static void removeAll() {
        HASH_MAP_THREAD_LOCAL.remove();
        SUB_SPAN_THREAD_LOCAL.remove();
        SPAN_LOG_THREAD_LOCAL.remove();
    }


}
