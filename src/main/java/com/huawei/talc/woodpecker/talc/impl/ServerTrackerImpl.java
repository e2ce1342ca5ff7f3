/*
 * Builds and sends the span log for an incoming request. begin creates a SpanLog from the request
 * input, Context IDs and process environment values, and stores it in Context, where client
 * trackers then add sub-spans. appendExtInfo replaces its extra info with status, error data and
 * the caller's location. end stamps the server-send time and HTTP code, removes the span log from
 * Context, passes it to LogUtils.sendSpanLog and releases this tracker. Unlike the client tracker,
 * begin and end need no trace ID, only tracking enabled and sampling on.
 */
package com.huawei.talc.woodpecker.talc.impl;

import static com.huawei.bsp.deploy.util.SystemUtil.getenv;
import static com.huawei.talc.woodpecker.talc.WoodpeckerTrackerFactory.enableTracker;
import static com.huawei.talc.woodpecker.talc.WoodpeckerTrackerFactory.getTrackerManager;
import static com.huawei.talc.woodpecker.talc.WoodpeckerTrackerFactory.isSampling;
import static com.huawei.talc.woodpecker.util.Constant.SYSTEM_ENV_VAR_IMPL;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.talc.woodpecker.model.Context;
import com.huawei.talc.woodpecker.model.ExtInfo;
import com.huawei.talc.woodpecker.model.OpsStatus;
import com.huawei.talc.woodpecker.model.SpanLog;
import com.huawei.talc.woodpecker.model.SubSpan;
import com.huawei.talc.woodpecker.model.TrackerBeginInput;
import com.huawei.talc.woodpecker.model.TrackerEndInput;
import com.huawei.talc.woodpecker.talc.WoodpeckerTracker;
import com.huawei.talc.woodpecker.util.LogUtils;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerTrackerImpl implements WoodpeckerTracker {
    private static final Logger log = LoggerFactory
            .getLogger(ServerTrackerImpl.class);
    private static final OssLog LOGGER = OssLogFactory
            .getLogger(ServerTrackerImpl.class);
    
    @Override
    public void begin(TrackerBeginInput trackerBeginInput) {
        if (enableTracker() && isSampling()) {
            SpanLog spanLog = SpanLog.builder().build();
            spanLog.setUrl(trackerBeginInput.getUrl());
            spanLog.setSr(LogUtils.getUTCTime());
            spanLog.setId(Context.getSpanID());
            spanLog.setProcessId(SYSTEM_ENV_VAR_IMPL.getProcessInstanceId());
            spanLog.setServiceName(SYSTEM_ENV_VAR_IMPL.getAppName());
            spanLog.setNodeId(SYSTEM_ENV_VAR_IMPL.getNodeId());
            spanLog.setTraceId(Context.getTraceID());
            
            // extra info
            if (null != trackerBeginInput.getExtInfo()) {
                spanLog.setExtInfo(trackerBeginInput.getExtInfo());
            } else {
                spanLog.setExtInfo(ExtInfo.builder().build());
            }
            
            // tenant info
            String tenantName = getenv("TENANT_NAME");
            spanLog.setProductName(tenantName);
            
            // A missing parent ID becomes "0", which the root check below relies on: no parent
            // gives parentSpan "0" and isRootSpan "true", while parent "abc" gives "false".
            String parentId = null == Context.getParentID() ? "0"
                    : Context.getParentID();
            spanLog.setParentSpan(parentId);
            /** whether is root span */
            spanLog.setIsRootSpan(String.valueOf("0".equals(parentId)));
            // A CopyOnWriteArrayList lets sub-spans be added from other threads while the list is
            // read, without extra locking.
            spanLog.setSubSpan(new CopyOnWriteArrayList<SubSpan>());
            spanLog.setMethod(trackerBeginInput.getMethod());
            spanLog.setReferenceId(Context.getReferenceID());
            Context.setSpanLog(spanLog);
        }
    }
    
    @Override
    public void end(TrackerEndInput trackerEndInput) {
        if (enableTracker() && isSampling()) {
            SpanLog spanLog = Context.getSpanLog();
            
            if (null == spanLog) {
                LOGGER.error("no spanLog, ServerTrackerImpl end failed.");
                return;
            }
            // Cleared from Context before sending so a later request in this context starts
            // without it; the local reference keeps the object for the writes below.
            Context.removeSpan();
            spanLog.setSs(LogUtils.getUTCTime());
            spanLog.setHttpCode(trackerEndInput.getHttpCode());
            // Sent only after ss and httpCode are set, so both are part of the sent record.
            LogUtils.sendSpanLog(spanLog);
            getTrackerManager().releaseServerTracker(this);
        }
    }

    @Override
	public void appendExtInfo(OpsStatus opsStatus, String errCode, String errDesc,
			HashMap<String, String> annotationMap) {
		SpanLog spanLog = Context.getSpanLog();
		if (null == spanLog) {
			LOGGER.error("no spanLog, append ExtInfo failed.");
			return;
		}

		// opsStatus must be non-null because its code is read directly; the code is stored as a
		// string.
		ExtInfo ext = ExtInfo.builder().opsStatus(String.valueOf(opsStatus.getCode())).errCode(errCode)
				.errDesc(errDesc).annotationMap(annotationMap).build();

		// Adds thread name and caller class, method and line to the same ExtInfo before it is
		// stored.
		appendLocationInfo(ext);

		// Replaces the whole ExtInfo, so any extra info set in begin is overwritten, not merged.
		Context.getSpanLog().setExtInfo(ext);
	}

	/**
	 * 补全线程名和方法名，行号
	 * 
	 * @param ext
	 */
	private void appendLocationInfo(ExtInfo ext) {
		Thread currentThread = Thread.currentThread();
		if (null == currentThread) {
			LOGGER.error("get currentThread failed, can't append threadName and methodName and lineNum.");
			return;
		}

		ext.setThreadName(currentThread.getName());
		StackTraceElement[] stackElements = currentThread.getStackTrace();
		// With the usual frame order ([0] Thread.getStackTrace, [1] appendLocationInfo, [2]
		// appendExtInfo, [3] its caller), index 4 is the caller's caller; adding or removing a
		// call level in this path changes which frame is recorded.
		int invokeMethodIndex = 4;
		// On a shorter stack only the thread name is set, and class, method and line stay unset.
		if (stackElements != null && stackElements.length > invokeMethodIndex) {
			StackTraceElement stack = stackElements[invokeMethodIndex];
			String methodName = stack.getMethodName();
			String className = stack.getClassName();
			int lineNum = stack.getLineNumber();
			ext.setClassName(className);
			ext.setLineNum(lineNum);
			ext.setMethod(methodName);
		}
	}
}
