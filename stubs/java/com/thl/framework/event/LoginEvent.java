// A working replacement for com.thl.framework.event.LoginEvent (outside library): the EventBus event posted when the login state changes.
package com.thl.framework.event;

public class LoginEvent {
    /** true: a user has just logged in; false: the user logged out or the account is gone. */
    public boolean loginStatus;

    public LoginEvent(boolean loginStatus) {
        this.loginStatus = loginStatus;
    }
}
