// A working replacement for com.thl.framework.base.BaseApplication (outside library): an Application that keeps the login state of a user of type U.
package com.thl.framework.base;

import android.app.Application;

public abstract class BaseApplication<U> extends Application {

    /** The login state kept by the subclass's isLogin/setLoginIn/setLoginOut. */
    protected boolean isLogin = false;

    /** @return whether a user is logged in (the subclass may reload the user from its store). */
    public abstract boolean isLogin();

    /** Forgets the logged-in user. */
    public abstract void setLoginOut();

    /** Remembers user as the logged-in user. */
    public abstract void setLoginIn(U user);
}
