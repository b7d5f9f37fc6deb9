// Stand-in for Alipay's payment client (payment service, not rebuilt): it pays nothing and answers
// unpaid in Alipay's result form; only a test's own call to setResult gives another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String result = "resultStatus={4000};memo={\u672a\u652f\u4ed8};result={}";

    public PayTask(Activity activity) {
    }

    /** For tests only: the answer that pay gives from now on. */
    public static void setResult(String answer) {
        result = answer;
    }

    public String pay(String orderInfo, boolean showLoading) {
        return result;
    }
}
