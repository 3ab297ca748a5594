/*
 * Lets the user attach a mail address to an account and, for accounts whose type is not
 * "username", set a password at the same time. onStateChanged takes the name and info from the
 * ViewState, shows or hides the password row, and wires the keyboard's done action to submitBind.
 * submitBind checks the inputs and calls LoginApi.bindMail on a background task. When a mail comes
 * back, it stores the result locally and in LoginSession. handleBindResult then returns to the
 * previous page or shows the error on the main thread.
 */
package com.ixbevan.login.ui.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevan.login.core.CommonUtils;
import com.ixbevan.login.core.LoginApi;
import com.ixbevan.login.core.LoginBean;
import com.ixbevan.login.core.LoginStorage;
import com.ixbevan.login.core.Logger;
import com.ixbevan.login.ui.LoginResultFactory;
import com.ixbevan.login.ui.LoginSession;
import com.ixbevan.login.ui.LoginViews;
import com.ixbevan.login.ui.ToastHelper;
import com.ixbevan.login.ui.UiUtils;
import com.ixbevan.login.ui.dialog.base.BasePage;
import com.ixbevan.login.ui.dialog.base.ViewState;

/**
 * 绑定邮箱界面<br>
 * 
 * 
 */
public class BindMailDialogView extends BasePage
{
	/** 后退图标 */
	private View backButton;
	/** 关闭图标 */
	private View closeButton;
	/** 密码输入框布局 */
	private View passwordRow;
	/** 邮箱输入框 */
	private EditText mailInput;
	/** 密码输入框 */
	private EditText passwordInput;
	/** 提交按钮 */
	private Button submitButton;
	/** 按钮响应的监听设置类 */
	private View.OnClickListener clickListener;
	/** 账号名 */
	private String accountName;
	/** 账号信息 */
	private LoginBean account;
	
	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public BindMailDialogView(Context context)
	{
		super(context);
		
		bindListeners();
	}
	
	/**
	 * Success needs both a success result and a non-empty mail, the same test used before storing.
	 * Otherwise the error is shown and the page stays with its input.
	 */
	private void handleBindResult(LoginBean accountinfo)
	{
		if (LoginResultFactory.isSuccessResult(accountinfo)
				&& !TextUtils.isEmpty(accountinfo.mail))
		{
			ToastHelper.showToast(getContext(), "邮箱绑定成功！");
			loginViewsManager.backToLastView(null);
		}
		else
		{
			UiUtils.showError(getContext(), accountinfo);
		}
	}
	
	@Override
    protected View createContentView(Context context)
    {
	    // Order top to bottom: title bar, mail row, password row, divider, submit button.
	    // passwordRow holds the whole row, so hiding it also hides its label.
	    LinearLayout root = LoginViews.createVerticalLayout(context);
	    
        // Title
        LoginViews.TitleBar titleBar = LoginViews.createTitleBarWithLogo(context);
        backButton = titleBar.leftIcon;
        closeButton = titleBar.rightIcon;
        root.addView(titleBar, LoginViews.createMatchWrapParams(context));
        
        // 邮箱输入框
        LoginViews.InputRow inputRow = LoginViews.createInputRow(context, "邮箱：", "邮箱地址");
        root.addView(inputRow, LoginViews.createPaddedParams(context, 20, 0));
        mailInput = inputRow.inputView;
        
        // 密码输入框
        inputRow = LoginViews.createInputRow(context, "密码：", "请输入密码");
        root.addView(inputRow, LoginViews.createPaddedParams(context, 13, 0));
        passwordInput = inputRow.inputView;
        passwordRow = inputRow;
        
        // 分割线和提交按钮
        View divider = LoginViews.createDivider(context);
		root.addView(divider, LoginViews.createDividerParams(context, 25, 0));
        submitButton = LoginViews.createButton(context, LoginViews.ButtonColor.Blue, "提交");
        root.addView(submitButton, LoginViews.createButtonParams(context, 16, 22));
        
        return root;
    }
	
	private void bindListeners()
	{
		// One listener handles all three buttons, told apart by view identity.
		clickListener = new View.OnClickListener()
		    {
			    public void onClick(View v)
			    {
			        if (backButton == v)
			        {
			        	loginViewsManager.backToLastView(null);
			        }
			        else if (closeButton == v)
			        {
			        	loginViewsManager.closeLoginUI();
			        }
			        else if (submitButton == v)
			        {
			        	submitBind();
			        }
			    }
		    };
		    
		backButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
	}
	
