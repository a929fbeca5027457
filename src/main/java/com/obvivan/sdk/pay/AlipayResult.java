/*
 * Wraps the result map returned by the payment SDK and copies three of its entries into fields.
 * getResultStatus returns the status code as a string for the caller to compare, and toString
 * joins all three for logging.
 */
package com.obvivan.sdk.pay;

import java.util.Map;

/**
 * 支付宝支付结果：resultStatus 9000 成功，6001 用户取消，其它为失败
 */
public class AlipayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AlipayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null, and so does a missing key.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        // A null field prints as the word null inside its braces.
        return "resultStatus={" + resultStatus + "};memo={" + memo
                + "};result={" + result + "}";
    }
}
