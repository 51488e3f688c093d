/*
 * Splits the raw Alipay pay result string into its resultStatus, memo and result values with one
 * regular expression. Only the status has a getter; toString rebuilds the string in a fixed key
 * order.
 */
package com.ixrevex.pay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析支付宝 PayTask.pay 的返回串：resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

    /**
     * Each value is matched lazily and ends only where another known key or the end of the string
     * follows, so a value may itself hold braces. For example,
     * resultStatus={9000};memo={};result={a{b}} gives 9000, an empty memo and a{b}.
     */
    private static final Pattern ITEM = Pattern.compile(
            "(resultStatus|memo|result)=\\{(.*?)\\}(?=;(?:resultStatus|memo|result)=\\{|;?$)",
            Pattern.DOTALL);

    private String resultStatus; //9000 成功，8000 确认中，其他失败
    private String memo;
    private String result;

    /**
     * Null input leaves all three values null. If a key appears twice, the later value wins.
     */
    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        Matcher m = ITEM.matcher(rawResult.trim());
        while (m.find()) {
            String key = m.group(1);
            if ("resultStatus".equals(key)) {
                resultStatus = m.group(2);
            } else if ("memo".equals(key)) {
                memo = m.group(2);
            } else {
                result = m.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
