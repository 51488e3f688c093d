// Stand-in for the Alipay SDK class of the same name: the SDK isn't served by any package
// registry. Only the members the app calls.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicReference;

/** No payment is made: pay answers "user cancelled" (resultStatus 6001) unless a test set the answer. */
public class PayTask {

    private static final String CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";
    private static final AtomicReference<String> nextResult = new AtomicReference<>();

    public PayTask(Activity activity) {
    }

    /**
     * Returns at once; the SDK shows a payment screen.
     */
    public String pay(String orderInfo, boolean showLoading) {
        String result = nextResult.getAndSet(null);
        return result != null ? result : CANCELLED;
    }

    /**
     * Test-only (the app never calls it): the next pay() returns this result string, e.g.
     * "resultStatus={9000};memo={};result={...}"; later calls answer cancelled again.
     */
    public static void setNextResult(String result) {
        nextResult.set(result);
    }
}
