/*
 * Appends each finished span to the span file as one JSON line, serialized by a shared Jackson
 * ObjectMapper; the folders and the file are created on the first write.
 */
package com.huawei.talc.woodpecker.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.talc.woodpecker.model.SpanLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Hands finished spans to the agent that collects them: one JSON line per span, appended to
 * log/talcmon/talcmon_span.log under APP_ROOT, else under the working directory.
 */
public class TalcAgentMgr {
    private static final OssLog LOGGER = OssLogFactory.getLogger(TalcAgentMgr.class);

    private static final ObjectMapper OBJ_MAPPER = new ObjectMapper();

    /**
     * Synchronized so that spans ended on two threads do not mix within one line.
     */
    public static synchronized void sendSpanlog(SpanLog spanLog) {
        // APP_ROOT is read on every call, so setting it later still moves where spans go.
        String root = System.getProperty("APP_ROOT", System.getProperty("user.dir"));
        Path spanFile = Paths.get(root, "log", "talcmon", "talcmon_span.log");
        try {
            Files.createDirectories(spanFile.getParent());
            Files.write(spanFile, (OBJ_MAPPER.writeValueAsString(spanLog) + System.lineSeparator())
                    .getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            // A failed write is only logged; the span is lost and the caller sees no exception.
            LOGGER.error("send spanLog failed: {}", e.getMessage());
        }
    }
}
