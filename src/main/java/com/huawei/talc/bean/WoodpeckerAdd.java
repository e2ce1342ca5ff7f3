/*
 * Carries the values that end a client span in one object: method, span id, extra info, middleware
 * type and the trace-enable flag, all filled through the nested builder. The fields have no access
 * modifier and the constructor is package-private. Code outside this package therefore reads them
 * only through the Lombok-generated getters and creates instances only with builder().
 */
package com.huawei.talc.bean;

import com.huawei.talc.constant.MiddlewareType;
import com.huawei.talc.woodpecker.model.ExtInfo;

import lombok.Getter;

@Getter
public class WoodpeckerAdd {
    String method;
    String spanId;
    ExtInfo extInfo;
    MiddlewareType middlewareType;
    /**
     * Kept as a String, not a boolean, and passed unchanged to TrackerEndInput.isEnableTrace when
     * the adapter ends the span.
     */
    String  isEnableTrace;

    WoodpeckerAdd(String method, String spanId, ExtInfo extInfo, MiddlewareType middlewareType, String isEnableTrace) {
        this.method = method;
        this.spanId = spanId;
        this.extInfo = extInfo;
        this.middlewareType = middlewareType;
        this.isEnableTrace = isEnableTrace;
    }

    public static WoodpeckerAddBuilder builder() {
        return new WoodpeckerAddBuilder();
    }

    public static class WoodpeckerAddBuilder {
        private String method;
        private String spanId;
        private ExtInfo extInfo;
        private MiddlewareType middlewareType;
        private String isEnableTrace;

        WoodpeckerAddBuilder() {
        }

        public WoodpeckerAddBuilder method(String method) {
            this.method = method;
            return this;
        }

        public WoodpeckerAddBuilder spanId(String spanId) {
            this.spanId = spanId;
            return this;
        }

        public WoodpeckerAddBuilder extInfo(ExtInfo extInfo) {
            this.extInfo = extInfo;
            return this;
        }

        public WoodpeckerAddBuilder middlewareType(MiddlewareType middlewareType) {
            this.middlewareType = middlewareType;
            return this;
        }

        public WoodpeckerAddBuilder isEnableTrace(String isEnableTrace) {
            this.isEnableTrace = isEnableTrace;
            return this;
        }

        /**
         * Fields never set stay null, and build does no checks. A missing middlewareType makes
         * CltTrackerImplAdapter end the span without any middleware filter.
         */
        public WoodpeckerAdd build() {
            return new WoodpeckerAdd(this.method, this.spanId, this.extInfo, this.middlewareType, this.isEnableTrace);
        }

        public String toString() {
            return "WoodpeckerAdd.WoodpeckerAddBuilder(method=" + this.method + ", spanId=" + this.spanId + ", extInfo=" + this.extInfo + ", middlewareType=" + this.middlewareType + ", isEnableTrace=" + this.isEnableTrace + ")";
        }
    }
}
