/*
 * Checks that the %trace pattern key prints [trace id][span id][APP_NAME], taking the ids from the
 * thread's Context and printing 0 for each one not set.
 */
package com.huawei.talc.woodpecker.log4jextend;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.talc.woodpecker.model.Context;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.message.SimpleMessage;
import org.junit.jupiter.api.Test;

class TracePatternConverterTest {
    @Test
    void traceKeyPrintsTheIdsAndTheAppName() {
        PatternLayout layout = PatternLayout.newBuilder().withPattern("%trace %m").build();
        LogEvent event = Log4jLogEvent.newBuilder().setMessage(new SimpleMessage("hi")).build();
        // An unset APP_NAME is null and is concatenated as the text null on both sides.
        String appName = System.getenv("APP_NAME");
        assertEquals("[0][0][" + appName + "] hi", layout.toSerializable(event));

        // The same event is formatted again, so the ids come from Context at formatting time.
        Context.addTraceID("t1");
        Context.addSpanID("s1");
        assertEquals("[t1][s1][" + appName + "] hi", layout.toSerializable(event));
    }
}
