/*
 * Turns a SpanData record into a Zipkin v1 JSON string. formToZipkin takes start and finish
 * annotations from getAnnotation, and each gets an endpoint whose host name getIp resolves when it
 * is not a literal address. setBuilderInfo then adds ids, timing and key/value tags before the
 * span is encoded. Resolved addresses and per-host failure counters are kept in the static maps
 * TalcConstant.IPmap and TalcConstant.IPResolvTime, which every call in the process shares.
 */
package com.huawei.talc.impl;

import com.huawei.bsp.util.HostUtil;
import com.huawei.talc.bean.Annotation;
import com.huawei.talc.bean.BinaryAnnotation;
import com.huawei.talc.bean.HostInfo;
import com.huawei.talc.constant.TalcConstant;
import com.huawei.talc.save.FileSave;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang3.StringUtils;

import zipkin2.Endpoint;
import zipkin2.internal.JsonCodec;
import zipkin2.internal.V1SpanWriter;
import zipkin2.internal.WriteBuffer;
import zipkin2.v1.V1Span;

/**
 * SpanZipkinDataUtil <br>
 */

public class SpanZipkinDataUtil {

    private static final String JOBID_REX = "^[0-9.]+$";

    /**
     * Once a host's failure count reaches this value, lookups for it are skipped until the counter
     * wraps at DNS_FAIL_RESET_LIMIT_TIME.
     */
    private static final Integer DNS_FAIL_LIMIT_TIME = 1;

    private static final Integer DNS_FAIL_RESET_LIMIT_TIME = 10;

    /**
     * A resolution that takes at least this many milliseconds is logged as a warning.
     */
    private static final long DNS_PRINT_TIME_LIMIT = 100;

