// Stand-in for the Tencent (QQ) open SDK interface of the same name: the SDK isn't served by any
// package registry.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
