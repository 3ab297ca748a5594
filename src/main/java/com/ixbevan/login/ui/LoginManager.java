/*
 * Drives the login pages shown inside one Activity. Each switchTo method creates its page once,
 * hands it this manager, and pushes the page on screen onto a back stack before showing the new
 * one with a state object. Back presses and backToLastView pop that stack, and popping an empty
 * stack closes the UI. Once uiClosed is set by closeLoginUI or destroy, every later page switch is
 * a logged no-op. Results reach the caller through callbacks looked up by callbackId and posted on
 * the handler, so they run after the current call returns; a successful login also updates
 * LoginSession and clears the stored logout flag.
 */
package com.ixbevan.login.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.ixbevan.login.callback.AccountCenterCallback;
import com.ixbevan.login.callback.CallbackHelper;
import com.ixbevan.login.callback.LoginCallback;
import com.ixbevan.login.callback.LoginResult;
import com.ixbevan.login.core.LoginBean;
import com.ixbevan.login.core.Logger;
import com.ixbevan.login.ui.dialog.AccountPwdLoginView;
import com.ixbevan.login.ui.dialog.AccountPwdRegisterView;
import com.ixbevan.login.ui.dialog.AccountSelectView;
import com.ixbevan.login.ui.dialog.AutoLoginDialogView;
import com.ixbevan.login.ui.dialog.BindMailDialogView;
import com.ixbevan.login.ui.dialog.CurrentAccountDialogView;
import com.ixbevan.login.ui.dialog.FindPwdByMailView;
import com.ixbevan.login.ui.dialog.FindPwdWithCredentialView;
import com.ixbevan.login.ui.dialog.ModifyPasswordView;
import com.ixbevan.login.ui.dialog.NewUserLoginView;
import com.ixbevan.login.ui.dialog.base.BasePage;
import com.ixbevan.login.ui.dialog.base.ViewState;

import java.util.ArrayList;

/**
 * Login manager class
 * 负责登录模块的视图管理、页面切换、回调处理
 */
public class LoginManager {
    /**
     * Set only by closeLoginUI and destroy, and never reset. Once true, every switch method and
     * backToLastView returns early.
     */
    private boolean uiClosed = false;

    /**
     * Pages covered by a later page, oldest first. The page on screen is held in currentView, not
     * in this list.
     */
    private ArrayList<BasePage> viewStack = new ArrayList<>();
    /**
     * Null until the first showView call; backToLastView replaces it with the page popped from the
     * stack.
     */
    private BasePage currentView;

    private Activity activity;
    private String callbackId;
    /**
     * Created by the constructor, so it uses the looper of the thread that built the manager (the
     * activity's main thread in IXAccountActivity). Posted callbacks and delayed tasks run on that
     * thread.
     */
    private Handler handler;

    // 各种视图实例，按需创建
    private NewUserLoginView newUserLoginView;
    private AccountPwdLoginView accountPwdLoginView;
    private AccountPwdRegisterView accountPwdRegisterView;
    private AutoLoginDialogView autoLoginView;
    private BindMailDialogView bindMailView;
    private AccountSelectView accountSelectView;
    private CurrentAccountDialogView currentAccountView;
    private ModifyPasswordView modifyPasswordView;
    private FindPwdByMailView findPwdByMailView;
    private FindPwdWithCredentialView findPwdWithCredentialView;

    /**
     * 构造函数
     * @param activity Activity实例
     * @param callbackId 回调ID
     */
    public LoginManager(Activity activity, String callbackId) {
        this.activity = activity;
        this.callbackId = callbackId;
        this.handler = new Handler();
    }

    /**
     * 初始化并绑定视图管理器到视图
     * @param view 视图实例
     */
    private void bindViewsManager(BasePage view) {
        // Called once per page instance, right after it is created, so the same manager is bound
        // for the page's whole life.
        view.setLoginViewsManager(this);
    }

    /**
     * 显示指定的视图
     * @param newView 要显示的视图
     * @param state 视图状态
     */
    private void showView(BasePage newView, ViewState state) {
        // The first page shown has nothing to push. Any earlier page is pushed and told it is
        // covered before the content view is replaced, so backToLastView can later restore it.
        if (currentView != null) {
            viewStack.add(currentView);
            currentView.onCovered();
        }
        currentView = newView;
        // Page instances are reused, so the same page can end up on the stack below itself. For
        // example, showing A, then B, then A leaves the stack as [A, B] with A current.
        activity.setContentView(newView);
        // The state is null for pages switched to without arguments: new-user login,
        // account/password login, register, account select and current account.
        newView.onStateChanged(state);
    }

