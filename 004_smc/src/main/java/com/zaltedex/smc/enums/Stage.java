package com.zaltedex.smc.enums;

/**
 * 环境枚举
 */
public enum Stage {
    /**
     * 测试环境
     */
    TEST,
    /**
     * 生产环境
     */
    PROD;
}
