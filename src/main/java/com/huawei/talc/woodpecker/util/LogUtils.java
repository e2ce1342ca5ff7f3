/*
 * Helpers for the trackers: current epoch time, whether Context lacks a trace ID, delegation to
 * IDUtil for trace and span IDs, and handing a finished span log to TalcAgentMgr.
 */
package com.huawei.talc.woodpecker.util;

import com.huawei.talc.woodpecker.client.TalcAgentMgr;
import com.huawei.talc.woodpecker.model.Context;
import com.huawei.talc.woodpecker.model.SpanLog;

import java.util.Calendar;
import java.util.TimeZone;

public class LogUtils {

    public static long getUTCTime() {
        // getTimeInMillis is epoch milliseconds whatever the calendar's zone, so this equals
        // System.currentTimeMillis at the moment of the call.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        return cal.getTimeInMillis();
    }
    
    public static boolean isNotLocalSpan () {
        return !isLocalSpan();
    }
    
    public static boolean isLocalSpan() {
        // A span is local when Context has a null or empty trace ID; ClientTrackerImpl records
        // sub-spans only when this returns false.
        String traceID = Context.getTraceID();
        if (traceID == null || traceID.isEmpty()) {
            return true;
        }
        return false;
    }
    
    public static String generateTraceId() {
        return IDUtil.getTraceId();
    }

    public static String generateSpanId(String traceId) {
        return IDUtil.getSpanId(traceId);
    }

    public static void sendSpanLog(SpanLog spanLog) {
        TalcAgentMgr.sendSpanlog(spanLog);
    }
}
