package com.huawei.talc.woodpecker.talc;

import com.huawei.talc.woodpecker.model.OpsStatus;
import com.huawei.talc.woodpecker.model.TrackerBeginInput;
import com.huawei.talc.woodpecker.model.TrackerEndInput;

import java.util.HashMap;

/**
 * woodpecker Tracker interfaces
 */
public interface WoodpeckerTracker {
    /**
     * 收到Request请求时执行
     *
     * @param input 入口参数
     */
    void begin(TrackerBeginInput input);

    /**
     * 请求结束返回时执行
     *
     * @param input 出口参数
     */
    void end(TrackerEndInput input);

    /**
     * 追加扩展信息
     *
     * @param opsStatus     OperationStatus
     * @param errCode       错误码
     * @param errDesc       错误格式化文本
     * @param annotationMap 附加注解信息
     */
    void appendExtInfo(OpsStatus opsStatus, String errCode, String errDesc, HashMap<String, String> annotationMap);
}
