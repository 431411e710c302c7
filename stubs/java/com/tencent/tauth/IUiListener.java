// Plain stand-in for the QQ connect SDK, which no registry here serves: only the members this app calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
