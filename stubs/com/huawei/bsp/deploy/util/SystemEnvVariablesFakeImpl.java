package com.huawei.bsp.deploy.util;

/**
 * Stand-in for the platform's variables as seen outside a deployed process: the same environment
 * reads as SystemEnvVariablesImpl.
 */
public class SystemEnvVariablesFakeImpl extends SystemEnvVariablesImpl {
}
