/*
 * Maps the two mobile platforms to the text codes "1" and "2", keeping a lowercase label and a
 * description beside each; fromCode reads only the code.
 */
package com.zaltedex.smc.enums;

/**
 * 平台类型
 */
public enum PlatformType {

    /** 安卓 1 */
    ANDROID("1", "android", "安卓"),

    /** IOS 2 */
    IOS("2", "ios", "IOS");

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
     * 根据code查找，未找到时返回null
     */
    public static PlatformType fromCode(String code) {

        if (code == null) { return null; }

        for (PlatformType platformType : PlatformType.values()) {
            // Only the code is compared, so fromCode("android") returns null while fromCode("1")
            // returns ANDROID.
            if (code.equals(platformType.code)) { return platformType; }
        }

        return null;
    }

    /**
     * 构造器
     */
    private PlatformType(String code, String label, String description) {

        this.code = code;
        this.label = label;
        this.description = description;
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

        // Returns the label field, such as "ios" for IOS.
        return label;
    }

    /**
     * @return the description
     */
    public String getDesc() {

        return description;
    }
}
