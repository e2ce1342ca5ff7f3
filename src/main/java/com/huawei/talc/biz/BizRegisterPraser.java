/*
 * Turns the parsed JSON config into one flat list of BizURL rules. Each element of the "include"
 * array becomes a plain rule, and each element of "exclude" becomes a rule flagged reverse, which
 * BizRegisterMgr then sorts into its exclude list.
 */
package com.huawei.talc.biz;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务注册 配置文件解析类
 *
 */
public class BizRegisterPraser {
    // 采集的业务列表
    private static final String INCLUDE_KEY = "include";
    // 不采集的业务列表
    private static final String EXCLUDE_KEY = "exclude";

    /**
     * 解析业务注册配置文件
     *
     * @param node  json node
     * @return BizURL列表
     */
    public static List<BizURL> parse(JsonNode node) {
        // A missing key adds nothing, so a node without either key yields an empty list, never
        // null.
        List<BizURL> bizURLs = new ArrayList<>();
        // <1> include列表解析
        JsonNode includeNode = node.get(INCLUDE_KEY);
        if (null != includeNode) {
            includeNode.forEach(n -> {
                // Each array element is read with asText, and init is called on every rule before
                // it is added.
                BizURL bizURL = new BizURL(n.asText());
                bizURL.init();
                bizURLs.add(bizURL);
            });
        }

        // <2> exclude列表解析
        JsonNode excludeNode = node.get(EXCLUDE_KEY);
        if (null != excludeNode) {
            excludeNode.forEach(n -> {
                BizURL bizURL = new BizURL(n.asText(), true);
                bizURL.init();
                bizURLs.add(bizURL);
            });
        }

        return bizURLs;
    }
}
