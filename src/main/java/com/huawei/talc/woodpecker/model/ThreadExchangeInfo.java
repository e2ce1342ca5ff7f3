/*
 * Carries two strings, `referenceId` and `isSampling`, with a no-argument constructor, an
 * all-argument constructor and a builder. The builder only collects both values and passes them to
 * the all-argument constructor. `equals` and `hashCode` compare and hash exactly these two fields,
 * each null-safe.
 */
package com.huawei.talc.woodpecker.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Builder
@Data
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class ThreadExchangeInfo {
    private String referenceId;
    private String isSampling;

    @Override
    public boolean equals(Object of) {
        if (of == this) {
            return true;
        }
        if (!(of instanceof ThreadExchangeInfo)) {
            return false;
        }
        ThreadExchangeInfo other = (ThreadExchangeInfo) of;
        // `canEqual` is checked on the other object, so subclasses that narrow it keep equality
        // symmetric.
        if (!other.canEqual(this)) {
            return false;
        }
        Object thisReferenceId = this.getReferenceId();
        Object otherReferenceId = other.getReferenceId();
        // Two null reference ids count as equal, while null against a value does not.
        if (thisReferenceId == null ? otherReferenceId != null : !thisReferenceId.equals(otherReferenceId)) {
            return false;
        }
        Object thisIsSampling = this.getIsSampling();
        Object otherIsSampling = other.getIsSampling();
        if (thisIsSampling == null ? otherIsSampling != null : !thisIsSampling.equals(otherIsSampling)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof ThreadExchangeInfo;
    }

    @Override
    public int hashCode() {
        // With both fields null the hash is (1*59 + 43)*59 + 43 = 102*59 + 43 = 6061, so every
        // empty instance shares that value.
        int PRIME = 59;
        int result = 1;
        Object referenceId = this.getReferenceId();
        result = result * PRIME + (referenceId == null ? 43 : referenceId.hashCode());
        Object isSampling = this.getIsSampling();
        result = result * PRIME + (isSampling == null ? 43 : isSampling.hashCode());
        return result;
    }

    public static class ThreadExchangeInfoBuilder {
        private String referenceId;
        private String isSampling;

        ThreadExchangeInfoBuilder() {
        }

        public ThreadExchangeInfoBuilder referenceId(String referenceId) {
            this.referenceId = referenceId;
            return this;
        }

        public ThreadExchangeInfoBuilder isSampling(String isSampling) {
            this.isSampling = isSampling;
            return this;
        }

        /**
         * Neither field gets a default, so anything not set becomes null in the built object.
         */
        public ThreadExchangeInfo build() {
            return new ThreadExchangeInfo(this.referenceId, this.isSampling);
        }

        @Override
        public String toString() {
            return "ThreadExchangeInfo.ThreadExchangeInfoBuilder(referenceId=" + this.referenceId + ", isSampling=" + this.isSampling + ")";
        }
    }
}
