/*
 * Around-advice for methods marked @MQTraceProducer. While tracing is live, it replaces their
 * first two arguments with the current trace id and a sampling flag before the method runs, so a
 * message producer carries trace context along.
 */
package com.huawei.talc.woodpecker.aop.aop;

import com.huawei.talc.woodpecker.aop.annot.MQTraceProducer;
import com.huawei.talc.woodpecker.talc.WoodpeckerTrackerFactory;

import java.lang.annotation.Annotation;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class MQTraceProducerAspect {
    // aspectj使用预留
    @Pointcut("@annotation(com.huawei.talc.woodpecker.aop.annot.MQTraceProducer)")
    public void traceAspect() {
    }


    @Around("execution(* *(..)) && traceAspect()")
    public Object around(ProceedingJoinPoint point) throws Throwable {
        Object[] args = point.getArgs();
        // Arguments are rewritten only when all of these hold: a current tracker exists, MQ and
        // overall tracking are on, and the declaring class also carries the annotation.
        if (null != WoodpeckerTrackerFactory.getCurrentTracker() && WoodpeckerTrackerFactory.enableMqTracker() && WoodpeckerTrackerFactory.enableTracker()) {
            Annotation annotation = point.getSignature().getDeclaringType().getAnnotation(MQTraceProducer.class);
            if (annotation instanceof MQTraceProducer) {
                String traceId = WoodpeckerTrackerFactory.getTraceId();
                String enableTrace = WoodpeckerTrackerFactory.isSampling() ? "1" : "0";
                // The advised method needs at least two parameters that accept a String. Sampling
                // gives "1", otherwise "0".
                args[0] = traceId;
                args[1] = enableTrace;
            }
        }
        return point.proceed(args);
    }
}
