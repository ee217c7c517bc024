/*
 * Enumerates the two hybrid cashier client builds, each with a numeric code, a short label and a
 * display description. fromCode turns a code back into a constant by scanning values().
 * WoaLoginManager passes the Android entry's code "1" to OpenAPI as its app id.
 */
package com.zaltedex.smc.enums;

/**
 * 混合版客户端类型
 */
public enum HybridClientType {

    /** 安卓 */
    SMC_ANDROID_HYBRID("1", "smc_android_hybrid", "示例支付移动收银台安卓混合版"),

    /** ios */
    SMC_IOS_HYBRID("2", "smc_ios_hybrid", "示例支付移动收银台IOS混合版");

    /**
     * code
     */
    private String code;

    /**
     * 名称
     */
    private String label;

    /**
     * description
     */
    private String description;

    /**
     * 构造器
     */
    private HybridClientType(String code, String label, String description) {

        this.code = code;
        this.label = label;
        this.description = description;
    }

    /**
     * 根据code查找，未找到时返回null
     */
    public static HybridClientType fromCode(String code) {

        // A null code returns null here rather than failing in the equals call below.
        if (code == null) { return null; }

        for (HybridClientType type : HybridClientType.values()) {
            if (code.equals(type.code)) { return type; }
        }

        return null;
    }

    /**
     * @return the code
     */
    public String getCode() {

        return code;
    }

    /**
     * @return the label
     */
    public String getName() {

        return label;
    }

    /**
     * @return the description
     */
    public String getDesc() {

        return description;
    }

}
