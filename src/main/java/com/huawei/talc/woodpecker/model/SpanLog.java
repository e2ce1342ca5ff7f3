/*
 * Holds one span record: string identifiers, an HTTP code, two long timestamps `ss` and `sr`, a
 * log count, an `ExtInfo` and a list of `SubSpan` children, with Lombok supplying the accessors
 * and the constructor that the builder calls. Instances come from `SpanLogBuilder`, whose
 * `build()` passes every collected value to that constructor in field declaration order and swaps
 * in `defaultId()` when `id()` was never called. `equals` and `hashCode` both walk all seventeen
 * fields in the same order. So two logs match only when each field matches, with `extInfo` judged
 * by `ExtInfo.equals` and the children compared pair by pair in list order.
 */
package com.huawei.talc.woodpecker.model;

import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Builder;
import lombok.Data;
import lombok.ToString;

@Builder
@Data
@ToString

public class SpanLog {
    private String id;
    private String isRootSpan;
    private int httpCode;
    private String productName;
    private String referenceId;
    private String traceId;
    private String serviceName;
    private String processId;
    private String url;
    private String parentSpan;
    private long ss;
    private long sr;
    private String method;
    private int logCount;
    private String nodeId;
    private ExtInfo extInfo;
    private CopyOnWriteArrayList<SubSpan> subSpan;

    // Id used when the builder is given none.
    private static String defaultId() {
        return "";
    }

    /**
     * Fields are checked one at a time, and the method returns false at the first difference, so
     * the order of checks affects only speed, not the result.
     */
    @Override
    public boolean equals(Object of) {
        if (of == this) {
            return true;
        }
        if (!(of instanceof SpanLog)) {
            return false;
        }
        SpanLog other = (SpanLog) of;
        // The other object's `canEqual` is asked, not this one's, so a subclass that narrows
        // `canEqual` to its own type is never judged equal to a plain `SpanLog` from either side.
        if (!other.canEqual(this)) {
            return false;
        }
        Object thisId = this.getId();
        Object otherId = other.getId();
        // This is the null-safe pattern that every object field below repeats: two nulls are
        // equal, null against a value is unequal, and otherwise `String.equals` decides, which is
        // case-sensitive.
        if (thisId == null ? otherId != null : !thisId.equals(otherId)) {
            return false;
        }
        Object thisIsRootSpan = this.getIsRootSpan();
        Object otherIsRootSpan = other.getIsRootSpan();
        if (thisIsRootSpan == null ? otherIsRootSpan != null : !thisIsRootSpan.equals(otherIsRootSpan)) {
            return false;
        }
        // Primitive fields such as `httpCode`, `ss`, `sr` and `logCount` are compared with `!=`
        // directly, since they cannot be null.
        if (this.getHttpCode() != other.getHttpCode()) {
            return false;
        }
        Object thisProductName = this.getProductName();
        Object otherProductName = other.getProductName();
        if (thisProductName == null ? otherProductName != null : !thisProductName.equals(otherProductName)) {
            return false;
        }
        Object thisReferenceId = this.getReferenceId();
        Object otherReferenceId = other.getReferenceId();
        if (thisReferenceId == null ? otherReferenceId != null : !thisReferenceId.equals(otherReferenceId)) {
            return false;
        }
        Object thisTraceId = this.getTraceId();
        Object otherTraceId = other.getTraceId();
        if (thisTraceId == null ? otherTraceId != null : !thisTraceId.equals(otherTraceId)) {
            return false;
        }
        Object thisServiceName = this.getServiceName();
        Object otherServiceName = other.getServiceName();
        if (thisServiceName == null ? otherServiceName != null : !thisServiceName.equals(otherServiceName)) {
            return false;
        }
        Object thisProcessId = this.getProcessId();
        Object otherProcessId = other.getProcessId();
        if (thisProcessId == null ? otherProcessId != null : !thisProcessId.equals(otherProcessId)) {
            return false;
        }
        Object thisUrl = this.getUrl();
        Object otherUrl = other.getUrl();
        if (thisUrl == null ? otherUrl != null : !thisUrl.equals(otherUrl)) {
            return false;
        }
        Object thisParentSpan = this.getParentSpan();
        Object otherParentSpan = other.getParentSpan();
        if (thisParentSpan == null ? otherParentSpan != null : !thisParentSpan.equals(otherParentSpan)) {
            return false;
        }
        if (this.getSs() != other.getSs()) {
            return false;
        }
        if (this.getSr() != other.getSr()) {
            return false;
        }
        Object thisMethod = this.getMethod();
        Object otherMethod = other.getMethod();
        if (thisMethod == null ? otherMethod != null : !thisMethod.equals(otherMethod)) {
            return false;
        }
        if (this.getLogCount() != other.getLogCount()) {
            return false;
        }
        Object thisNodeId = this.getNodeId();
        Object otherNodeId = other.getNodeId();
        if (thisNodeId == null ? otherNodeId != null : !thisNodeId.equals(otherNodeId)) {
            return false;
        }
        Object thisExtInfo = this.getExtInfo();
        Object otherExtInfo = other.getExtInfo();
        if (thisExtInfo == null ? otherExtInfo != null : !thisExtInfo.equals(otherExtInfo)) {
            return false;
        }
        Object thisSubSpan = this.getSubSpan();
        Object otherSubSpan = other.getSubSpan();
        // This delegates to list equality, which calls `SubSpan.equals` on each pair by position.
        // An empty list and a null list are not equal.
        if (thisSubSpan == null ? otherSubSpan != null : !thisSubSpan.equals(otherSubSpan)) {
            return false;
        }
        return true;
    }

