/*
 * Maps two-digit transaction status codes to constants and reads a status out of a JSON text
 * through its "transStatus" field. The static map byCode is filled from values() when the class
 * loads, after all constants exist, and getByCode and findStatus look codes up in it. isSuccess
 * and isFailed build on findStatus to give a yes or no answer for a whole JSON reply.
 */
package com.zaltedex.smc.enums;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public enum TransStatus {

    PROCESSING("00", "等待付款中"), SUCC("01", "付款成功"), FAIL("02", "付款失败"), TIMEOUT(
            "03", "过期"), CANELSUCC("04", "撤销成功"), REFUNDPROCESSING("05",
            "退款中"), REFUNDSUCC("06", "退款成功"), REFUNDFAIL("07", "退款失败"), PARTREFUNDSUCCESS(
            "08", "部分退款成功"), PAYED_RISKBLOCKED("09", "已支付风险订单"), RISKAUDIT(
            "10", "风控审核中"), RISKAUDITFAILED("11", "风险订单支付拒绝,退款中");

    private String code;

    private String desc;

    /**
     * True only when the JSON holds "transStatus":"01"; any other code, a missing field, empty or
     * null text, or non-JSON text gives false.
     */
    public static boolean isSuccess(String checkContext) {

        TransStatus status = findStatus(checkContext);
        if (status != null) {
            return TransStatus.SUCC == status;
        }
        return false;
    }

    /**
     * True for code "02" and also whenever no status is found, so {"transStatus":"00"} gives false
     * here and in isSuccess, while {} gives true.
     */
    public static boolean isFailed(String checkContext) {

        TransStatus status = findStatus(checkContext);
        if (status != null) {
            return TransStatus.FAIL == status;
        }
        return true;
    }

    private static TransStatus findStatus(String checkContext) {

        TransStatus status = null;
        try {
            if (checkContext != null && !"".equals(checkContext)) {
                JSONObject json = new JSONObject(checkContext);
                // optString with a null default yields null when the field is absent, which skips
                // the lookup and leaves status null.
                String transStatus = json.optString("transStatus", null);

                if (transStatus != null) {
                    status = getByCode(transStatus);
                }
            } else {
                return null;
            }
        } catch (JSONException e) {
            // not JSON: no status
        }
        return status;
    }

    private static Map<String, TransStatus> byCode = new HashMap<String, TransStatus>();

    static {
        for (TransStatus status : TransStatus.values()) {
            byCode.put(status.code, status);
        }
    }

    private TransStatus(String code, String desc) {

        this.code = code;
        this.desc = desc;
    }

    public static TransStatus getByCode(String code) {

        return byCode.get(code);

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
}
