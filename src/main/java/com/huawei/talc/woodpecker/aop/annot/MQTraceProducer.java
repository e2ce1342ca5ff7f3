package com.huawei.talc.woodpecker.aop.annot;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an MQ producer method, and the class that declares it, whose first two arguments
 * MQTraceProducerAspect fills with the trace id and the sampling flag.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface MQTraceProducer {
}
