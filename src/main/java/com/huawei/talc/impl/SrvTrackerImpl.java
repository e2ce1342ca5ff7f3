/*
 * Records the server side of a traced request. begin either hands off to the Woodpecker adapter
 * or, on the Talc path, starts an SLA timer and copies the incoming TrackerContext into
 * ctxExchange and the thread-local TalcThreadCtxExchange. When the request is sampled, begin fills
 * a SpanData through dotting. end then stamps the finish, saves the span and returns this tracker
 * to TrackerFactory. begin must run before end on the same instance, because end reads the
 * slaItem, tData and isSample that begin sets.
 */
package com.huawei.talc.impl;

import com.huawei.bsp.deploy.util.SystemUtil;
import com.huawei.talc.api.AppPoint;
import com.huawei.talc.api.TrackerContext;
import com.huawei.talc.api.TrackerFactory;
import com.huawei.talc.bean.SLAItem;
import com.huawei.talc.bean.WoodpeckerAdd;
import com.huawei.talc.config.TalcConfigure;
import com.huawei.talc.constant.MiddlewareType;
import com.huawei.talc.save.IDFactory;
import com.huawei.talc.woodpecker.talc.WoodpeckerTrackerFactory;

/**
 * SrvTrackerImpl <br>
 */
public final class SrvTrackerImpl extends TrackerImpl {

	private SrvTrackerImplAdapter srvTrackerImplAdapter = new SrvTrackerImplAdapter();
	@Override
	public void begin(TrackerContext context, AppPoint ep, String protocol, String path,String param) {
		String url = path;
		// In this overload the url argument is the path itself.
		begin(context, ep, protocol, path, url, param);
	}

	@Override
	public void begin(TrackerContext context, AppPoint ep, String protocol, String path, String url, String param,
			MiddlewareType middlewareType) {

	}

	@Override
	public void begin(TrackerContext context, AppPoint ep, String protocol, String path, String url,String param) {

		// When the Woodpecker tracker is enabled, the Talc path below is skipped entirely, even
		// for URLs that are not whitelisted or not sampled.
		if (WoodpeckerTrackerFactory.enableTracker()) {
			if (iswhiteUrl(path) && WoodpeckerTrackerFactory.isSampling()) {
				srvTrackerImplAdapter.begin(context, ep, protocol, path, url, param);
			}
			return;
		}

		initSlaItemAndSlaName(ep, path);

		if (!TalcConfigure.getInstance().isTalcEnable()) {
			return;
		}

		// A null context makes the request unsampled and returns before anything is written to the
		// thread-local.
		if (context == null) {
			isSample = false;
			return;
		}

		initCtxExchange(context);

		TalcThreadCtxExchange ctx = TalcMgr.getInstance().getThreadLocal().get();
		ctx.setSolutionVersion(ctxExchange.getSolutionVersion());
		ctx.setSolutionOrg(ctxExchange.getSolutionOrg());
		ctx.setTraceBizID(ctxExchange.getTraceBizID());
		ctx.setRefTraceId(ctxExchange.getRefTraceId());

		// For an unsampled request, the thread-local trace ids are zeroed and its sampling flag is
		// cleared.
		if (!isSampling(path, ep.getAppName())) {
			setThreadLocal(true);
			return;
		}
		setBusiness(context);
		dotting(ep, protocol, path, param);

	}

	private void dotting(AppPoint ep, String protocol, String path, String param) {

		if (tData == null) {
			tData = new SpanData(false);
		}

		tData.setAsync(isAsync);

		// A root span uses one generated id as both trace id and span id, with parent 0; otherwise
		// all three ids come from the caller's context.
		if (isRootSpan()) {
			long rootSpanId = IDFactory.generateTraceID();
			tData.setTraceId(rootSpanId);
			tData.setId(rootSpanId);
			tData.setParentId(0L);

		}
		else {
			tData.setTraceId(ctxExchange.getTraceID());
			tData.setParentId(ctxExchange.getParentID());
			tData.setId(ctxExchange.getSpanID());
		}

		tData.setBusiness(ctxExchange.getTraceBusiness());
		tData.setRefTraceId(ctxExchange.getRefTraceId());
		// seqno comes from System.nanoTime, a relative clock, while begin uses wall-clock
		// milliseconds.
		tData.setSeqno(System.nanoTime());
		tData.setName(getName(ep.getAppName(), ep.getProcessName(), path));

		setIpForTData(ep);
		setPortForTData(ep);

		tData.setBegin(System.currentTimeMillis());
		tData.setType(getProtocolType(protocol));
		tData.setAppend(param);
		tData.setPath(path);
		setEnvName();
		setStageName();

		// Puts this span's id into the thread-local parent id, so later reads on this thread see
		// this span as the parent.
		setThreadLocal(false);
	}

