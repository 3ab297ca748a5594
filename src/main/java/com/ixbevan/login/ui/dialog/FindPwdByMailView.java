/*
 * Collects an account name and a mail address, asks the server for a reset code through
 * LoginApi.findPwdByMail, and on success moves to the reset page with the name and the returned
 * bean. onStateChanged fills both fields from a given state and leaves them as typed when the page
 * is returned to with a null state.
 */
package com.ixbevan.login.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixbevan.login.core.LoginApi;
import com.ixbevan.login.core.LoginBean;
import com.ixbevan.login.ui.LoginViews;
import com.ixbevan.login.ui.ToastHelper;
import com.ixbevan.login.ui.dialog.base.BasePage;
import com.ixbevan.login.ui.dialog.base.ViewState;

/**
 * 找回密码界面: the account and its bound mail, to which the server sends a code.
 */
public class FindPwdByMailView extends BasePage
{
	private View backButton;
	private View closeButton;
	private EditText accountInput;
	private EditText mailInput;
	private Button nextButton;

	public FindPwdByMailView(Context context)
	{
		super(context);

		bindListeners();
	}

	@Override
	protected View createContentView(Context context)
	{
		LinearLayout root = LoginViews.createVerticalLayout(context);

		LoginViews.TitleBar titleBar = LoginViews.createTitleBarWithText(context, "找回密码");
		backButton = titleBar.leftIcon;
		closeButton = titleBar.rightIcon;
		root.addView(titleBar, LoginViews.createMatchWrapParams(context));

		LoginViews.InputRow inputRow = LoginViews.createInputRow(context, "帐号：", "请输入帐号");
		root.addView(inputRow, LoginViews.createPaddedParams(context, 20, 0));
		accountInput = inputRow.inputView;

		inputRow = LoginViews.createInputRow(context, "邮箱：", "绑定的邮箱地址");
		root.addView(inputRow, LoginViews.createPaddedParams(context, 13, 0));
		mailInput = inputRow.inputView;

		root.addView(LoginViews.createDivider(context), LoginViews.createDividerParams(context, 25, 0));
		nextButton = LoginViews.createButton(context, LoginViews.ButtonColor.Blue, "下一步");
		root.addView(nextButton, LoginViews.createButtonParams(context, 16, 22));

		return root;
	}

	private void bindListeners()
	{
		// One listener serves all three buttons and picks the action by comparing the clicked view
		// with each stored button.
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
				else if (nextButton == v)
				{
					submitFind();
				}
			}
		};

		backButton.setOnClickListener(clickListener);
		closeButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
	}

	private void submitFind()
	{
		// Both values are trimmed, so input made only of spaces counts as empty and shows the
		// prompt instead of reaching the server.
		final String name = accountInput.getText().toString().trim();
		final String mail = mailInput.getText().toString().trim();
		if (name.length() == 0 || mail.length() == 0)
		{
			ToastHelper.showToast(getContext(), "请输入帐号和邮箱！");
			return;
		}
		// The server call is in doInBackground; onSuccess hands the same trimmed name and the
		// returned bean to the reset page.
		new Request()
		{
			@Override
			protected LoginBean doInBackground(Void... params)
			{
				return LoginApi.findPwdByMail(getContext(), name, mail);
			}

			@Override
			protected void onSuccess(LoginBean bean)
			{
				loginViewsManager.switchToFindPwdWithCredentialView(name, bean);
			}
		}.execute();
	}

	@Override
	public void onStateChanged(ViewState state)
	{
		// Back to this page (null state) keeps what was typed.
		if (state != null)
		{
			accountInput.setText(state.title);
			// A state without user info clears the mail field instead of keeping the earlier text.
			mailInput.setText(state.userInfo == null ? "" : state.userInfo.mail);
		}
	}
}
