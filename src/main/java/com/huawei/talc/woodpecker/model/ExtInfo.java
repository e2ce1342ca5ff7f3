/*
 * Holds the business fields attached to a span's end: operation status, error code and
 * description, thread name, line number, class and method, and a map of annotation values.
 * Instances are made with the nested builder, whose setters return the builder so calls chain.
 * Lombok adds getters and setters, so a built ExtInfo can still be changed. The client adapter
 * either builds one holding only opsStatus or takes one from WoodpeckerAdd, then hands it to
 * TrackerEndInput.
 */
package com.huawei.talc.woodpecker.model;

import java.util.HashMap;

import lombok.Getter;
import lombok.Setter;

/**
 * extInfo业务字段，直接组装
 *
 *
 */
@Getter
@Setter
public class ExtInfo {

    /**
     * When set by the client adapter, this is the success flag as text, "true" or "false".
     */
    private String opsStatus;

    private String errCode;

    private String errDesc;

    private String threadName;

    /**
     * A primitive int, so an unset line number reads as 0, not null.
     */
    private int lineNum;

    private String className;

    private String method;

    /**
     * Holds the same map the caller passed, so later changes to that map show through this object.
     */
    private HashMap<String, String> annotationMap;

    ExtInfo(String opsStatus, String errCode, String errDesc, String threadName, int lineNum, String className,
        String method, HashMap<String, String> annotationMap) {
        this.opsStatus = opsStatus;
        this.errCode = errCode;
        this.errDesc = errDesc;
        this.threadName = threadName;
        this.lineNum = lineNum;
        this.className = className;
        this.method = method;
        this.annotationMap = annotationMap;
    }

    public static ExtInfoBuilder builder() {
        return new ExtInfoBuilder();
    }

    public static class ExtInfoBuilder {
        private String opsStatus;
        private String errCode;
        private String errDesc;
        private String threadName;
        private int lineNum;
        private String className;
        private String method;
        private HashMap<String, String> annotationMap;

        ExtInfoBuilder() {
        }

        public ExtInfoBuilder opsStatus(String opsStatus) {
            this.opsStatus = opsStatus;
            return this;
        }

        public ExtInfoBuilder errCode(String errCode) {
            this.errCode = errCode;
            return this;
        }

        public ExtInfoBuilder errDesc(String errDesc) {
            this.errDesc = errDesc;
            return this;
        }

        public ExtInfoBuilder threadName(String threadName) {
            this.threadName = threadName;
            return this;
        }

        public ExtInfoBuilder lineNum(int lineNum) {
            this.lineNum = lineNum;
            return this;
        }

        public ExtInfoBuilder className(String className) {
            this.className = className;
            return this;
        }

        public ExtInfoBuilder method(String method) {
            this.method = method;
            return this;
        }

        public ExtInfoBuilder annotationMap(HashMap<String, String> annotationMap) {
            this.annotationMap = annotationMap;
            return this;
        }

        /**
         * Copies the builder's current values into a new ExtInfo, so the builder can be reused and
         * each call returns a separate instance.
         */
        public ExtInfo build() {
            return new ExtInfo(this.opsStatus, this.errCode, this.errDesc, this.threadName, this.lineNum, this.className, this.method, this.annotationMap);
        }

        public String toString() {
            return "ExtInfo.ExtInfoBuilder(opsStatus=" + this.opsStatus + ", errCode=" + this.errCode + ", errDesc=" + this.errDesc + ", threadName=" + this.threadName + ", lineNum=" + this.lineNum + ", className=" + this.className + ", method=" + this.method + ", annotationMap=" + this.annotationMap + ")";
        }
    }
}
