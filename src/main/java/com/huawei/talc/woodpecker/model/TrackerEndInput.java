package com.huawei.talc.woodpecker.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 出口参数
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TrackerEndInput {
    /**
     * Rest的HTTP响应码
     */
    private int httpCode;

    /**
     * Rest的traceId
     */
    private String id;

    /**
     * 扩展信息
     */
    private ExtInfo extInfo;

    /**
     * 当前请求是否只保留trace信息
     */
    private String isEnableTrace;

}
