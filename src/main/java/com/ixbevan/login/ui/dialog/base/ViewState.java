/*
 * Holds an optional title and user info for onStateChanged; both start null.
 */
package com.ixbevan.login.ui.dialog.base;

import com.ixbevan.login.core.LoginBean;

public class ViewState {
    public String title = null;
    public LoginBean userInfo = null;
}
