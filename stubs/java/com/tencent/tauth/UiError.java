// A working replacement for the QQ SDK's UiError (com.tencent.tauth): the error of a QQ request.
package com.tencent.tauth;

public class UiError {
    public String errorMessage;
}