	/**
	 * 提交绑定邮箱
	 */
	private void submitBind()
	{
		// The values are copied into finals before the task starts, so the request uses exactly
		// what was on screen at submit time.
		final String name = accountName;
		final String mail = mailInput.getText().toString();
		final String pwd;
		if (passwordInput.getVisibility() == View.GONE)
		{
			pwd = "";
		}
		else
		{
			pwd = passwordInput.getText().toString();
		}
		
		if (TextUtils.isEmpty(mail))
		{
			ToastHelper.showToast(getContext(), "请输入邮箱地址！");
		}
		else if (passwordRow.getVisibility() != View.GONE
				&& TextUtils.isEmpty(pwd))
		{
			ToastHelper.showToast(getContext(), "请设置一个密码！");
		}
		else
		{
			// The loading state shown here is hidden in onPostExecute before the result is
			// handled.
			showLoading();
			new AsyncTask<Void, Void, LoginBean>()
			    {
					@Override
					protected LoginBean doInBackground(Void[] params)
					{
						LoginBean accountinfo = LoginApi.bindMail(getContext(), name, mail, pwd);
						Logger.logInfo("IXBindMailDialogView", "bind mail res: ");
						accountinfo.logAll();
						// Storage and session updates run on the background thread, before
						// onPostExecute.
						if (LoginResultFactory.isSuccessResult(accountinfo)
								&& !TextUtils.isEmpty(accountinfo.mail))
						{
							// A "temp" account moves in storage from its old name to the bound mail,
							// and the session continues under the mail.
							if ("temp".equals(account.type))
							{
								LoginStorage.removeValue(getContext(), name);
								LoginStorage.removeLoginName(getContext(), name);
								LoginStorage.saveValue(getContext(), accountinfo.mail,
										CommonUtils.encryptDefault(accountinfo.toJson()));
								LoginStorage.saveLoginName(getContext(), accountinfo.mail);
								
								LoginSession.setUserName(accountinfo.mail);
								LoginSession.setLoginResult(accountinfo);
							}
							else
							{
								// Any entry saved under the mail is removed, and the fresh info is
								// saved encrypted under the old name, which stays the session
								// user.
								LoginStorage.removeValue(getContext(), accountinfo.mail);
								LoginStorage.removeLoginName(getContext(), accountinfo.mail);
								
								LoginStorage.saveValue(getContext(), name,
										CommonUtils.encryptDefault(accountinfo.toJson()));
								LoginStorage.saveLoginName(getContext(), name);
								
								LoginSession.setUserName(name);
								LoginSession.setLoginResult(accountinfo);
							}
						}
						return accountinfo;
					}
					
                    @Override
					protected void onPostExecute(LoginBean accountinfo)
					{
						hideLoading();
						handleBindResult(accountinfo);
					}
			    }.execute();
		}
	}

	@Override
    public void onStateChanged(ViewState arg)
    {
		// Every show takes its name and info from the incoming state, and submitBind and the
		// storage branch read them later.
		this.accountName = arg.title;
		this.account = arg.userInfo;
		
		TextView.OnEditorActionListener editAct = new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean ret = false;
				// Unspecified and done actions both count as submit and are reported as handled.
				if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
						|| actionId == EditorInfo.IME_ACTION_DONE)
				{
					ret = true;
					// A hardware enter key sends both a down and an up event. Submitting only on
					// up, or when the keyboard passes no event, sends the request once.
					if (event == null
							|| event.getAction() == KeyEvent.ACTION_UP)
					{
						submitBind();
					}
				}
				return ret;
			}
		};
		
		// "username" accounts submit straight from the mail field. Others move on to the password
		// with next and submit from there.
		if ("username".equals(account.type))
		{
			passwordRow.setVisibility(View.GONE);
			
			mailInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
			mailInput.setOnEditorActionListener(editAct);
		}
		else
		{
			passwordRow.setVisibility(View.VISIBLE);
			
			mailInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
			passwordInput.setOnEditorActionListener(editAct);
		}
		
		// Both fields are cleared on every show, then the mail field takes focus and the keyboard
		// opens.
		mailInput.setText("");
		passwordInput.setText("");
		mailInput.requestFocus();
		UiUtils.showSoftInput(getContext(), mailInput);
    }
}
