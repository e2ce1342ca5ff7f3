/*
 * Log4j2 converter plugin bound to the "trace" pattern key. It writes the calling thread's trace
 * id, span id and application name into each log line as "[trace][span][app]". Log4j obtains it
 * through newInstance, which ignores its options and returns one shared instance.
 */
package com.huawei.talc.woodpecker.log4jextend;

import com.huawei.bsp.deploy.util.SystemEnvVariablesFakeImpl;
import com.huawei.talc.woodpecker.model.Context;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.pattern.ConverterKeys;
import org.apache.logging.log4j.core.pattern.LogEventPatternConverter;
import org.apache.logging.log4j.util.Strings;

@Plugin(name = "TracePatternConverter", category = "Converter")
@ConverterKeys({"trace"})
public class TracePatternConverter extends LogEventPatternConverter {

    private TracePatternConverter() {
        super("trace", "trace");
    }

    private static final TracePatternConverter INSTANCE = new TracePatternConverter();

    private static SystemEnvVariablesFakeImpl systemEnvVariablesFake = new SystemEnvVariablesFakeImpl();

    public static TracePatternConverter newInstance(String[] options) {
        return INSTANCE;
    }

    @Override
    public void format(LogEvent logEvent, StringBuilder toAppendTo) {
        // A null or empty id prints as "0"; for example, trace "t1" with no span set gives
        // "[t1][0][name]".
        String traceId = Strings.isEmpty(Context.getTraceID()) ? "0" : Context.getTraceID();
        String spanId = Strings.isEmpty(Context.getSpanID()) ? "0" : Context.getSpanID();
        String serviceName = systemEnvVariablesFake.getAppName();
        toAppendTo.append("[").append(traceId).append("][").append(spanId).
                append("][").append(serviceName).append("]");
    }
}
