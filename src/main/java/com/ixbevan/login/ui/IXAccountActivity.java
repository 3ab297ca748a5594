/*
 * Hosts the login UI. On creation it reads the intent extras and has a LoginManager show the first
 * page. Back presses and destruction are then forwarded to that manager, which is built in
 * onCreate before either of those can run.
 */
package com.ixbevan.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixbevan.login.core.AccountAssist;

import java.util.List;

/**
 * IX 账号登录界面
 * 根据 Intent 显示对应的登录视图，具体的视图管理由 LoginManager 负责
 */
public class IXAccountActivity extends Activity {

    private LoginManager loginManager;
    private Intent intent;

    /**
     * 根据 Intent 中的 function 参数显示相应的登录视图
     */
    private void showRequestedView() {
        String callbackId = intent.getStringExtra("ix_cb_id");
        loginManager = new LoginManager(this, callbackId);

        // Value 1 picks a login entry page and 2 shows the current-account page. Any other value,
        // including the -1 default for a missing extra, shows no page.
        int requestedType = intent.getIntExtra("ix_function", -1);
        if (1 == requestedType) {
            List<String> recentUsers = AccountAssist.getLoginNameList(this);
            if (recentUsers != null && recentUsers.size() > 0) {
                // If names are stored and the logout flag is not set, the first name is
                // auto-logged in. After an explicit logout the user picks an account instead.
                if (!loginManager.isLogout(this)) {
                    String recentUser = recentUsers.get(0);
                    loginManager.switchToAutoLoginDialogView(recentUser, null, false);
                } else {
                    loginManager.switchToAccountSelectDialogView();
                }
            } else {
                loginManager.switchToNewUserLoginDialogView();
            }
        } else if (2 == requestedType) {
            loginManager.switchToCurrentAccountDialogView();
        }
    }

    @Override
    public void onBackPressed() {
        // The manager lets the page and then its back stack consume the press; the default finish
        // runs only when both decline.
        if (!loginManager.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        showRequestedView();
    }

    @Override
    protected void onDestroy() {
        loginManager.destroy();
        super.onDestroy();
    }
}
