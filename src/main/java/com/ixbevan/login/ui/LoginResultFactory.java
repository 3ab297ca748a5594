package com.ixbevan.login.ui;

import com.ixbevan.login.callback.LoginResult;
import com.ixbevan.login.core.LoginBean;

/**
 * 登录结果工厂类
 * 负责创建登录结果对象
 */
public class LoginResultFactory {
    /**
     * 从登录结果构建 LoginResult
     * @param userName 用户名
     * @param loginResult 登录结果
     * @return LoginResult 实例
     */
    public static LoginResult buildLoginResult(String userName, LoginBean loginResult) {
        // loginResult must be non-null; it is read without a check. The mapping is code→result
        // code, text→token, username→account, token→user id, extraData→user data.
        LoginResult result = new LoginResult();
        result.setMail(userName);
        result.setResultCode(loginResult.code);
        result.setToken(loginResult.text);
        result.setAccount(loginResult.username);
        result.setUserId(loginResult.token);
        result.setUserData(loginResult.extraData);
        return result;
    }

    /**
     * 检查登录结果是否成功
     * @param loginResult 登录结果
     * @return 如果登录成功返回true，否则返回false
     */
    public static boolean isSuccessResult(LoginBean loginResult) {
        // Code 1 is the only success value; null counts as failure.
        return loginResult != null && 1 == loginResult.code;
    }
}
