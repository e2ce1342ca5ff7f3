package com.huawei.bsp.deploy.util;

/**
 * Stand-in for the platform's deployment variables, read from the process environment:
 * PROCESS_INSTANCE_ID (else this JVM's pid), APP_NAME and NODE_ID.
 */
public class SystemEnvVariablesImpl {
    public String getProcessInstanceId() {
        String id = System.getenv("PROCESS_INSTANCE_ID");
        return id == null ? String.valueOf(ProcessHandle.current().pid()) : id;
    }

    public String getAppName() {
        return System.getenv("APP_NAME");
    }

    public String getNodeId() {
        return System.getenv("NODE_ID");
    }
}
