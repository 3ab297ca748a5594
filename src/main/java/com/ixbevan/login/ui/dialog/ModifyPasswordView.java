/*
 * Changes the password of the account named in the state's title. submitModify checks the new
 * password locally, sends the old and new passwords through LoginApi.modifyPassword, and on
 * success stores the returned bean as the login result, shows a toast and goes back to the
 * previous page. onStateChanged records the account from a non-null state and clears both inputs
 * on every show.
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
import com.ixbevan.login.ui.LoginSession;
import com.ixbevan.login.ui.LoginViews;
import com.ixbevan.login.ui.ToastHelper;
import com.ixbevan.login.ui.dialog.base.BasePage;
import com.ixbevan.login.ui.dialog.base.ViewState;

/**
 * 修改密码界面 of the account named by the state's title.
 */
public class ModifyPasswordView extends BasePage
{
	private View backButton;
	private View closeButton;
	private EditText oldInput;
	private EditText newInput;
	private Button submitButton;
	/**
	 * Null until onStateChanged first receives a state; submitModify reads it without checking.
	 */
	private String accountName;

	public ModifyPasswordView(Context context)
	{
		super(context);

		bindListeners();
	}

	@Override
	protected View createContentView(Context context)
	{
		LinearLayout root = LoginViews.createVerticalLayout(context);

		LoginViews.TitleBar titleBar = LoginViews.createTitleBarWithText(context, "修改密码");
		backButton = titleBar.leftIcon;
		closeButton = titleBar.rightIcon;
		root.addView(titleBar, LoginViews.createMatchWrapParams(context));

		LoginViews.InputRow inputRow = LoginViews.createInputRow(context, "原密码：", "请输入原密码");
		root.addView(inputRow, LoginViews.createPaddedParams(context, 20, 0));
		oldInput = inputRow.inputView;
		oldInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		inputRow = LoginViews.createInputRow(context, "新密码：", "6-20位新密码");
		root.addView(inputRow, LoginViews.createPaddedParams(context, 13, 0));
		newInput = inputRow.inputView;
		newInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		root.addView(LoginViews.createDivider(context), LoginViews.createDividerParams(context, 25, 0));
		submitButton = LoginViews.createButton(context, LoginViews.ButtonColor.Blue, "提交");
		root.addView(submitButton, LoginViews.createButtonParams(context, 16, 22));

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
				else if (submitButton == v)
				{
					submitModify();
				}
			}
		};

		backButton.setOnClickListener(clickListener);
		closeButton.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
	}

	private void submitModify()
	{
		final String name = accountName;
		// Neither password is trimmed. The old one is sent exactly as typed and is not checked
		// locally.
		final String oldPwd = oldInput.getText().toString();
		final String newPwd = newInput.getText().toString();
		// Only the new password is validated before the request; if it fails, the length prompt is
		// shown and nothing is sent.
		if (!AccountAssist.isValidPassword(newPwd))
		{
			ToastHelper.showToast(getContext(), "新密码为6-20位！");
			return;
		}
		new Request()
		{
			@Override
			protected LoginBean doInBackground(Void... params)
			{
				return LoginApi.modifyPassword(getContext(), name, oldPwd, newPwd);
			}

			@Override
			protected void onSuccess(LoginBean bean)
			{
				// The returned bean becomes the session's login result before the page goes back.
				LoginSession.setLoginResult(bean);
				ToastHelper.showToast(getContext(), "密码修改成功！");
				loginViewsManager.backToLastView(null);
			}
		}.execute();
	}

	@Override
	public void onStateChanged(ViewState state)
	{
		// Back to this page (null state) keeps the account.
		if (state != null)
		{
			accountName = state.title;
		}
		// Clearing both fields on each show keeps an earlier entry from being submitted again
		// after the page is returned to.
		oldInput.setText("");
		newInput.setText("");
	}
}
