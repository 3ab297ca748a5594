/*
 * Offers three ways in: a quick login through LoginApi.quickLogin, or a switch to the
 * account-password login page or the register page. One shared listener picks the action by
 * comparing the clicked view with each stored button.
 */
package com.ixbevan.login.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixbevan.login.core.LoginApi;
import com.ixbevan.login.core.LoginBean;
import com.ixbevan.login.ui.LoginViews;
import com.ixbevan.login.ui.dialog.base.BasePage;

/**
 * 新用户登录界面: quick play with a guest account, account login or registration, for a device
 * with no saved account.
 */
public class NewUserLoginView extends BasePage
{
	private View backButton;
	private View closeButton;
	private Button quickButton;
	private Button accountButton;
	private Button registerButton;

	public NewUserLoginView(Context context)
	{
		super(context);

		// The listener code reads the button fields that createContentView assigns, so this call
		// must come after those views exist.
		bindListeners();
	}

	@Override
	protected View createContentView(Context context)
	{
		LinearLayout root = LoginViews.createVerticalLayout(context);

		LoginViews.TitleBar titleBar = LoginViews.createTitleBarWithLogo(context);
		backButton = titleBar.leftIcon;
		closeButton = titleBar.rightIcon;
		root.addView(titleBar, LoginViews.createMatchWrapParams(context));

		quickButton = LoginViews.createButton(context, LoginViews.ButtonColor.Blue, "快速游戏");
		root.addView(quickButton, LoginViews.createButtonParams(context, 25, 0));
		accountButton = LoginViews.createButton(context, LoginViews.ButtonColor.Green, "帐号登录");
		root.addView(accountButton, LoginViews.createButtonParams(context, 16, 0));
		registerButton = LoginViews.createButton(context, LoginViews.ButtonColor.Transparent, "注册帐号");
		root.addView(registerButton, LoginViews.createButtonParams(context, 16, 22));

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
				else if (quickButton == v)
				{
					// The quick login makes no local check, since nothing has been typed; the
					// whole result comes from the server call.
					new Request()
					{
						@Override
						protected LoginBean doInBackground(Void... params)
						{
							return LoginApi.quickLogin(getContext());
						}

						@Override
						protected void onSuccess(LoginBean bean)
						{
							// No name was entered, so bean.account supplies it, and the bean with
							// the true flag follows the same form as the reset page.
							loginViewsManager.switchToAutoLoginDialogView(bean.account, bean, true);
						}
					}.execute();
				}
				else if (accountButton == v)
				{
					loginViewsManager.switchToAccountPwdLoginDialogView();
				}
				else if (registerButton == v)
				{
					loginViewsManager.switchToAccountPwdRegisterDialogView();
				}
			}
		};

		backButton.setOnClickListener(clickListener);
		closeButton.setOnClickListener(clickListener);
		quickButton.setOnClickListener(clickListener);
		accountButton.setOnClickListener(clickListener);
		registerButton.setOnClickListener(clickListener);
	}
}