    /**
     * Overriding this in a subclass changes which types `equals` will accept, and `equals`
     * consults it on the other object.
     */
    protected boolean canEqual(Object other) {
        return other instanceof SpanLog;
    }

    @Override
    public int hashCode() {
        // The hash starts at 1, and for each field it multiplies by 59 and adds that field's hash,
        // using 43 for null. It uses the same fields as `equals`, so equal logs always hash
        // equally.
        int PRIME = 59;
        int result = 1;
        Object id = this.getId();
        result = result * PRIME + (id == null ? 43 : id.hashCode());
        Object isRootSpan = this.getIsRootSpan();
        result = result * PRIME + (isRootSpan == null ? 43 : isRootSpan.hashCode());
        // Int fields are added as their own value, so an `httpCode` of 200 adds exactly 200 after
        // the multiply.
        result = result * PRIME + this.getHttpCode();
        Object productName = this.getProductName();
        result = result * PRIME + (productName == null ? 43 : productName.hashCode());
        Object referenceId = this.getReferenceId();
        result = result * PRIME + (referenceId == null ? 43 : referenceId.hashCode());
        Object traceId = this.getTraceId();
        result = result * PRIME + (traceId == null ? 43 : traceId.hashCode());
        Object serviceName = this.getServiceName();
        result = result * PRIME + (serviceName == null ? 43 : serviceName.hashCode());
        Object processId = this.getProcessId();
        result = result * PRIME + (processId == null ? 43 : processId.hashCode());
        Object url = this.getUrl();
        result = result * PRIME + (url == null ? 43 : url.hashCode());
        Object parentSpan = this.getParentSpan();
        result = result * PRIME + (parentSpan == null ? 43 : parentSpan.hashCode());
        long ss = this.getSs();
        // A long is folded into 32 bits by XOR-ing its high half into its low half before the int
        // cast. For example, `ss` = 2^32 + 5 gives (1 ^ (2^32 + 5)), whose low 32 bits are 4.
        result = result * PRIME + (int) (ss >>> 32 ^ ss);
        long sr = this.getSr();
        result = result * PRIME + (int) (sr >>> 32 ^ sr);
        Object method = this.getMethod();
        result = result * PRIME + (method == null ? 43 : method.hashCode());
        result = result * PRIME + this.getLogCount();
        Object nodeId = this.getNodeId();
        result = result * PRIME + (nodeId == null ? 43 : nodeId.hashCode());
        Object extInfo = this.getExtInfo();
        result = result * PRIME + (extInfo == null ? 43 : extInfo.hashCode());
        Object subSpan = this.getSubSpan();
        result = result * PRIME + (subSpan == null ? 43 : subSpan.hashCode());
        return result;
    }

