/*
 * A login page with account and password fields, links to registration and to password recovery,
 * and a login button. Clicks on all five controls go to one listener that compares the clicked
 * view. A valid entry calls LoginApi.login inside a Request. On success, it moves to the
 * auto-login page with the account and the reply.
 */
package com.ixbevan.login.ui.dialog;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixbevan.login.core.AccountAssist;
import com.ixbevan.login.core.LoginApi;
import com.ixbevan.login.core.LoginBean;
import com.ixbevan.login.ui.LoginViews;
import com.ixbevan.login.ui.ToastHelper;
import com.ixbevan.login.ui.dialog.base.BasePage;

/**
 * 帐号密码登录界面, with links to registration and to finding the password by mail.
 */
public class AccountPwdLoginView extends BasePage
{
	/**
	 * These fields have no initializers, because they are set during super(context); an
	 * initializer would run afterwards and wipe them.
	 */
	private View backButton;
	private View closeButton;
	private EditText accountInput;
	private EditText passwordInput;
	private Button loginButton;
	private View registerLink;
	private View forgetLink;

	public AccountPwdLoginView(Context context)
	{
		super(context);

		// Must follow super, since it needs the views that createContentView stored.
		bindListeners();
	}

	@Override
	protected View createContentView(Context context)
	{
		LinearLayout root = LoginViews.createVerticalLayout(context);

		LoginViews.TitleBar titleBar = LoginViews.createTitleBarWithText(context, "帐号登录");
		backButton = titleBar.leftIcon;
		closeButton = titleBar.rightIcon;
		root.addView(titleBar, LoginViews.createMatchWrapParams(context));

		LoginViews.InputRow inputRow = LoginViews.createInputRow(context, "帐号：", "请输入帐号");
		root.addView(inputRow, LoginViews.createPaddedParams(context, 20, 0));
		accountInput = inputRow.inputView;

		inputRow = LoginViews.createInputRow(context, "密码：", "请输入密码");
		root.addView(inputRow, LoginViews.createPaddedParams(context, 13, 0));
		passwordInput = inputRow.inputView;
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		LoginViews.TwoLinkRow linkRow = LoginViews.createTwoLinkRow(context, "<u>注册帐号</u>", "<u>忘记密码?</u>");
		registerLink = linkRow.leftText;
		forgetLink = linkRow.rightText;
		root.addView(linkRow, LoginViews.createCenteredParams(context, 13, 0));

		root.addView(LoginViews.createDivider(context), LoginViews.createDividerParams(context, 25, 0));
		loginButton = LoginViews.createButton(context, LoginViews.ButtonColor.Blue, "登录");
		root.addView(loginButton, LoginViews.createButtonParams(context, 16, 22));

		return root;
	}

	private void bindListeners()
	{
		View.OnClickListener clickListener = new View.OnClickListener()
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
				else if (registerLink == v)
				{
					loginViewsManager.switchToAccountPwdRegisterDialogView();
				}
				else if (forgetLink == v)
				{
					// Passes the typed account untrimmed, which may be empty, so the recovery page
					// can prefill it.
					loginViewsManager.switchToFindPwdByMailDialogView(accountInput.getText().toString(), null);
				}
				else if (loginButton == v)
				{
					submitLogin();
				}
			}
		};

		backButton.setOnClickListener(clickListener);
		closeButton.setOnClickListener(clickListener);
		registerLink.setOnClickListener(clickListener);
		forgetLink.setOnClickListener(clickListener);
		loginButton.setOnClickListener(clickListener);
	}

	private void submitLogin()
	{
		// The account is trimmed but the password is not, so spaces count toward the password's
		// length.
		final String account = accountInput.getText().toString().trim();
		final String pwd = passwordInput.getText().toString();
		// Only the first failing check is shown as a toast.
		if (!AccountAssist.isValidAccount(account))
		{
			ToastHelper.showToast(getContext(), "请输入正确的帐号！");
		}
		else if (!AccountAssist.isValidPassword(pwd))
		{
			ToastHelper.showToast(getContext(), "密码为6-20位！");
		}
		else
		{
			new Request()
			{
				@Override
				protected LoginBean doInBackground(Void... params)
				{
					// On a reply with code 1, LoginApi.login has already saved it under this
					// account name and placed the name first in the list.
					return LoginApi.login(getContext(), account, pwd);
				}

				@Override
				protected void onSuccess(LoginBean bean)
				{
					// The same page that registration uses after success.
					loginViewsManager.switchToAutoLoginDialogView(account, bean, true);
				}
			}.execute();
		}
	}
}
