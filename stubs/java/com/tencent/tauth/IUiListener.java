// A working replacement for the QQ SDK's IUiListener (com.tencent.tauth): the result callback of a QQ request.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
