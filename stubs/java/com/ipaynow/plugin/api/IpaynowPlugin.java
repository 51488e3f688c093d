// Stand-in for the ipaynow payment plugin class of the same name: the plugin isn't served by any
// package registry. Only the members the app calls.
package com.ipaynow.plugin.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;

import java.util.concurrent.atomic.AtomicReference;

/**
 * No payment is made: pay() answers the receiver, on the main thread, with respCode "02"
 * (cancelled) unless a test set the answer.
 */
public class IpaynowPlugin {

    private static final IpaynowPlugin instance = new IpaynowPlugin();
    private static final AtomicReference<ResponseParams> nextResponse = new AtomicReference<>();
    private ReceivePayResult receiver;

    private IpaynowPlugin() {
    }

    public static IpaynowPlugin getInstance() {
        return instance;
    }

    public IpaynowPlugin init(Context context) {
        return this;
    }

    public void unCkeckEnvironment() {
    }

    /** Shows nothing. */
    public IpaynowLoading getDefaultLoading() {
        return () -> { };
    }

    public IpaynowPlugin setCustomLoading(IpaynowLoading loading) {
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String requestParams) {
        ReceivePayResult target = receiver;
        if (target == null)
            return;
        ResponseParams next = nextResponse.getAndSet(null);
        ResponseParams answer = next != null ? next : cancelled();
        new Handler(Looper.getMainLooper()).post(() -> target.onIpaynowTransResult(answer));
    }

    /**
     * Test-only (the app never calls it): the next pay() answers with this response (e.g. respCode
     * "00" for paid); later calls answer cancelled again.
     */
    public static void setNextResponse(ResponseParams response) {
        nextResponse.set(response);
    }

    private static ResponseParams cancelled() {
        ResponseParams p = new ResponseParams();
        p.respCode = "02";
        p.errorCode = "";
        p.respMsg = "用户取消支付";
        return p;
    }
}