    public static String formToZipkin(SpanData spanData) {

        String temp = null;

        long duration = -1L;

        Long timestamp = null;

        String annotationServiceName = getServiceName(spanData);

        V1Span.Builder builder = V1Span.newBuilder();

        Annotation annotation = getAnnotation(true, spanData);

        if (annotation != null) {
            // Begin and end are in milliseconds and are multiplied by 1000 to give the
            // microseconds Zipkin uses; duration briefly holds the start time so the finish
            // annotation can subtract it.
            timestamp = annotation.getTimestamp() * 1000;
            duration = annotation.getTimestamp() * 1000;
            builder.addAnnotation(annotation.getTimestamp() * 1000, annotation.getValue(),
                getEndPoint(annotation, annotationServiceName));
        }

        annotation = getAnnotation(false, spanData);
        if (annotation != null) {
            // Example: begin 1000 ms and end 1250 ms give |1250000 - 1000000| = 250000
            // microseconds; Math.abs keeps the value non-negative if end is earlier than begin.
            duration = Math.abs(annotation.getTimestamp() * 1000 - duration);
            builder.addAnnotation(annotation.getTimestamp() * 1000, annotation.getValue(),
                getEndPoint(annotation, annotationServiceName));
        }

        setBuilderInfo(spanData, duration, timestamp, builder);

        // A parent id of 0 marks a root span, so no parentId is written for it.
        if (spanData.getParentId() != 0) {
            builder.parentId(spanData.getParentId());
        }

        WriteBuffer.Writer<V1Span> v1SpanWriter = new V1SpanWriter();
        try {
            // The span is encoded to JSON bytes and decoded as UTF-8; if that charset were
            // rejected, the error is logged and null is returned.
            temp = new String(JsonCodec.write(v1SpanWriter, builder.build()), "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            FileSave.CbbSaveLogger.LOGGER.error("invalid charset");
        }
        return temp;
    }

    private static void setBuilderInfo(SpanData spanData, long duration, Long timestamp,
        V1Span.Builder builder) {
        // Success is inverted into a flag: result true is written as "0" and false as "1".
        builder.addBinaryAnnotation("result", String.valueOf(spanData.getResult() ? 0 : 1), null);
        builder.addBinaryAnnotation("resultCode", String.valueOf(spanData.getResultCode()), null);
        builder.addBinaryAnnotation("protocol",
            String.valueOf(getProtocolType(spanData.getType())), null);

        // HTTP spans (type 1) take their span name from append and get a URL built from ip, port
        // and path; every other type uses name instead.
        if ("HTTP".equalsIgnoreCase(getProtocolType(spanData.getType()))) {
            builder.addBinaryAnnotation("business", spanData.getBusiness(), null);
            builder.addBinaryAnnotation("name", spanData.getAppend(), null);
            String url = getHttpUrl(spanData.getIp(), spanData.getPort(), spanData.getPath());
            builder.addBinaryAnnotation("http.url", String.valueOf(url), null);
            builder.addBinaryAnnotation("http.status_code", String.valueOf(spanData.getResultCode()),
                null);

            builder.name(spanData.getAppend());

            // With no business set, a TX-TYPE tag joins append and path with an underscore, e.g.
            // append "list" and path "/orders" give "list_/orders".
            if (StringUtils.isEmpty(spanData.getBusiness())) {
                String txType = spanData.getAppend() + "_" + spanData.getPath();
                builder.addBinaryAnnotation("TX-TYPE", txType, null);
            }
        }
        else {
            builder.addBinaryAnnotation("name", spanData.getName(), null);
            builder.name(spanData.getName());
        }

        if (!spanData.getResult()) {
            builder.addBinaryAnnotation("error_code", String.valueOf(spanData.getResultCode()),
                null);
            builder.addBinaryAnnotation("error_msg", String.valueOf(spanData.getResultCode()),
                null);
        }

        // The instance tag is the second colon-separated part of name, e.g. "a:b:c" yields "b".
        builder.addBinaryAnnotation("instance", String.valueOf(getInstanceID(spanData.getName())),
            null);

        if (null != spanData.getExtinfo() && !spanData.getExtinfo().isEmpty()) {
            for (BinaryAnnotation b : spanData.getExtinfo()) {

                builder.addBinaryAnnotation(b.getKey(), b.getValue(), null);
            }
        }

        builder.id(spanData.getId());

        builder.traceId(spanData.getTraceId());
        builder.traceIdHigh(spanData.getTraceIdHigh());

        builder.duration(duration);
        builder.timestamp(timestamp);
    }

    private static String getHttpUrl(String ip, int port, String url) {
        StringBuilder urlHelper = new StringBuilder();
        if (null != ip && !ip.isEmpty() && port > 0) {
            if (ip.charAt(0) != '[' && ip.indexOf(":") >= 0) {
                ip = "[" + ip + "]";
            }
            urlHelper.append("http://").append(ip).append(':').append(port);
        }
        if (null != url && !url.isEmpty()) {
            urlHelper.append(url);
        }
        return urlHelper.toString();
    }

    private static String getProtocolType(short value) {

        if (1 == value) {
            return "HTTP";
        }
        else if (2 == value) {
            return "REDIS";
        }
        else if (3 == value) {
            return "MYSQL";
        }
        else if (4 == value) {
            return "MYSQL";
        }
        else if (5 == value) {
            return "TCP";
        }
        return "UNKNOWN";
    }

    private static String getInstanceID(String name) {
        String[] nameAry = name.split(":");
        return nameAry[1];
    }

    private static Endpoint getEndPoint(Annotation annotation, String servicename) {
        String ip = annotation.getHost().getIp();
        int port = 0;
        // A null ip or a host name (neither IPv4 nor containing a colon) goes to getIp for
        // resolution; IPv4 and IPv6 literals are used as given.
        if (ip == null || (!HostUtil.isIPV4(ip) && !ip.contains(":"))) {
            ip = getIp(ip);
        }

        // The port is parsed back from the string in HostInfo, which getAnnotation filled from the
        // int port.
        port = Integer.parseInt(annotation.getHost().getPort());

        return Endpoint.newBuilder().serviceName(servicename).ip(ip).port(port).build();
    }

    private static String getServiceName(SpanData spanData) {
        String servicename = spanData.getEnv();
        // APP_NAME is used only when env is null, so an empty env is kept as it is.
        if (servicename == null) {
            servicename = System.getenv("APP_NAME");
        }

        return servicename;
    }

    private static String getIp(String ip) {

        String defaultIp = "127.0.0.1";
        String ipEnv = System.getenv("IP_VERSION");
        // The fallback address is IPv4 loopback unless IP_VERSION is "6", in which case it is IPv6
        // loopback.
        if (ipEnv != null && "6".equals(ipEnv)) {
            defaultIp = "::1";
        }

        if (ip == null) {
            FileSave.CbbSaveLogger.LOGGER.warn("The resolving domain name is null");
            return defaultIp;
        }

        // Successful resolutions are cached with no expiry, so a cached host is never looked up
        // again.
        String mapipval = TalcConstant.IPmap.get(ip);

        if (mapipval == null) {
            Integer resolveTime = 0;
            Object tmp = TalcConstant.IPResolvTime.get(ip);
            if (tmp != null) {
                resolveTime = (Integer) tmp;
            }

            // After a failure, each call skips the lookup, returns the fallback and raises the
            // counter, which resets to 0 once it reaches 10; from a count of 1, the next ten calls
            // skip and the eleventh tries again.
            if (resolveTime >= DNS_FAIL_LIMIT_TIME) {
                FileSave.CbbSaveLogger.LOGGER.warn("The domain name '" + ip + "' resolved failed, last "
                        + (DNS_FAIL_RESET_LIMIT_TIME - resolveTime) + " times to request");
                resolveTime = resolveTime >= DNS_FAIL_RESET_LIMIT_TIME ? 0 : resolveTime + 1;
                TalcConstant.IPResolvTime.put(ip, resolveTime);
                return defaultIp;
            }
            long resolvTimeSpan = 0;
            long startTime = System.currentTimeMillis();
            try {
                mapipval = InetAddress.getByName(ip).getHostAddress();
            }
            catch (UnknownHostException e) {
                FileSave.CbbSaveLogger.LOGGER.error("Unable to resolve domain name:" + e.getMessage());
                mapipval = null;
            }
            resolvTimeSpan = System.currentTimeMillis() - startTime;
            if (resolvTimeSpan >= DNS_PRINT_TIME_LIMIT) {
                FileSave.CbbSaveLogger.LOGGER.warn("The resolved time of " + ip + " domain name  is "
                        + resolvTimeSpan + " ms");
            }
            // A failed lookup adds one to the failure count, so the calls that follow take the
            // skip branch above.
            if (mapipval == null) {
                TalcConstant.IPResolvTime.put(ip, resolveTime + 1);
                return defaultIp;
            }

            TalcConstant.IPmap.put(ip, mapipval);
            TalcConstant.IPResolvTime.remove(ip);
        }

        return mapipval;
    }

    /**
     * Builds the start (beginFlag true) or finish annotation: client spans use cs/cr and server
     * spans sr/ss, stamped with begin or end and carrying the span's ip and port as the host.
     */
    public static Annotation getAnnotation(boolean beginFlag, SpanData spanData) {
        Annotation crAnno = new Annotation();
        HostInfo hostInfo = new HostInfo();
        hostInfo.setIp(spanData.getIp());
        hostInfo.setPort(String.valueOf(spanData.getPort()));
        crAnno.setHost(hostInfo);

        String step;

        if (beginFlag) {
            step = spanData.isClientFlag ? "cs" : "sr";
            crAnno.setTimestamp(spanData.getBegin());
        }
        else {
            step = spanData.isClientFlag ? "cr" : "ss";
            crAnno.setTimestamp(spanData.getEnd());
        }
        crAnno.setValue(step);
        return crAnno;

    }

}
