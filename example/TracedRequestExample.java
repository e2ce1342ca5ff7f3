/*
 * Walks one request through the tracing library with a real outbound HTTP call: a loopback
 * HttpServer plays the downstream service and a proxy plays the inbound servlet request.
 * HttpUtils.paresHeader runs first so that the server span takes the inbound ids. The client span
 * opens and closes inside the server span, around the outbound call. Ext info goes in before the
 * server tracker ends, because after that it is dropped. Ending the server tracker appends the
 * span as one JSON line, which the last step reads back.
 */
import com.huawei.talc.woodpecker.model.OpsStatus;
import com.huawei.talc.woodpecker.model.TrackerBeginInput;
import com.huawei.talc.woodpecker.model.TrackerEndInput;
import com.huawei.talc.woodpecker.talc.WoodpeckerTrackerFactory;
import com.huawei.talc.woodpecker.talc.WoodpeckerTrackerManager;
import com.huawei.talc.woodpecker.util.HttpUtils;
import com.huawei.talc.woodpecker.util.LogUtils;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;

/**
 * A service traces one request end to end. Run from the project's root: mvn -q compile exec:exec
 */
public class TracedRequestExample {
    public static void main(String[] args) throws Exception {
        // The downstream service that the request calls, on a free port of this machine.
        HttpServer downstream = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        downstream.createContext("/rest/stock", exchange -> {
            // Printing the header shows whether HttpUtils.addHeader carried the trace id onto the
            // outbound call.
            System.out.println("downstream received x-trace-id " + exchange.getRequestHeaders().getFirst("x-trace-id"));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        downstream.start();

        // The inbound request, as the servlet container hands it over, with sampling on.
        String traceId = LogUtils.generateTraceId();
        // The span id is derived from the trace id: a 33-character trace id gives a 27-character
        // span id. Sampling "1" is what gets the span written; with "0" nothing reaches the span
        // file.
        Map<String, String> headers = Map.of("x-trace-id", traceId, "x-span-id", LogUtils.generateSpanId(traceId),
                "x-sysprops-sampling", "1");
        // Only getHeader gets an answer, looked up in the map; every other method of the proxy
        // returns null.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(
                HttpServletRequest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
                (proxy, method, methodArgs) -> "getHeader".equals(method.getName()) ? headers.get(methodArgs[0]) : null);

        HttpUtils.paresHeader(request);
        WoodpeckerTrackerManager manager = WoodpeckerTrackerFactory.getTrackerManager();
        manager.getServerTracker().begin(TrackerBeginInput.builder().method("GET").url("/rest/orders/42").kind("20").build());
        LogManager.getLogger(TracedRequestExample.class).info("handling GET /rest/orders/42");

        manager.getClientTracker().begin(TrackerBeginInput.builder().method("GET").url("/rest/stock").kind("20").build());
        // Port 0 asked for any free port, so the real port is read back from the bound address.
        URI stock = URI.create("http://" + downstream.getAddress().getHostString() + ":" + downstream.getAddress().getPort() + "/rest/stock");
        ClientHttpRequest outbound = new SimpleClientHttpRequestFactory().createRequest(stock, HttpMethod.GET);
        // The trace headers must be in place before execute sends the request.
        HttpUtils.addHeader(outbound);
        try (ClientHttpResponse response = outbound.execute()) {
            // Records the downstream status, 204 here, on the client span.
            manager.getClientTracker().end(TrackerEndInput.builder().httpCode(response.getRawStatusCode()).build());
        }

        WoodpeckerTrackerFactory.appendExtInfo(OpsStatus.SUCCESS, "0", "order found", new HashMap<>(Map.of("orderId", "42")));
        // Writes the server span, with the client call nested as a sub-span.
        manager.getServerTracker().end(TrackerEndInput.builder().httpCode(200).build());
        downstream.stop(0);

        // This relative path is the file TalcAgentMgr writes only when APP_ROOT is unset or names
        // the working directory. Spans are appended, so the newest is the last line.
        List<String> spans = Files.readAllLines(Paths.get("log", "talcmon", "talcmon_span.log"));
        System.out.println("finished span: " + spans.get(spans.size() - 1));
    }
}
