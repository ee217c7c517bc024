/*
 * Names the SIM network standards with lowercase text codes equal to their labels, plus TYPE_NONE,
 * and resolves a code back to a constant with fromCode.
 */
package com.zaltedex.smc.enums;

/**
 * 网络拥有商类型
 */
public enum SimNetworkType {

    /** 1-GSM */
    TYPE_GSM("gsm", "gsm", "GSM"),

    /** 2-CDMA */
    TYPE_CDMA("cdma", "cdma", "CDMA"),

    /** 3-NONE */
    TYPE_NONE("none", "none", "无");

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
    private SimNetworkType(String code, String label, String description) {

        this.code = code;
        this.label = label;
        this.description = description;
    }

    /**
     * 根据code查找，未找到时返回null
     */
    public static SimNetworkType fromCode(String code) {

        // Null, or any code other than "gsm", "cdma" and "none", gives null, so callers get no
        // default constant.
        if (code == null) { return null; }

        for (SimNetworkType type : SimNetworkType.values()) {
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

        // Returns display text: "GSM", "CDMA", or the Chinese word for none.
        return description;
    }

}
