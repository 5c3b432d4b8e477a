// Stand-in for Alipay's PayTask: Alipay's servers are not reached here, so it answers unpaid
// (resultStatus 6001, the user left the payment). Only a test's own call to setPaidForTest(true)
// makes it pay: then it answers 9000 with the out_trade_no of the order string's biz_content.
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean paid = false;

    public PayTask(Activity activity) {
    }

    public static void setPaidForTest(boolean state) {
        paid = state;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("memo", "");
        if (!paid) {
            result.put("resultStatus", "6001");
            result.put("result", "");
            return result;
        }
        try {
            JSONObject response = new JSONObject();
            response.put("out_trade_no", bizContent(orderInfo).getString("out_trade_no"));
            result.put("resultStatus", "9000");
            result.put("result", new JSONObject().put("alipay_trade_app_pay_response", response).toString());
        } catch (JSONException e) {
            result.put("resultStatus", "4000");
            result.put("result", "");
        }
        return result;
    }

    private static JSONObject bizContent(String orderInfo) throws JSONException {
        for (String pair : orderInfo.split("&")) {
            if (pair.startsWith("biz_content=")) {
                return new JSONObject(URLDecoder.decode(pair.substring("biz_content=".length()), StandardCharsets.UTF_8));
            }
        }
        throw new JSONException("no biz_content in the order string");
    }
}
