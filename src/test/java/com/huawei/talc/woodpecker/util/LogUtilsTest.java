/*
 * Checks id lengths: a trace id has 33 characters and differs between calls, a span id derived
 * from it has 27, and the input "123" gives an empty string.
 */
package com.huawei.talc.woodpecker.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class LogUtilsTest {
    @Test
    void traceAndSpanIdsHaveTheirLengths() {
        String traceId = LogUtils.generateTraceId();
        assertEquals(33, traceId.length());
        assertNotEquals(traceId, LogUtils.generateTraceId());
        assertEquals(27, LogUtils.generateSpanId(traceId).length());
        assertEquals("", LogUtils.generateSpanId("123"));
    }
}