    /**
     * 销毁管理器，清理资源
     */
    public void destroy() {
        // Cancel is notified first, while callbackId and the handler are still in place. Covered
        // pages are then paused, the flag blocks further switches, and the activity reference is
        // dropped last.
        notifyCancel();
        clearViewRecords();
        uiClosed = true;
        activity = null;
    }

    /**
     * 检查是否已登出
     * @param act 上下文
     * @return 是否已登出
     */
    public boolean isLogout(Context act) {
        // The flag is stored as the string "true" or "false" in the default prefs file. A missing
        // key or a null context reads as "false", which means not logged out.
        return "true".equals(PrefsHelper.getDefault(act, "is_logout", "false"));
    }

    /**
     * 设置登出状态
     * @param act 上下文
     * @param value 登出状态值
     */
    public void setLogout(Context act, boolean value) {
        PrefsHelper.putDefault(act, "is_logout", value ? "true" : "false");
    }

    /**
     * 延迟执行任务
     * @param task 要执行的任务
     * @param delayMillis 延迟毫秒数
     * @return 是否发送成功
     */
    public boolean postDelayedTask(Runnable task, long delayMillis) {
        // Returns false when the handler's looper is exiting, as Handler.postDelayed does.
        return handler.postDelayed(task, delayMillis);
    }

    /**
     * 显示修改密码视图
     * @param userName 用户名
     */
    public void switchToModifyPasswordDialogView(String userName) {
        Logger.logInfo("LoginManager", "switchToModifyPasswordDialogView");
        if (isUiClosed()) {
            Logger.logInfo("LoginManager", "ui closed!");
            return;
        }

        if (modifyPasswordView == null) {
            modifyPasswordView = new ModifyPasswordView(activity);
            bindViewsManager(modifyPasswordView);
        }

        ViewState state = new ViewState();
        state.title = userName;
        showView(modifyPasswordView, state);
    }

    /**
     * 显示绑定邮箱视图
     * @param userName 用户名
     * @param loginResult 登录结果
     */
    public void switchToBindMailDialogView(String userName, LoginBean loginResult) {
        Logger.logInfo("LoginManager", "switchToBindMailDialogView");
        if (isUiClosed()) {
            Logger.logInfo("LoginManager", "ui closed!");
            return;
        }

        if (bindMailView == null) {
            bindMailView = new BindMailDialogView(activity);
            bindViewsManager(bindMailView);
        }

        ViewState state = new ViewState();
        state.title = userName;
        state.userInfo = loginResult;
        showView(bindMailView, state);
    }

    /**
     * 显示自动登录视图
     * @param userName 用户名
     * @param loginResult 登录结果
     * @param fromCache 用户信息是否直接从缓存中获取，为true时不再发起自动登录
     */
    public void switchToAutoLoginDialogView(String userName, LoginBean loginResult, boolean fromCache) {
        Logger.logInfo("LoginManager", "switchToAutoLoginDialogView");
        if (isUiClosed()) {
            Logger.logInfo("LoginManager", "ui closed!");
            return;
        }

        if (autoLoginView == null) {
            autoLoginView = new AutoLoginDialogView(activity);
            bindViewsManager(autoLoginView);
        }

        // AutoLoginParams is used in place of a plain ViewState so that fromCache travels together
        // with the title and user info.
        AutoLoginDialogView.AutoLoginParams autoLoginParams = new AutoLoginDialogView.AutoLoginParams();
        autoLoginParams.title = userName;
        autoLoginParams.userInfo = loginResult;
        autoLoginParams.fromCache = fromCache;

        showView(autoLoginView, autoLoginParams);
    }

    /**
     * 显示找回密码(通过凭证找回)视图
     * @param userName 用户名
     * @param loginBean 登录结果
     */
    public void switchToFindPwdWithCredentialView(String userName, LoginBean loginBean) {
        Logger.logInfo("LoginManager", "switchToFindPwdWithCredentialView");
        if (isUiClosed()) {
            Logger.logInfo("LoginManager", "ui closed!");
            return;
        }

        if (findPwdWithCredentialView == null) {
            findPwdWithCredentialView = new FindPwdWithCredentialView(activity);
            bindViewsManager(findPwdWithCredentialView);
        }

        ViewState state = new ViewState();
        state.title = userName;
        state.userInfo = loginBean;
        showView(findPwdWithCredentialView, state);
    }