	private void initSlaItemAndSlaName(AppPoint ep, String path) {
		if (TalcConfigure.getInstance().isSlaEnable()) {
			if (slaItem == null) {
				slaItem = new SLAItem();
			}
			slaItem.setStartTime(System.currentTimeMillis());
			slaName = getName(ep.getAppName(), ep.getProcessName(), path);
		}
	}

	private void initCtxExchange(TrackerContext context) {
		if (isContextNull(context)) {
			ctxExchange.set2InitStatus();
		}
		else {
			// The ids arrive as strings; Long.parseLong throws NumberFormatException for
			// non-numeric text.
			ctxExchange.setTraceID(Long.parseLong(context.getTraceID()));
			ctxExchange.setParentID(Long.parseLong(context.getParentID()));
			ctxExchange.setSpanID(Long.parseLong(context.getSpanID()));
			ctxExchange.setSampling(context.getSampling());
		}

		ctxExchange.setSolutionVersion(context.getSolutionVersion());
		ctxExchange.setSolutionOrg(context.getSolutionOrg());
		ctxExchange.setTraceBizID(context.getTraceBizID());
		ctxExchange.setRefTraceId(context.getRefTraceId());

	}

	private void setIpForTData(AppPoint ep) {
		// When RUNNING_SERVER_IP is set and non-empty, it overrides the AppPoint's message IP.
		String runningServerIp = SystemUtil.getenv("RUNNING_SERVER_IP");
		if (runningServerIp == null || runningServerIp.isEmpty()) {
			tData.setIp(ep.getMessageIP());
		}
		else {
			tData.setIp(runningServerIp);
		}
	}

	private void setPortForTData(AppPoint ep) {

		String runningServerPort = SystemUtil.getenv("RUNNING_SERVER_PORT");
		if (runningServerPort == null || runningServerPort.isEmpty()) {
			tData.setPort(ep.getMessagePort());
		}
		else {
			// A non-numeric RUNNING_SERVER_PORT makes Integer.parseInt throw here.
			tData.setPort(Integer.parseInt(runningServerPort));
		}
	}

	@Override
	public void end(boolean result) {
		end(result, 0);
	}

	private void setThreadLocal(boolean noSampleMode) {
		TalcThreadCtxExchange ctx = TalcMgr.getInstance().getThreadLocal().get();

		if (noSampleMode) {
			ctx.setTraceID(0L);
			ctx.setParentID(0L);
			ctx.setSpanID(0L);
			ctx.setSampling(false);
		}
		else {
			ctx.setTraceID(tData.getTraceId());
			ctx.setParentID(tData.getId());

			// set Sample
			ctx.setSampling(isSample);
		}
	}

	private void setEnvName() {
		String envName = TalcConfigure.getInstance().getEnvName();
		if (null != envName && !envName.isEmpty()) {
			tData.setEnv(envName);
		}
	}

	private void setStageName() {
		String stageName = TalcConfigure.getInstance().getStageName();
		if (null != stageName && !stageName.isEmpty()) {
			tData.setStage(stageName);
		}
	}

	@Override
	public void end(boolean result, int resultCode) {

		// Mirrors begin: with Woodpecker enabled, only whitelisted and sampled requests are ended,
		// through the adapter.
		if (WoodpeckerTrackerFactory.enableTracker()) {
			if (whiteUrl && WoodpeckerTrackerFactory.isSampling()) {
				srvTrackerImplAdapter.end(result, resultCode);
				whiteUrl = false;
			}
			return;
		}

		// slaItem was created by begin when SLA is enabled; its result is recorded as "0" whatever
		// the result argument is.
		if (TalcConfigure.getInstance().isSlaEnable()) {
			slaItem.setEndTime(System.currentTimeMillis());
			slaItem.setResult("0");
			TalcMgr.getInstance().addSLAItem(slaName, slaItem);
		}

		if (!TalcConfigure.getInstance().isTalcEnable()) {
			return;
		}

		// Unsampled trackers are cleaned and handed back to TrackerFactory without saving a span.
		if (!isSample) {
			this.clean();
			TrackerFactory.releaseSrvTracker(this);
			return;
		}

		tData.setEnd(System.currentTimeMillis());
		tData.setResult(result);
		tData.setResultCode(resultCode);

		// saveSpan receives tData before this tracker is cleaned and released for reuse.
		cleanContext();
		TalcMgr.getInstance().saveSpan(tData);
		this.clean();
		TrackerFactory.releaseSrvTracker(this);

	}

	@Override
	public void end(boolean result, int resultCode, WoodpeckerAdd woodpeckerAdd) {

	}

	@Override
	public void appendExtInfo(String key, Object value) {
		// Extra info goes to the Woodpecker adapter when that tracker is enabled, and otherwise to
		// the inherited Talc handling.
		if (WoodpeckerTrackerFactory.enableTracker()) {
			if (whiteUrl && WoodpeckerTrackerFactory.isSampling()) {
				srvTrackerImplAdapter.appendExtInfo(key, value);
			}
			return;
		}
		super.appendExtInfo(key, value);
	}
}
