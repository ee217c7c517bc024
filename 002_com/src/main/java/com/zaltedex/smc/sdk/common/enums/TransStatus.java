/*
 * Maps the two-digit status codes in payment results to constants, and getByCode looks them up
 * through a map built once when the enum loads.
 */
package com.zaltedex.smc.sdk.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum TransStatus {

    PROCESSING("00","等待付款中"),SUCC("01","付款成功"),FAIL("02","付款失败"),TIMEOUT("03","过期"),
    CANELSUCC("04","撤销成功"),REFUNDPROCESSING("05","退款中"),REFUNDSUCC("06","退款成功"),
    REFUNDFAIL("07","退款失败"),PARTREFUNDSUCCESS("08","部分退款成功"),PAYED_RISKBLOCKED("09","已支付风险订单"),
    RISKAUDIT("10","风控审核中"),RISKAUDITFAILED("11","风险订单支付拒绝,退款中");

    private String code;
    private String desc;

    public static TransStatus getByCode(String code){
        return map.get(code);
    }

    /**
     * Only SUCC counts as success and only FAIL as failure, so a code such as "03" (TIMEOUT) is
     * neither.
     */
    public boolean isFailed(){
        return FAIL == this;
    }

    public boolean isSuccess(){
        return SUCC == this;
    }

    /**
     * Filled from each constant's code at class load; a null or unknown code gives null, and later
     * setCode calls do not change the keys.
     */
    private static Map<String,TransStatus> map = new HashMap<String,TransStatus>();
    static {
        for (TransStatus s:TransStatus.values()){
            map.put(s.code, s);
        }
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    private TransStatus(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
