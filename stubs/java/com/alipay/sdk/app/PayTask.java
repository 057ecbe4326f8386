/* Billing stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), written for this project from its
 * callers: it never pays and contacts no one. payV2 always answers "not paid" (resultStatus 6001,
 * memo 用户中途取消) unless a test has called setNextResultStatus, which affects one call only. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String CANCELLED = "6001";
    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /** Answers a map with "resultStatus", "memo" and "result"; never pays. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextResultStatus != null ? nextResultStatus : CANCELLED;
            nextResultStatus = null;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("memo", CANCELLED.equals(status) ? "用户中途取消" : "");
        result.put("result", "");
        return result;
    }

    /** For tests only: the status the next payV2 call answers (then back to 6001). Nothing in the app calls it. */
    public static void setNextResultStatus(String status) {
        synchronized (PayTask.class) {
            nextResultStatus = status;
        }
    }
}
