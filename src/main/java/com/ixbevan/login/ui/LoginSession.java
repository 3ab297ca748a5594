/*
 * Holds the current login result and user name in static fields shared by all callers in the
 * process. LoginManager writes both on a successful login and reads isLoggedIn when reporting a
 * cancel.
 */
package com.ixbevan.login.ui;

import android.text.TextUtils;

import com.ixbevan.login.core.LoginBean;

/**
 * 登录会话管理类
 * 负责管理当前登录会话的状态信息
 */
public class LoginSession {
    private static LoginBean loginResult = null;
    private static String userName = null;

    /**
     * 获取登录结果
     * @return 登录结果对象
     */
    public static LoginBean getLoginResult() {
        return loginResult;
    }

    /**
     * 设置登录结果
     * @param loginResult 登录结果对象
     */
    public static void setLoginResult(LoginBean loginResult) {
        LoginSession.loginResult = loginResult;
    }

    /**
     * 设置用户名
     * @param userName 用户名
     */
    public static void setUserName(String userName) {
        LoginSession.userName = userName;
    }

    /**
     * 获取用户名
     * @return 用户名字符串
     */
    public static String getUserName() {
        return userName;
    }

    /**
     * 检查是否已登录
     * @return 如果用户已登录返回true，否则返回false
     */
    public static boolean isLoggedIn() {
        // Both parts are required: a result paired with a null or empty name counts as not logged
        // in.
        return loginResult != null && !TextUtils.isEmpty(userName);
    }

    /**
     * 清除登录会话信息
     */
    public static void clear() {
        loginResult = null;
        userName = null;
    }
}
