// Stand-in for Alipay's payment client (payment service, not rebuilt): it pays nothing and always answers
// unpaid in Alipay's result form.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={4000};memo={\u672a\u652f\u4ed8};result={}";
    }
}
