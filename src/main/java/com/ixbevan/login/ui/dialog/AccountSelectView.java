/*
 * Lists the saved login names as buttons, keeps one of them chosen in green, and sends the user on
 * to auto-login, account-password login or registration. createContentView builds the views,
 * bindListeners attaches one shared click listener to them, and onStateChanged refills the list
 * each time the page is shown and chooses the first name. The chosen button is held in a field
 * that select swaps, so while the list is non-empty exactly one list button is green.
 */
package com.ixbevan.login.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixbevan.login.core.AccountAssist;
import com.ixbevan.login.core.LoginStorage;
import com.ixbevan.login.ui.LoginViews;
import com.ixbevan.login.ui.dialog.base.BasePage;
import com.ixbevan.login.ui.dialog.base.ViewState;

/**
 * 选择帐号登录界面: the saved accounts, the last one first and chosen; entering logs the chosen
 * one in again with its saved credentials.
 */
public class AccountSelectView extends BasePage
{
	private View backButton;
	private View closeButton;
	/** One button per saved account, rebuilt each time the page shows. */
	private LinearLayout accountList;
	private Button enterButton;
	private View otherLink;
	private View registerLink;
	/**
	 * Kept as a field because onStateChanged attaches this same listener to each account button it
	 * creates, long after bindListeners has run.
	 */
	private View.OnClickListener clickListener;
	/** The chosen account's button. */
	private Button selected;

	public AccountSelectView(Context context)
	{
		super(context);

		// bindListeners reads the view fields that createContentView assigns, so those fields must
		// already be set when the constructor reaches this call.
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

		accountList = new LinearLayout(context);
		accountList.setOrientation(LinearLayout.VERTICAL);
		root.addView(accountList, LoginViews.createMatchWrapParams(context));

		LoginViews.TwoLinkRow linkRow = LoginViews.createTwoLinkRow(context, "<u>其他帐号登录</u>", "<u>注册新帐号</u>");
		otherLink = linkRow.leftText;
		registerLink = linkRow.rightText;
		root.addView(linkRow, LoginViews.createCenteredParams(context, 13, 0));

		root.addView(LoginViews.createDivider(context), LoginViews.createDividerParams(context, 25, 0));
		enterButton = LoginViews.createButton(context, LoginViews.ButtonColor.Blue, "进入游戏");
		root.addView(enterButton, LoginViews.createButtonParams(context, 16, 22));

		return root;
	}

	/**
	 * Repaints the previous choice transparent and the new one green, passing each button's own
	 * text back so its label stays the same; calling it with the button already chosen just
	 * repaints that button green again.
	 */
	private void select(Button account)
	{
		if (selected != null)
		{
			LoginViews.updateButton(getContext(), selected, LoginViews.ButtonColor.Transparent, selected.getText().toString());
		}
		selected = account;
		LoginViews.updateButton(getContext(), account, LoginViews.ButtonColor.Green, account.getText().toString());
	}

	private void bindListeners()
	{
		clickListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Views are matched by identity. enterButton is itself a Button, so it must be
				// tested before the final Button branch, which treats every other Button as an
				// account from the list.
				if (backButton == v)
				{
					loginViewsManager.backToLastView(null);
				}
				else if (closeButton == v)
				{
					loginViewsManager.closeLoginUI();
				}
				else if (otherLink == v)
				{
					loginViewsManager.switchToAccountPwdLoginDialogView();
				}
				else if (registerLink == v)
				{
					loginViewsManager.switchToAccountPwdRegisterDialogView();
				}
				else if (enterButton == v)
				{
					// With no saved names nothing is chosen, so pressing enter does nothing.
					if (selected != null)
					{
						// Auto-login takes the first saved name, so the chosen one moves first.
						String name = selected.getText().toString();
						LoginStorage.saveLoginName(getContext(), name);
						// Unlike the reset and quick-login pages, no server result goes with the
						// name here: the bean is null and the flag is false.
						loginViewsManager.switchToAutoLoginDialogView(name, null, false);
					}
				}
				else if (v instanceof Button)
				{
					select((Button) v);
				}
			}
		};

		backButton.setOnClickListener(clickListener);
		closeButton.setOnClickListener(clickListener);
		otherLink.setOnClickListener(clickListener);
		registerLink.setOnClickListener(clickListener);
		enterButton.setOnClickListener(clickListener);
	}

	@Override
	public void onStateChanged(ViewState state)
	{
		// Clearing the list and the choice first means no old button or stale selection survives a
		// refresh, even when the saved names have changed in the meantime.
		accountList.removeAllViews();
		selected = null;
		for (String name : AccountAssist.getLoginNameList(getContext()))
		{
			Button account = LoginViews.createButton(getContext(), LoginViews.ButtonColor.Transparent, name);
			account.setOnClickListener(clickListener);
			accountList.addView(account, LoginViews.createButtonParams(getContext(), 13, 0));
			// Only the first name gets chosen, so with names "a" then "b" the button "a" is green
			// and "b" stays transparent.
			if (selected == null)
			{
				select(account);
			}
		}
	}
}
