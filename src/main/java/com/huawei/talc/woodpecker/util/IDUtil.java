/*
 * Generates trace and span IDs from the millisecond clock, a fixed worker ID and a per-millisecond
 * sequence. Both public methods are synchronized on the class and share tempArray, which keeps
 * separate last-time and last-sequence slots for traces and spans. getCurrTime advances or resets
 * the sequence, waiting through getNextMill for the next millisecond when the sequence fills. A
 * span ID encodes the milliseconds elapsed since its trace ID's timestamp, and either method
 * returns "" when the clock is seen moving backwards.
 */
package com.huawei.talc.woodpecker.util;

import static com.huawei.talc.woodpecker.util.Constant.SYSTEM_ENV_VAR_IMPL;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;

import java.util.Locale;

public class IDUtil {
    private static final OssLog LOGGER = OssLogFactory.getLogger(IDUtil.class);
    
    /**
     * 13-digit millisecond timestamp + 16-character worker ID + 4-digit sequence, the layout
     * getTraceId produces; getSpanId rejects any other length.
     */
    private static final int TRACE_ID_LENGTH = 33;
    
    /**
     * Hitting 9999 moves to the next millisecond, so a millisecond uses sequences 0 to 9998, which
     * always fit %04d.
     */
    private static final long MAX_SEQUENCE = 9999L;
    
    /**
     * Computed once when the class loads and reused in every ID.
     */
    private static final String WORK_ID = getWorkId();
    
    /**
     * The zero start times never equal a real clock reading, so the first call for traces and for
     * spans resets its sequence to 0, and the -1 sequences are never used in an ID.
     */
    private static long[] tempArray = {0, 0, -1, -1};

    /**
     * 
     *<p>Description: 获得一个traceID<p>
     *<p>return String:
     *
      * <pre>
      * tempArray含义:
      * tempArray[0]: trace上次生成id的时间戳记
      * tempArray[1]: span上次生成id的时间戳
      * tempArray[2]: trace上次生成id的序列号
      * tempArray[3]: span上次生成id的序列号
      * </pre>
     */
    public static synchronized String getTraceId() {
        long currTemp = getNewTime();
        // Clock went backwards past the last trace time, so an empty string is returned instead of
        // a possibly repeated ID.
        if (currTemp < tempArray[0]) {// 服务器时钟被调整了
            return "";
        }
        
        currTemp = getCurrTime(true, currTemp);
        return new StringBuffer()
            .append(currTemp)
            .append(WORK_ID)
            .append(String.format(Locale.ROOT, "%04d", tempArray[2]))
            .toString();
    }

    /**
     * 
     *<p>Description: 获得Span的ID<p>
     *<p>param traceId:traceID
     *<p>return String:
     *
     * <pre>
     * spanID = 毫秒时间差（7位） + 工作机器ID（16位） + 序列号（4位）
     * <pre>
     */
    public static synchronized String getSpanId(String traceId) {
        // traceId must be non-null; null fails on isEmpty before this check can log it.
        if (traceId.isEmpty() || traceId.length() != TRACE_ID_LENGTH) {
            LOGGER.error("traceId %{} is invalid",traceId);
            return "";
        }
        
        // The first 13 characters are read as the trace's millisecond timestamp; a non-numeric
        // prefix throws NumberFormatException.
        long traceTime = Long.parseLong(traceId.substring(0, 13));
        long currTemp = getNewTime();
        // Also rejects a trace whose timestamp lies after the current time, which would make the
        // elapsed time negative.
        if (currTemp < tempArray[1] || traceTime > currTemp) {// 服务器时钟被调整了
            return "";
        }
        
        currTemp = getCurrTime(false, currTemp);
        return new StringBuffer()
            .append(String.format(Locale.ROOT, "%07d", currTemp - traceTime))
            .append(WORK_ID)
            .append(String.format(Locale.ROOT, "%04d", tempArray[3]))
            .toString();
    }

    /**
     * 
     *<p>Description: 获得与上一次时间戳不同时的唯一时间<p>
     *<p>param isTrace
     *<p>return long
     */
    private static long getCurrTime(boolean isTrace , long currTime) {
        int flag = isTrace ? 0 : 1;
        // flag 0 selects the trace slots [0] and [2], flag 1 the span slots [1] and [3]. Example:
        // two traces in millisecond T get sequences 0000 then 0001, and the first trace in T+1 is
        // back at 0000.
        if (currTime == tempArray[0 + flag]) {// 如果和上次生成Id的时间戳相等
            tempArray[2 + flag]++;
            if (tempArray[2 + flag] == MAX_SEQUENCE) {// 毫秒内sequence已经达到最大
                // The new millisecond is stored as the last time below, so the reset sequence 0
                // belongs to it.
                currTime = getNextMill(isTrace);// 获得新的currTimeStamp
                tempArray[2 + flag] = 0;
            }
        } else {
            tempArray[2 + flag] = 0;
        } 
        tempArray[0 + flag] = currTime;// 替换上次生成id的时间戳
        return currTime;
    }

    /**
     * 
     *<p>Description: 等待下一个毫秒的到来, 保证返回的毫秒大于上次生成ID的毫秒<p>
     *<p>param isTrace
     *<p>return long
     */
    private static long getNextMill(boolean isTrace) {
        int flag = isTrace ? 0 : 1;
        long mill = getNewTime();
        // 获得新的时间戳直到大于上次生成ID的时间戳
        while (mill <= tempArray[0 + flag]) {
            mill = getNewTime();
        } 
        return mill;
    }

    /**
     * 
     *<p>Description: 获得系统时间<p>
     *<p>return long
     */
    private static long getNewTime() {
        return System.currentTimeMillis();
    }
    
    /**
     * 
     *<p>Description: 获得进程实例ID的哈希, 作为工作机器ID<p>
     *<p>return String
     */
    private static String getWorkId() {
        String processId = SYSTEM_ENV_VAR_IMPL.getProcessInstanceId();
        // %16s left-pads with spaces: a negative hash already gives 16 hex digits, while a short
        // one such as "61" gets 14 leading spaces inside the ID.
        return String.format(Locale.ROOT, "%16s", sdbmHash64(processId));
    }
    
    private static String sdbmHash64(String str) {
        long hash = 0;
        for (char c : str.toCharArray()) {
            // Equals hash * 65599 + c, since 64 + 65536 - 1 = 65599, with long overflow wrapping;
            // for "a" the result is 97, hex "61".
            hash = c + (hash << 6) + (hash << 16) - hash;
        }
        return Long.toHexString(hash);
    }


}
