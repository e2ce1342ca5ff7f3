package com.huawei.talc.woodpecker.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 入口参数
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TrackerBeginInput {
    /**
     * Rest请求方法，GET,POST，DELETE，PUT等
     */
    private String method;

    /**
     * Rest请求URI地址，不包含协议及IP域名及参数，如 http://127.0.0.1:8080/demo/services/rest/module?param=arg0
     * URI 为部分/demo/services/rest/module，不包括http://127.0.0.1:8080及后面部分?param=arg0
     */
    private String url;

    /**
     * kind 20: URI接口log类型 40：定时任务
     */
    private String kind;

    /**
     * 扩展信息
     */
    private ExtInfo extInfo;

}