    /**
     * 处理返回按键
     * @return 是否已处理返回事件
     */
    public boolean handleBackPressed() {
        boolean isHandled = true;
        // The page gets the press first. If it declines, a non-empty stack is popped. With an
        // empty stack the method returns false so the activity handles the press, which keeps
        // backToLastView's close branch from being reached by a back press.
        if (!(currentView != null && currentView.handleBackPressed())) {
            if (viewStack.size() > 0) {
                //自定义返回键跳转为回退到上一页
                backToLastView(null);
            } else {
                isHandled = false;
            }
        }
        return isHandled;
    }

    /**
     * 显示新用户登录视图
     */
    public void switchToNewUserLoginDialogView() {
        Logger.logInfo("LoginManager", "switchToNewUserLoginDialogView");
        if (isUiClosed()) {
            Logger.logInfo("LoginManager", "ui closed!");
            return;
        }

        if (newUserLoginView == null) {
            newUserLoginView = new NewUserLoginView(activity);
            bindViewsManager(newUserLoginView);
        }
        showView(newUserLoginView, null);
    }

    /**
     * 显示通过邮箱找回密码视图
     * @param userName 用户名
     * @param loginBean 登录结果
     */
    public void switchToFindPwdByMailDialogView(String userName, LoginBean loginBean) {
        Logger.logInfo("LoginManager", "switchToFindPwdBymailDialogView");
        if (isUiClosed()) {
            Logger.logInfo("LoginManager", "ui closed!");
            return;
        }

        if (findPwdByMailView == null) {
            findPwdByMailView = new FindPwdByMailView(activity);
            bindViewsManager(findPwdByMailView);
        }

        ViewState state = new ViewState();
        state.title = userName;
        state.userInfo = loginBean;
        showView(findPwdByMailView, state);
    }

    /**
     * 显示账号密码登录视图
     */
    public void switchToAccountPwdLoginDialogView() {
        Logger.logInfo("LoginManager", "switchToAccountPwdLoginDialogView");
        if (isUiClosed()) {
            Logger.logInfo("LoginManager", "ui closed!");
            return;
        }

        if (accountPwdLoginView == null) {
            accountPwdLoginView = new AccountPwdLoginView(activity);
            bindViewsManager(accountPwdLoginView);
        }
        showView(accountPwdLoginView, null);
    }

    /**
     * 通知登录结果
     * @param userName 账号名
     * @param loginResult 登录结果
     */
    public void notifyLoginResult(String userName, LoginBean loginResult) {
        Logger.logInfo("LoginManager", "notifyLoginResult");
        // With no callback id nobody can be told the result. Because the return comes first, the
        // session and the logout flag are also left unchanged.
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }

        // 使用工厂方法创建 LoginResult
        final LoginResult result = LoginResultFactory.buildLoginResult(userName, loginResult);

        // 更新会话状态，使用LoginResultFactory检查结果
        if (LoginResultFactory.isSuccessResult(loginResult)) {
            // The session and logout flag change only on success. A failed result is still
            // delivered to the callback below.
            LoginSession.setLoginResult(loginResult);
            LoginSession.setUserName(userName);
            // 登录成功后，清除登出状态
            setLogout(activity, false);
        }

        // Both kinds are looked up with the same id. If both exist, only the login callback is
        // invoked.
        final LoginCallback loginCallback = CallbackHelper.getLoginCallback(callbackId, true);
        final AccountCenterCallback accountCenterCallback = CallbackHelper.getAccountCenterCallback(callbackId, true);

        // When neither callback is registered nothing is posted, but the session state above has
        // already been updated on success.
        if(loginCallback == null && accountCenterCallback == null) {
            Logger.logInfo("LoginManager", "notifyLoginResult callback is null");
            return;
        }

