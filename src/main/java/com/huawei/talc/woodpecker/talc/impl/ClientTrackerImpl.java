/*
 * Records an outbound call as a sub-span of the span log held in Context. begin builds a SubSpan
 * with client-send time, parent span ID, URL, method and kind, appends it to the span log's
 * sub-span list and stores it in Context. end reads it back, removes it from Context, fills in
 * client-receive time, ID, HTTP code, extra info and trace flag, then releases this tracker to the
 * tracker manager. Both steps run only when Context has a trace ID, tracking is enabled and the
 * request is sampled, so begin must run before end under the same conditions.
 */
package com.huawei.talc.woodpecker.talc.impl;

import static com.huawei.talc.woodpecker.talc.WoodpeckerTrackerFactory.enableTracker;
import static com.huawei.talc.woodpecker.talc.WoodpeckerTrackerFactory.getTrackerManager;
import static com.huawei.talc.woodpecker.talc.WoodpeckerTrackerFactory.isSampling;
import static com.huawei.talc.woodpecker.util.LogUtils.isNotLocalSpan;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.talc.woodpecker.model.Context;
import com.huawei.talc.woodpecker.model.OpsStatus;
import com.huawei.talc.woodpecker.model.SpanLog;
import com.huawei.talc.woodpecker.model.SubSpan;
import com.huawei.talc.woodpecker.model.SubSpan.SubSpanBuilder;
import com.huawei.talc.woodpecker.model.TrackerBeginInput;
import com.huawei.talc.woodpecker.model.TrackerEndInput;
import com.huawei.talc.woodpecker.talc.WoodpeckerTracker;
import com.huawei.talc.woodpecker.util.LogUtils;

import java.util.HashMap;

public class ClientTrackerImpl implements WoodpeckerTracker {
    private static final OssLog LOGGER = OssLogFactory
            .getLogger(ClientTrackerImpl.class);
    
    @Override
    public void begin(TrackerBeginInput trackerBeginInput) {
        // Skipped for local spans (no trace ID in Context), when tracking is off, or when not
        // sampled; end uses the same gate.
        if (isNotLocalSpan() && enableTracker() && isSampling()) {
            SpanLog spanLog = Context.getSpanLog();
            
            // The span log is created by ServerTrackerImpl.begin; without it there is nothing to
            // attach the sub-span to, so the call is logged and dropped.
            if (spanLog == null) {
                LOGGER.error("no spanLog, ClientTrackerImpl begin failed.");
                return;
            }
            
            SubSpanBuilder builder = SubSpan.builder();
            builder.cs(LogUtils.getUTCTime());
            builder.parentSpan(Context.getSpanID());
            builder.url(trackerBeginInput.getUrl());
            builder.method(trackerBeginInput.getMethod());
            builder.kind(trackerBeginInput.getKind());
            SubSpan subSpan = builder.build();
            // The sub-span is attached now, so the fields end sets later land on the same object
            // already held in the span log's list.
            spanLog.getSubSpan().add(subSpan);
            // Kept in Context so end can complete this exact object.
            Context.setSubSpan(subSpan);
        }
    }
    
    @Override
    public void end(TrackerEndInput trackerEndInput) {
        if (isNotLocalSpan() && enableTracker() && isSampling()) {
            SubSpan subSpan = Context.getSubSpan();
            if(null == subSpan) {
                LOGGER.error("no subSpan, ClientTrackerImpl end failed.");
                return;
            }
            // Removed before the span-log check, so a failed check below still leaves no sub-span
            // in Context.
            Context.removeSubSpan();
            
            SpanLog spanLog = Context.getSpanLog();
            if (null == spanLog) {
                LOGGER.error("no spanLog, ClientTrackerImpl end failed.");
                return;
            }
            subSpan.setCr(LogUtils.getUTCTime());
            subSpan.setId(trackerEndInput.getId());
            subSpan.setHttpCode(trackerEndInput.getHttpCode());
            subSpan.setExtInfo(trackerEndInput.getExtInfo());
            subSpan.setIsEnableTrace(trackerEndInput.getIsEnableTrace());
            // Reached only after a successful end; every early return above skips the release.
            getTrackerManager().releaseClientTracker(this);
        }
    }

	/**
	 * Does nothing here; a client sub-span gets its extra info from TrackerEndInput in end.
	 */
	@Override
	public void appendExtInfo(OpsStatus opsStatus, String errCode, String errDesc,
			HashMap<String, String> annotationMap) {
	}
}
