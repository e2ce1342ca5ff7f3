/*
 * Holds one child span of a `SpanLog`: an id, a kind, an HTTP code, a url, a parent reference, two
 * long timestamps `cs` and `cr`, a method, an `ExtInfo` and a trace flag string. It is built
 * through `SubSpanBuilder`, which falls back to `defaultId()` when no id was supplied. `equals`
 * and `hashCode` cover all ten fields in one shared order. `SpanLog` relies on this `equals` when
 * it compares its child lists element by element.
 */
package com.huawei.talc.woodpecker.model;

import lombok.Builder;
import lombok.Data;
import lombok.ToString;

@Builder
@Data
@ToString
public class SubSpan {
    private String id;
    private String kind;
    private int httpCode;
    private String url;
    private String parentSpan;
    private long cs;
    private long cr;
    private String method;
    private ExtInfo extInfo;
    private String isEnableTrace;

    // Id used when the builder is given none.
    private static String defaultId() {
        return "";
    }

    @Override
    public boolean equals(Object of) {
        if (of == this) {
            return true;
        }
        if (!(of instanceof SubSpan)) {
            return false;
        }
        SubSpan other = (SubSpan) of;
        // Asking the other object's `canEqual` keeps the relation symmetric when a subclass limits
        // which types it will equal.
        if (!other.canEqual(this)) {
            return false;
        }
        Object thisId = this.getId();
        Object otherId = other.getId();
        // Every object field uses this null-safe test: null equals only null, and otherwise the
        // field's own `equals` decides.
        if (thisId == null ? otherId != null : !thisId.equals(otherId)) {
            return false;
        }
        Object thisKind = this.getKind();
        Object otherKind = other.getKind();
        if (thisKind == null ? otherKind != null : !thisKind.equals(otherKind)) {
            return false;
        }
        if (this.getHttpCode() != other.getHttpCode()) {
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
        // The timestamps are compared as exact longs, with no tolerance for small differences.
        if (this.getCs() != other.getCs()) {
            return false;
        }
        if (this.getCr() != other.getCr()) {
            return false;
        }
        Object thisMethod = this.getMethod();
        Object otherMethod = other.getMethod();
        if (thisMethod == null ? otherMethod != null : !thisMethod.equals(otherMethod)) {
            return false;
        }
        Object thisExtInfo = this.getExtInfo();
        Object otherExtInfo = other.getExtInfo();
        // `extInfo` equality rests entirely on `ExtInfo.equals`.
        if (thisExtInfo == null ? otherExtInfo != null : !thisExtInfo.equals(otherExtInfo)) {
            return false;
        }
        Object thisIsEnableTrace = this.getIsEnableTrace();
        Object otherIsEnableTrace = other.getIsEnableTrace();
        if (thisIsEnableTrace == null ? otherIsEnableTrace != null : !thisIsEnableTrace.equals(otherIsEnableTrace)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof SubSpan;
    }

    @Override
    public int hashCode() {
        // The hash is seeded at 1 and, for each field, multiplied by 59 plus that field's hash,
        // using 43 for null. It uses the same fields as `equals`, so equal sub-spans hash alike.
        int PRIME = 59;
        int result = 1;
        Object id = this.getId();
        result = result * PRIME + (id == null ? 43 : id.hashCode());
        Object kind = this.getKind();
        result = result * PRIME + (kind == null ? 43 : kind.hashCode());
        result = result * PRIME + this.getHttpCode();
        Object url = this.getUrl();
        result = result * PRIME + (url == null ? 43 : url.hashCode());
        Object parentSpan = this.getParentSpan();
        result = result * PRIME + (parentSpan == null ? 43 : parentSpan.hashCode());
        long cs = this.getCs();
        // The high 32 bits of `cs` are XOR-ed into the low 32 before the cast, so both halves
        // affect the hash. For example, `cs` = 2^32 + 5 contributes 4.
        result = result * PRIME + (int) (cs >>> 32 ^ cs);
        long cr = this.getCr();
        result = result * PRIME + (int) (cr >>> 32 ^ cr);
        Object method = this.getMethod();
        result = result * PRIME + (method == null ? 43 : method.hashCode());
        Object extInfo = this.getExtInfo();
        result = result * PRIME + (extInfo == null ? 43 : extInfo.hashCode());
        Object isEnableTrace = this.getIsEnableTrace();
        result = result * PRIME + (isEnableTrace == null ? 43 : isEnableTrace.hashCode());
        return result;
    }

    /**
     * Values set here are held until `build()`. Unset fields stay null, 0 or 0L, and a repeated
     * setter call replaces the earlier value.
     */
    public static class SubSpanBuilder {
        /**
         * This flag tells an unset id apart from one explicitly set to null, so only the unset
         * case gets `defaultId()`.
         */
        private boolean id$set;
        private String id$value;
        private String kind;
        private int httpCode;
        private String url;
        private String parentSpan;
        private long cs;
        private long cr;
        private String method;
        private ExtInfo extInfo;
        private String isEnableTrace;

        SubSpanBuilder() {
        }

        public SubSpanBuilder id(String id) {
            this.id$value = id;
            this.id$set = true;
            return this;
        }

        public SubSpanBuilder kind(String kind) {
            this.kind = kind;
            return this;
        }

        public SubSpanBuilder httpCode(int httpCode) {
            this.httpCode = httpCode;
            return this;
        }

        public SubSpanBuilder url(String url) {
            this.url = url;
            return this;
        }

        public SubSpanBuilder parentSpan(String parentSpan) {
            this.parentSpan = parentSpan;
            return this;
        }

        public SubSpanBuilder cs(long cs) {
            this.cs = cs;
            return this;
        }

        public SubSpanBuilder cr(long cr) {
            this.cr = cr;
            return this;
        }

        public SubSpanBuilder method(String method) {
            this.method = method;
            return this;
        }

        public SubSpanBuilder extInfo(ExtInfo extInfo) {
            this.extInfo = extInfo;
            return this;
        }

        public SubSpanBuilder isEnableTrace(String isEnableTrace) {
            this.isEnableTrace = isEnableTrace;
            return this;
        }

        /**
         * Each call builds a fresh `SubSpan` from the current builder state, so the builder can be
         * reused after small changes.
         */
        public SubSpan build() {
            String id$value = this.id$value;
            if (!this.id$set) {
                id$value = SubSpan.defaultId();
            }
            return new SubSpan(id$value, this.kind, this.httpCode, this.url, this.parentSpan, this.cs, this.cr, this.method, this.extInfo, this.isEnableTrace);
        }

        @Override
        public String toString() {
            // The id is printed as `id$value` and shows null before `id()` is called, even though
            // `build()` would supply the default.
            return "SubSpan.SubSpanBuilder(id$value=" + this.id$value + ", kind=" + this.kind + ", httpCode=" + this.httpCode + ", url=" + this.url + ", parentSpan=" + this.parentSpan + ", cs=" + this.cs + ", cr=" + this.cr + ", method=" + this.method + ", extInfo=" + this.extInfo + ", isEnableTrace=" + this.isEnableTrace + ")";
        }
    }
}
