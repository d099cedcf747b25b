package main.com.bellatro.order_lib.alipay;

import java.util.Map;

/**
 * 支付宝支付结果：PayTask.payV2 返回的键值（resultStatus、result）
 */
public class PayResult {

    private String resultStatus;
    private String result;

    /**
     * A null map, or a missing key, leaves that value null.
     */
    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    /**
     * "9000" 支付成功，"8000" 结果确认中，其他为未支付
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
