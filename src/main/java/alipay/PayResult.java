/*
 * Holds the two entries of PayTask.payV2's result map stored under resultStatus and result; a key
 * the map lacks leaves its field null.
 */
package alipay;

import java.util.Map;

// The answer of PayTask.payV2
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
