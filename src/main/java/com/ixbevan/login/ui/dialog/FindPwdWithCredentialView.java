/*
 * Takes the mailed code and a new password for the account carried in the state's title, sends
 * them through LoginApi.resetPwd, and on success hands the name and the returned bean to the
 * auto-login page. The account name sits in a field that onStateChanged sets and submitReset
 * reads, so the page must get a non-null state before its first submit. Both inputs are emptied
 * every time the page is shown.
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
import com.ixbevan.login.ui.dialog.base.ViewState;

/**
 * 重置密码界面: the code mailed for the account named by the state's title and a new password;
 * a reset logs the account in.
 */
public class FindPwdWithCredentialView extends BasePage
{
	private View backButton;
	private View closeButton;
	private EditText codeInput;
	private EditText passwordInput;
	private Button confirmButton;
	/**
	 * Read by submitReset; it stays null until onStateChanged first receives a state.
	 */
	private String accountName;

	public FindPwdWithCredentialView(Context context)
	{
		super(context);

		bindListeners();
	}

	@Override
	protected View createContentView(Context context)
	{
		LinearLayout root = LoginViews.createVerticalLayout(context);

		LoginViews.TitleBar titleBar = LoginViews.createTitleBarWithText(context, "重置密码");
		backButton = titleBar.leftIcon;
		closeButton = titleBar.rightIcon;
		root.addView(titleBar, LoginViews.createMatchWrapParams(context));

		LoginViews.InputRow inputRow = LoginViews.createInputRow(context, "验证码：", "邮件中的验证码");
		root.addView(inputRow, LoginViews.createPaddedParams(context, 20, 0));
		codeInput = inputRow.inputView;

		inputRow = LoginViews.createInputRow(context, "新密码：", "6-20位新密码");
		root.addView(inputRow, LoginViews.createPaddedParams(context, 13, 0));
		passwordInput = inputRow.inputView;
		// The password variation masks the typed characters, while the code field stays plain
		// text.
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		root.addView(LoginViews.createDivider(context), LoginViews.createDividerParams(context, 25, 0));
		confirmButton = LoginViews.createButton(context, LoginViews.ButtonColor.Blue, "确定");
		root.addView(confirmButton, LoginViews.createButtonParams(context, 16, 22));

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
				else if (confirmButton == v)
				{
					submitReset();
				}
			}
		};

		backButton.setOnClickListener(clickListener);
		closeButton.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
	}

	private void submitReset()
	{
		final String name = accountName;
		final String code = codeInput.getText().toString().trim();
		// The password is not trimmed, so leading or trailing spaces count toward the length that
		// isValidPassword checks.
		final String pwd = passwordInput.getText().toString();
		// The checks run in order and stop at the first failure, so an empty code shows its prompt
		// even when the password is also invalid.
		if (code.length() == 0)
		{
			ToastHelper.showToast(getContext(), "请输入验证码！");
		}
		else if (!AccountAssist.isValidPassword(pwd))
		{
			ToastHelper.showToast(getContext(), "新密码为6-20位！");
		}
		else
		{
			new Request()
			{
				@Override
				protected LoginBean doInBackground(Void... params)
				{
					return LoginApi.resetPwd(getContext(), name, code, pwd);
				}

				@Override
				protected void onSuccess(LoginBean bean)
				{
					// The bean from resetPwd and the true flag go with the name, the same form the
					// quick-login page uses after its server call.
					loginViewsManager.switchToAutoLoginDialogView(name, bean, true);
				}
			}.execute();
		}
	}

	@Override
	public void onStateChanged(ViewState state)
	{
		// Back to this page (null state) keeps the account.
		if (state != null)
		{
			accountName = state.title;
		}
		// Unlike the account name, the inputs are cleared on every show, including a return with a
		// null state, so an old code or password never lingers.
		codeInput.setText("");
		passwordInput.setText("");
	}
}
