/*
 * Copies trace context between HTTP messages and Context. The paresHeader overloads read trace ID,
 * parent span ID, span ID and sampling flag from incoming servlet or JAX-RS container requests
 * into Context. The addHeader overloads write the same four values to outgoing Spring, Jetty or
 * JAX-RS client requests and to servlet or JAX-RS responses, skipping any value that is null or
 * empty. The response overloads also add x-trace-enable saying whether tracking is on. Parsing
 * must come first in a context, or the outgoing values are empty and left out.
 */
package com.huawei.talc.woodpecker.util;

import static com.huawei.talc.woodpecker.talc.WoodpeckerTrackerFactory.enableTracker;
import static com.huawei.talc.woodpecker.util.Constant.PARENT_SPAN_ID;
import static com.huawei.talc.woodpecker.util.Constant.SPAN_ID;
import static com.huawei.talc.woodpecker.util.Constant.SYSPROPS_SAMPLING;
import static com.huawei.talc.woodpecker.util.Constant.TRACE_ENABLE;
import static com.huawei.talc.woodpecker.util.Constant.TRACE_ID;

import com.huawei.talc.woodpecker.model.Context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.logging.log4j.util.Strings;
import org.eclipse.jetty.client.api.Request;
import org.springframework.http.HttpHeaders;
import org.springframework.http.client.ClientHttpRequest;

public final class HttpUtils {
    public static void paresHeader(HttpServletRequest request) {
        // Header values go into Context unchanged, null when a header is absent; emptiness is
        // checked only when writing headers out.
        Context.addTraceID(request.getHeader(TRACE_ID));
        Context.addParentID(request.getHeader(PARENT_SPAN_ID));
        Context.addSpanID(request.getHeader(SPAN_ID));
        Context.addSampling(request.getHeader(SYSPROPS_SAMPLING));
    }
    
    /**
     * HttpHeaders.add appends, so a request that already has one of these headers ends up with a
     * second value instead of a replacement.
     */
    public static void addHeader(ClientHttpRequest request) {
        HttpHeaders headers = request.getHeaders();
        if (Strings.isNotEmpty(Context.getTraceID())) {
            headers.add(TRACE_ID, Context.getTraceID());
        }
        if (Strings.isNotEmpty(Context.getSpanID())) {
            headers.add(SPAN_ID, Context.getSpanID());
        }
        if (Strings.isNotEmpty(Context.getParentID())) {
            headers.add(PARENT_SPAN_ID, Context.getParentID());
        }
        if (Strings.isNotEmpty(Context.getSampling())) {
            headers.add(SYSPROPS_SAMPLING, Context.getSampling());
        }
    }
    
    public static void addHeader(Request request) {
        if (Strings.isNotEmpty(Context.getTraceID())) {
            request.header(TRACE_ID, Context.getTraceID());
        }
        if (Strings.isNotEmpty(Context.getSpanID())) {
            request.header(SPAN_ID, Context.getSpanID());
        }
        if (Strings.isNotEmpty(Context.getParentID())) {
            request.header(PARENT_SPAN_ID, Context.getParentID());
        }
        if (Strings.isNotEmpty(Context.getSampling())) {
            request.header(SYSPROPS_SAMPLING, Context.getSampling());
        }
    }

    /**
     * setHeader replaces existing values, unlike the add used on client requests, so calling this
     * twice does not duplicate headers.
     */
    public static void addHeader(HttpServletResponse response) {
        if (Strings.isNotEmpty(Context.getTraceID())) {
            response.setHeader(TRACE_ID, Context.getTraceID());
        }
        if (Strings.isNotEmpty(Context.getSpanID())) {
            response.setHeader(SPAN_ID, Context.getSpanID());
        }
        if (Strings.isNotEmpty(Context.getParentID())) {
            response.setHeader(PARENT_SPAN_ID, Context.getParentID());
        }
        if (Strings.isNotEmpty(Context.getSampling())) {
            response.setHeader(SYSPROPS_SAMPLING, Context.getSampling());
        }
        // Always written, even when no trace values exist, as "true" or "false" from
        // enableTracker().
        response.setHeader(TRACE_ENABLE,String.valueOf(enableTracker()));
    }

    /**
     * Same four headers as the other client overloads in a different order; MultivaluedMap.add
     * appends rather than replaces.
     */
    public static void addHeader(ClientRequestContext request) {
        MultivaluedMap<String, Object> headers = request.getHeaders();
        if (Strings.isNotEmpty(Context.getSpanID())) {
            headers.add(SPAN_ID, Context.getSpanID());
        }
        if (Strings.isNotEmpty(Context.getTraceID())) {
            headers.add(TRACE_ID, Context.getTraceID());
        }
        if (Strings.isNotEmpty(Context.getParentID())) {
            headers.add(PARENT_SPAN_ID, Context.getParentID());
        }
        if (Strings.isNotEmpty(Context.getSampling())) {
            headers.add(SYSPROPS_SAMPLING, Context.getSampling());
        }
    }

    /**
     * getHeaderString returns null for an absent header and joins repeated values with commas, and
     * that joined string is what Context receives.
     */
    public static void paresHeader(ContainerRequestContext request) {
        Context.addTraceID(request.getHeaderString(TRACE_ID));
        Context.addParentID(request.getHeaderString(PARENT_SPAN_ID));
        Context.addSpanID(request.getHeaderString(SPAN_ID));
        Context.addSampling(request.getHeaderString(SYSPROPS_SAMPLING));
    }

    /**
     * Uses add, so calling this twice on one response writes each header twice.
     */
    public static void addHeader(ContainerResponseContext response) {
        MultivaluedMap<String, Object> header = response.getHeaders();
        if (Strings.isNotEmpty(Context.getParentID())) {
            header.add(PARENT_SPAN_ID, Context.getParentID());
        }
        if (Strings.isNotEmpty(Context.getTraceID())) {
            header.add(TRACE_ID, Context.getTraceID());
        }
        if (Strings.isNotEmpty(Context.getSampling())) {
            header.add(SYSPROPS_SAMPLING, Context.getSampling());
        }
        if (Strings.isNotEmpty(Context.getSpanID())) {
            header.add(SPAN_ID, Context.getSpanID());
        }
        // Written as "true" or "false" on every call, whether or not the trace values above exist.
        header.add(TRACE_ENABLE,String.valueOf(enableTracker()));
    }
}
