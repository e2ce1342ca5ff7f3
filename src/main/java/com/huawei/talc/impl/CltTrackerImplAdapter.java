/*
 * Adapts the Tracker interface to the Woodpecker client tracker: each begin or end call fetches
 * the manager's client tracker and passes it a TrackerBeginInput or TrackerEndInput built from the
 * arguments. The manager is taken once from WoodpeckerTrackerFactory when the adapter is created.
 * Every call asks it again through getClientTracker, so begin and end reach whatever tracker it
 * returns at that moment. Before begin, Transfer turns the protocol string into a span kind.
 */
package com.huawei.talc.impl;

import com.huawei.talc.api.AppPoint;
import com.huawei.talc.api.Tracker;
import com.huawei.talc.api.TrackerContext;
import com.huawei.talc.bean.WoodpeckerAdd;
import com.huawei.talc.constant.MiddlewareType;
import com.huawei.talc.woodpecker.model.ExtInfo;
import com.huawei.talc.woodpecker.model.TrackerBeginInput;
import com.huawei.talc.woodpecker.model.TrackerEndInput;
import com.huawei.talc.woodpecker.talc.WoodpeckerTracker;
import com.huawei.talc.woodpecker.talc.WoodpeckerTrackerFactory;
import com.huawei.talc.woodpecker.talc.WoodpeckerTrackerManager;

public class CltTrackerImplAdapter implements Tracker {
    private WoodpeckerTrackerManager trackerManager = WoodpeckerTrackerFactory.getTrackerManager();

    @Override
    public void begin(TrackerContext trackerContext, AppPoint appPoint, String rpcType, String nodeKey, String method) {
        // This overload uses the nodeKey argument as the span URL.
        WoodpeckerTracker tracker = trackerManager.getClientTracker();
        tracker.begin(TrackerBeginInput.builder().method(method).url(nodeKey).kind(Transfer.protocolTypeTransferToKind(rpcType)).build());
    }

    @Override
    public void begin(TrackerContext trackerContext, AppPoint appPoint, String rpcType, String nodeKey, String method, String path, MiddlewareType middlewareType) {

    }

    @Override
    public void begin(
        TrackerContext trackerContext,
        AppPoint appPoint,
        String protocolType,
        String nodekey,
        String url,
        String method) {
        // Here the explicit url becomes the span URL and nodekey is not read.
        WoodpeckerTracker tracker = trackerManager.getClientTracker();
        tracker.begin(TrackerBeginInput.builder().method(method).url(url).kind(Transfer.protocolTypeTransferToKind(protocolType)).build());
    }

    @Override
    public void appendExtInfo(String key, Object value) {

    }

    @Override
    public void end(boolean success) {
        WoodpeckerTracker tracker = trackerManager.getClientTracker();
        // opsStatus records the outcome as text, "true" or "false".
        ExtInfo extInfo = ExtInfo.builder().opsStatus(String.valueOf(success)).build();
        tracker.end(TrackerEndInput.builder().extInfo(extInfo).build());
    }

    @Override
    public void end(boolean success, int httpCode) {
        WoodpeckerTracker tracker = trackerManager.getClientTracker();
        ExtInfo extInfo = ExtInfo.builder().opsStatus(String.valueOf(success)).build();
        tracker.end(TrackerEndInput.builder().httpCode(httpCode).extInfo(extInfo).build());
    }

    @Override
    public void end(boolean success, int stateCode, WoodpeckerAdd woodpeckerAdd) {
        // woodpeckerAdd must be non-null, and with no middleware type set the span is always
        // ended. With REDIS it ends only while the factory reports Redis tracking enabled. Any
        // other type falls to default and ends nothing.
        if (null == woodpeckerAdd.getMiddlewareType()) {
            end(stateCode, woodpeckerAdd);
            return;
        }
        switch (woodpeckerAdd.getMiddlewareType()) {
            case REDIS:
                if (WoodpeckerTrackerFactory.enableRedisTracker()) {
                    end(stateCode, woodpeckerAdd);
                }
                break;
            default:
        }
    }

    /**
     * The span's status comes from the ExtInfo inside woodpeckerAdd, and stateCode is sent as the
     * HTTP code. For example, 200 with span id "s1" yields an end input with httpCode 200 and id
     * "s1".
     */
    private void end(int stateCode, WoodpeckerAdd woodpeckerAdd) {
        WoodpeckerTracker tracker = trackerManager.getClientTracker();
        tracker.end(TrackerEndInput.builder().httpCode(stateCode).id
        (woodpeckerAdd.getSpanId()).extInfo(woodpeckerAdd.getExtInfo()).isEnableTrace(woodpeckerAdd.getIsEnableTrace()).build());
    }

    @Override
    public void setFromBrowser() {

    }
}