        // 通过 Handler 执行回调
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(loginCallback != null) {
                    loginCallback.onSuccess(result);
                } else if (accountCenterCallback != null) {
                    accountCenterCallback.onResult(result);
                }
            }
        });
    }

    /**
     * 显示账号密码注册视图
     */
    public void switchToAccountPwdRegisterDialogView() {
        Logger.logInfo("LoginManager", "switchToAccountPwdRegisterDialogView");
        if (isUiClosed()) {
            Logger.logInfo("LoginManager", "ui closed!");
            return;
        }

        if (accountPwdRegisterView == null) {
            accountPwdRegisterView = new AccountPwdRegisterView(activity);
            bindViewsManager(accountPwdRegisterView);
        }
        showView(accountPwdRegisterView, null);
    }

    /**
     * 显示账号选择登录视图
     */
    public void switchToAccountSelectDialogView() {
        Logger.logInfo("LoginManager", "switchToAccountSelectLoginDialogView closed: "+ uiClosed + " act: " + activity);
        if (isUiClosed()) {
            Logger.logInfo("LoginManager", "ui closed!");
            return;
        }

        if (accountSelectView == null) {
            accountSelectView = new AccountSelectView(activity);
            bindViewsManager(accountSelectView);
        }
        showView(accountSelectView, null);
    }

    /**
     * 显示当前账号信息视图
     */
    public void switchToCurrentAccountDialogView() {
        Logger.logInfo("LoginManager", "switchToCurrentAccountDialogView");
        if (isUiClosed()) {
            Logger.logInfo("LoginManager", "ui closed!");
            return;
        }

        if (currentAccountView == null) {
            currentAccountView = new CurrentAccountDialogView(activity);
            bindViewsManager(currentAccountView);
        }
        showView(currentAccountView, null);
    }

    /**
     * 关闭登录UI
     */
    public void closeLoginUI() {
        Logger.logInfo("LoginManager", "closeLoginUI");
        if (isUiClosed()) {
            Logger.logInfo("LoginManager", "ui closed!");
            return;
        }

        // For IXAccountActivity, finishing leads to its onDestroy, which calls destroy and so
        // notifyCancel on the manager it created.
        if(activity != null) {
            activity.finish();
        }

        uiClosed = true;
    }

    /**
     * 检查UI是否已关闭
     * @return 是否已关闭
     */
    public boolean isUiClosed() {
        // Logs on every call, including each switch method's guard check.
        Logger.logInfo("LoginManager", "UIClosed: " + uiClosed);
        return this.uiClosed;
    }

    /**
     * 清除视图记录
     */
    public void clearViewRecords() {
        Logger.logInfo("LoginManager", "clearUIRecord");
        // Only covered pages are paused. The page in currentView is not touched, and currentView
        // keeps its value.
        for (BasePage view : viewStack) {
            if (view != null) {
                view.onPause();
            }
        }
        viewStack.clear();
    }

    /**
     * 通知取消登录事件
     */
    public void notifyCancel() {
        Logger.logInfo("LoginManager", "notify cancel!");
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }

        final LoginCallback loginCallback = CallbackHelper.getLoginCallback(callbackId, true);
        final AccountCenterCallback accountCenterCallback = CallbackHelper.getAccountCenterCallback(callbackId, true);

        // Which of onFailure, onLogout or onClose is called is decided when the posted task runs,
        // so LoginSession is read at that time rather than when cancel was requested.
        if(loginCallback != null || accountCenterCallback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(loginCallback != null) {
                        loginCallback.onFailure();
                    } else if (accountCenterCallback != null) {
                        // An account-center caller hears onLogout when a session is logged in, and
                        // onClose otherwise.
                        if (LoginSession.isLoggedIn()) {
                            accountCenterCallback.onLogout();
                        } else {
                            accountCenterCallback.onClose();
                        }
                    }
                }
            });
        }
    }

    /**
     * 回退到上一个视图，没有可回退的视图时关闭登录UI
     * @param state 视图状态
     */
    public void backToLastView(ViewState state) {
        Logger.logInfo("LoginManager", "backToLastView");
        if (isUiClosed()) {
            Logger.logInfo("LoginManager", "ui closed!");
            return;
        }

        int size = viewStack.size();
        // An empty stack means there is no earlier page, so going back closes the whole UI
        // instead.
        if (size <= 0) {
            closeLoginUI();
            return;
        }

        // The restored page receives the new state (null when reached from handleBackPressed)
        // before it is put on screen. Unlike showView, the page being left is neither pushed nor
        // told it is covered, so it is dropped from the history.
        BasePage lastView = viewStack.remove(size - 1);
        lastView.onStateChanged(state);
        currentView = lastView;
        activity.setContentView(lastView);
    }
}
