/*
 * Lists network connection kinds keyed by lowercase text codes that equal their labels, and
 * fromCode maps a code back to its constant by a linear scan of values().
 */
package com.zaltedex.smc.enums;

/**
 * 网络连接类型
 */
public enum NetworkType {

    /** 未知 */
    TYPE_UNKNOWN("unknown", "unknown", "未知"),

    /** 1-WIFI */
    TYPE_WIFI("wifi", "wifi", "无线"),

    /** 2-2G */
    TYPE_2G("2g", "2g", "2G"),

    /** 3-3G */
    TYPE_3G("3g", "3g", "3G"),

    /** 4-4G */
    TYPE_4G("4g", "4g", "4G"),

    /** 5-CELL */
    TYPE_CELL("cell", "cell", "CELL"),

    /** 6-NONE */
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
    private NetworkType(String code, String label, String description) {

        this.code = code;
        this.label = label;
        this.description = description;
    }

    /**
     * 根据code查找，未找到时返回null
     */
    public static NetworkType fromCode(String code) {

        // Null gives null, and so does an unmatched code; TYPE_UNKNOWN is not a fallback and comes
        // back only for the exact code "unknown".
        if (code == null) { return null; }

        for (NetworkType type : NetworkType.values()) {
            // Matching is case-sensitive, so "wifi" gives TYPE_WIFI but "WIFI" gives null.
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

        // Returns the label, which for every constant here is the same text as the code.
        return label;
    }

    /**
     * @return the description
     */
    public String getDesc() {

        return description;
    }

}
