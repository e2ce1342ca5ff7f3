/*
 * End-to-end checks of tracing, with settings under a temporary APP_ROOT: the woodpecker resource
 * is declared, the data policy file turns global and MQ tracking on, and spans land in
 * log/talcmon/talcmon_span.log there. Each test feeds inbound headers through
 * HttpUtils.paresHeader, opens and closes a server span through the manager, and reads the span
 * file back as JSON. Context is cleared and the span file deleted after every test, so each test
 * sees only its own lines.
 */
package com.huawei.talc.woodpecker.talc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.talc.TestFiles;
import com.huawei.talc.woodpecker.aop.annot.MQTraceProducer;
import com.huawei.talc.woodpecker.model.Context;
import com.huawei.talc.woodpecker.model.OpsStatus;
import com.huawei.talc.woodpecker.model.ThreadExchangeInfo;
import com.huawei.talc.woodpecker.model.TrackerBeginInput;
import com.huawei.talc.woodpecker.model.TrackerEndInput;
import com.huawei.talc.woodpecker.util.HttpUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.api.Request;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.http.HttpHeaders;
import org.springframework.mock.http.client.MockClientHttpRequest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class TracingTest {
    @TempDir
    static Path root;

    static Path spanFile;

    final WoodpeckerTrackerManager manager = WoodpeckerTrackerFactory.getTrackerManager();

    @BeforeAll
    static void settings() throws IOException {
        System.setProperty("APP_RESOURCES", "woodpecker");
        System.setProperty("APP_ROOT", root.toString());
        TestFiles.write(root.resolve("etc/talcmon/talcmon_data_policy.cfg"), "global_enable=1\nmq_enable=1\n");
        spanFile = root.resolve("log/talcmon/talcmon_span.log");
    }

    @AfterEach
    void clean() throws IOException {
        // Context is bound to the thread; clearing it keeps one test's ids and sampling from
        // leaking into the next.
        Context.removeAll();
        Files.deleteIfExists(spanFile);
    }

    /**
     * Trace id t1, span id s1 and the sampling flag go through paresHeader into Context, where
     * later spans and outbound headers find them.
     */
    static void inboundRequest(String sampling) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("x-trace-id", "t1");
        request.addHeader("x-span-id", "s1");
        request.addHeader("x-sysprops-sampling", sampling);
        HttpUtils.paresHeader(request);
    }

    void beginSpan() {
        manager.getServerTracker().begin(TrackerBeginInput.builder().method("GET").url("/rest/orders/42").kind("20").build());
    }

    void endSpan() {
        manager.getServerTracker().end(TrackerEndInput.builder().httpCode(200).build());
    }

    /**
     * No file means no span was written, which the unsampled test expects as an empty list.
     */
    static List<String> spanLines() throws IOException {
        return Files.exists(spanFile) ? Files.readAllLines(spanFile) : List.of();
    }

    /**
     * Fails unless exactly one span line was written, then parses it.
     */
    static JsonNode onlySpan() throws IOException {
        List<String> lines = spanLines();
        assertEquals(1, lines.size());
        return new ObjectMapper().readTree(lines.get(0));
    }

    @Test
    void requestWithOneOutboundCallWritesOneSpan() throws IOException {
        inboundRequest("1");
        beginSpan();
        MockClientHttpRequest outbound = new MockClientHttpRequest();
        manager.getClientTracker().begin(TrackerBeginInput.builder().method("POST").url("/rest/stock").kind("20").build());
        HttpUtils.addHeader(outbound);
        manager.getClientTracker().end(TrackerEndInput.builder().httpCode(201).build());
        endSpan();

        HttpHeaders sent = outbound.getHeaders();
        assertEquals(List.of("t1"), sent.get("x-trace-id"));
        // The outbound span id is the inbound s1, the same value recorded below as the client
        // span's parent.
        assertEquals(List.of("s1"), sent.get("x-span-id"));
        assertEquals(List.of("1"), sent.get("x-sysprops-sampling"));
        // The client call is nested in the server span's subSpan array rather than written as its
        // own line.
        JsonNode span = onlySpan();
        assertEquals("t1", span.get("traceId").asText());
        assertEquals("s1", span.get("id").asText());
        assertEquals("/rest/orders/42", span.get("url").asText());
        assertEquals("GET", span.get("method").asText());
        assertEquals(200, span.get("httpCode").asInt());
        assertEquals("true", span.get("isRootSpan").asText());
        assertEquals(1, span.get("subSpan").size());
        JsonNode subSpan = span.get("subSpan").get(0);
        assertEquals("/rest/stock", subSpan.get("url").asText());
        assertEquals(201, subSpan.get("httpCode").asInt());
        assertEquals("s1", subSpan.get("parentSpan").asText());
        // The receive time cr is not before the send time cs.
        assertTrue(subSpan.get("cr").asLong() >= subSpan.get("cs").asLong());
    }

    @Test
    void unsampledRequestWritesNothing() throws IOException {
        // Sampling "0" lets the trackers run but writes no span.
        inboundRequest("0");
        beginSpan();
        endSpan();
        assertEquals(List.of(), spanLines());
    }

    @Test
    void outboundRequestAndResponseCarryTheTraceHeaders() {
        inboundRequest("1");
        // No span is open here; the ids come from Context alone, and a parent id set on Context
        // goes out as x-parent-id.
        Context.addParentID("p1");
        Request jettyRequest = new HttpClient().newRequest("http://localhost/rest/stock");
        HttpUtils.addHeader(jettyRequest);
        assertEquals("t1", jettyRequest.getHeaders().get("x-trace-id"));
        assertEquals("1", jettyRequest.getHeaders().get("x-sysprops-sampling"));
        assertEquals("p1", jettyRequest.getHeaders().get("x-parent-id"));

        MockHttpServletResponse response = new MockHttpServletResponse();
        // A servlet response gets the same ids plus x-trace-enable set to true.
        HttpUtils.addHeader(response);
        assertEquals("t1", response.getHeader("x-trace-id"));
        assertEquals("s1", response.getHeader("x-span-id"));
        assertEquals("p1", response.getHeader("x-parent-id"));
        assertEquals("true", response.getHeader("x-trace-enable"));
    }

    @Test
    void extInfoCarriesTheCallerAndIsDroppedWithoutASpan() throws IOException {
        inboundRequest("1");
        beginSpan();
        HashMap<String, String> annotations = new HashMap<>(Map.of("order", "42"));
        // This line's number plus one names the appendExtInfo call below, so the two lines must
        // stay adjacent.
        int line = new Throwable().getStackTrace()[0].getLineNumber() + 1;
        WoodpeckerTrackerFactory.appendExtInfo(OpsStatus.FAILURE, "E1", "desc", annotations);
        endSpan();
        // With the server span already ended, this call is dropped, so the single span still holds
        // E1.
        WoodpeckerTrackerFactory.appendExtInfo(OpsStatus.SUCCESS, "E2", "after the span", null);

        JsonNode extInfo = onlySpan().get("extInfo");
        // opsStatus holds the enum's code as text, "1" for FAILURE.
        assertEquals(String.valueOf(OpsStatus.FAILURE.getCode()), extInfo.get("opsStatus").asText());
        assertEquals("E1", extInfo.get("errCode").asText());
        assertEquals("desc", extInfo.get("errDesc").asText());
        assertEquals("42", extInfo.get("annotationMap").get("order").asText());
        assertEquals(TracingTest.class.getName(), extInfo.get("className").asText());
        assertEquals("extInfoCarriesTheCallerAndIsDroppedWithoutASpan", extInfo.get("method").asText());
        assertEquals(line, extInfo.get("lineNum").asInt());
    }

    @Test
    void childThreadContinuesTheSampledTrace() throws Exception {
        inboundRequest("1");
        // Captured on the parent thread after the inbound headers were read, to be handed to the
        // child.
        ThreadExchangeInfo exchangeInfo = WoodpeckerTrackerFactory.getThreadExchangeInfo();
        // An array because the lambda cannot assign local variables; join below makes the child's
        // writes visible here.
        String[] child = new String[3];
        Thread thread = new Thread(() -> {
            // Installs the parent's exchange info on the child thread before any Context read.
            WoodpeckerTrackerFactory.setThreadExchangeInfo(exchangeInfo);
            child[0] = Context.getSampling();
            child[1] = Context.getTraceID();
            child[2] = Context.getSpanID();
            WoodpeckerTrackerFactory.subThreadBegin("40", "GET", "/job");
            WoodpeckerTrackerFactory.subThreadEnd(200);
        });
        thread.start();
        thread.join();

        assertEquals("1", child[0]);
        // The child keeps sampling 1 but gets a fresh numeric trace id, positive and different
        // from its span id; t1 survives only as the span's referenceId.
        assertNotEquals("t1", child[1]);
        assertTrue(Long.parseLong(child[1]) > 0 && Long.parseLong(child[2]) > 0);
        assertNotEquals(child[1], child[2]);
        JsonNode span = onlySpan();
        assertEquals("t1", span.get("referenceId").asText());
        assertEquals(child[1], span.get("traceId").asText());
        assertEquals("/job", span.get("url").asText());
    }

    /**
     * Annotated on both class and method, so the aspect replaces the first two arguments with the
     * trace id and the sampling flag.
     */
    @MQTraceProducer
    static class Producer {
        @MQTraceProducer
        String[] send(String traceId, String sampling) {
            return new String[] {traceId, sampling};
        }
    }

    @Test
    void producerReceivesTheTraceIdWhileMqTrackingIsOn() {
        inboundRequest("1");
        beginSpan();
        // The method returns t1 and 1 instead of the "a" and "b" the caller passed.
        assertArrayEquals(new String[] {"t1", "1"}, new Producer().send("a", "b"));

        // With MQ tracking off, the arguments pass through unchanged.
        WoodpeckerTrackerFactory.setIsEnableMqTracker(false);
        try {
            assertArrayEquals(new String[] {"a", "b"}, new Producer().send("a", "b"));
        } finally {
            WoodpeckerTrackerFactory.setIsEnableMqTracker(true);
            endSpan();
        }
    }
}