    /**
     * Setters chain by returning the builder, may be called in any order, and a repeated call
     * overwrites the earlier value. Fields never set keep Java defaults: null, 0 or 0L.
     */
    public static class SpanLogBuilder {
        /**
         * This flag records whether `id()` was called at all, apart from the value, so an explicit
         * `id(null)` stays null instead of being replaced by `defaultId()`.
         */
        private boolean id$set;
        private String id$value;
        private String isRootSpan;
        private int httpCode;
        private String productName;
        private String referenceId;
        private String traceId;
        private String serviceName;
        private String processId;
        private String url;
        private String parentSpan;
        private long ss;
        private long sr;
        private String method;
        private int logCount;
        private String nodeId;
        private ExtInfo extInfo;
        private CopyOnWriteArrayList<SubSpan> subSpan;

        /**
         * The constructor is package-private, so outside code gets a builder through Lombok's
         * static `builder()` method.
         */
        SpanLogBuilder() {
        }

        public SpanLogBuilder id(String id) {
            this.id$value = id;
            this.id$set = true;
            return this;
        }

        public SpanLogBuilder isRootSpan(String isRootSpan) {
            this.isRootSpan = isRootSpan;
            return this;
        }

        public SpanLogBuilder httpCode(int httpCode) {
            this.httpCode = httpCode;
            return this;
        }

        public SpanLogBuilder productName(String productName) {
            this.productName = productName;
            return this;
        }

        public SpanLogBuilder referenceId(String referenceId) {
            this.referenceId = referenceId;
            return this;
        }

        public SpanLogBuilder traceId(String traceId) {
            this.traceId = traceId;
            return this;
        }

        public SpanLogBuilder serviceName(String serviceName) {
            this.serviceName = serviceName;
            return this;
        }

        public SpanLogBuilder processId(String processId) {
            this.processId = processId;
            return this;
        }

        public SpanLogBuilder url(String url) {
            this.url = url;
            return this;
        }

        public SpanLogBuilder parentSpan(String parentSpan) {
            this.parentSpan = parentSpan;
            return this;
        }

        public SpanLogBuilder ss(long ss) {
            this.ss = ss;
            return this;
        }

        public SpanLogBuilder sr(long sr) {
            this.sr = sr;
            return this;
        }

        public SpanLogBuilder method(String method) {
            this.method = method;
            return this;
        }

        public SpanLogBuilder logCount(int logCount) {
            this.logCount = logCount;
            return this;
        }

        public SpanLogBuilder nodeId(String nodeId) {
            this.nodeId = nodeId;
            return this;
        }

        public SpanLogBuilder extInfo(ExtInfo extInfo) {
            this.extInfo = extInfo;
            return this;
        }

        /**
         * The builder keeps the list reference it is given rather than a copy of it.
         */
        public SpanLogBuilder subSpan(CopyOnWriteArrayList<SubSpan> subSpan) {
            this.subSpan = subSpan;
            return this;
        }

        /**
         * `build` can be called more than once. Each call creates a new `SpanLog` from the
         * builder's current values, and all of them receive the same `subSpan` list reference.
         */
        public SpanLog build() {
            String id$value = this.id$value;
            // The default is applied only at build time, so the builder itself holds null until
            // `id()` is called.
            if (!this.id$set) {
                id$value = SpanLog.defaultId();
            }
            return new SpanLog(id$value, this.isRootSpan, this.httpCode, this.productName, this.referenceId, this.traceId, this.serviceName, this.processId, this.url, this.parentSpan, this.ss, this.sr, this.method, this.logCount, this.nodeId, this.extInfo, this.subSpan);
        }

        @Override
        public String toString() {
            // `id` is printed under the name `id$value` with its raw stored value, so it reads
            // null, not the default, when `id()` was never called.
            return "SpanLog.SpanLogBuilder(id$value=" + this.id$value + ", isRootSpan=" + this.isRootSpan + ", httpCode=" + this.httpCode + ", productName=" + this.productName + ", referenceId=" + this.referenceId + ", traceId=" + this.traceId + ", serviceName=" + this.serviceName + ", processId=" + this.processId + ", url=" + this.url + ", parentSpan=" + this.parentSpan + ", ss=" + this.ss + ", sr=" + this.sr + ", method=" + this.method + ", logCount=" + this.logCount + ", nodeId=" + this.nodeId + ", extInfo=" + this.extInfo + ", subSpan=" + this.subSpan + ")";
        }
    }
}
