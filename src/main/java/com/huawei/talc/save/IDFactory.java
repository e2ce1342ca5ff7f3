package com.huawei.talc.save;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Numeric trace and span ids: positive, and unique within the process.
 */
public final class IDFactory {
    // Starts from the clock so that ids of one process rarely repeat those of an earlier one.
    private static final AtomicLong LAST_ID = new AtomicLong(System.currentTimeMillis() << 16);

    private IDFactory() {
    }

    public static long generateTraceID() {
        return LAST_ID.incrementAndGet();
    }

    public static long generateSpanID() {
        return LAST_ID.incrementAndGet();
    }
}
