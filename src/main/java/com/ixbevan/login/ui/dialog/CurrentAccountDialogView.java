/*
 * Shows the signed-in account with buttons to change the password, bind a mail, log out or close.
 * onStateChanged ignores its argument and reads the name and info from LoginSession on every show.
 * updateViews then decides which buttons are visible and how the logout button looks. The click
 * listener sends each button to the matching page through loginViewsManager, and logout clears the
 * session first.
 */
package com.ixbevan.login.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevan.login.core.LoginBean;
import com.ixbevan.login.ui.LoginSession;
import com.ixbevan.login.ui.LoginViews;
import com.ixbevan.login.ui.UiUtils;
import com.ixbevan.login.ui.dialog.base.BasePage;
import com.ixbevan.login.ui.dialog.base.ViewState;
import com.ixbevan.login.ui.style.ViewStyler;

/**
 * 已登录账号信息界面<br>
 * 
 * 
 */
public class CurrentAccountDialogView extends BasePage
{
	/** 关闭按钮 */
	private Button closeButton;
	/** 账号头像 */
	private ImageView avatarView;
	/** 账号名 */
	private TextView accountNameView;
	/** 绑定邮箱按钮 */
	private Button bindMailButton;
	/** 修改密码按钮 */
	private Button changePasswordButton;
	/** 退出按钮 */
	private Button logoutButton;
	/** 按钮响应的监听设置类 */
	private View.OnClickListener clickListener;
	
	/** 账号 */
	private String accountName;
	/** 账号信息 */
	private LoginBean account;
	/** 头像图标Bitmap */
	private Bitmap avatarBitmap;
	
	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public CurrentAccountDialogView(Context context)
	{
		super(context);
		
		bindListeners();
	}
	
	/**
	 * Builds a row holding the avatar stack, then a column with the fixed label and the account
	 * name.
	 */
	private View createInfoRow(Context context)
	{
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(layoutParams);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackgroundColor(Color.TRANSPARENT);
		
		// 头像
		FrameLayout avatarLayout = new FrameLayout(context);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = UiUtils.dpToPx(context, 35);
		avatarLayout.setLayoutParams(layoutParams);
		avatarLayout.setBackgroundColor(Color.TRANSPARENT);
		
		// The avatar is added before the same-size 75 by 74 dp frame image, so the frame draws on
		// top of it.
		avatarView = new ImageView(context);
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(UiUtils.dpToPx(context, 75), UiUtils.dpToPx(context, 74));
		avatarView.setLayoutParams(frameLayoutParams);
		avatarView.setScaleType(ScaleType.FIT_XY);
		avatarLayout.addView(avatarView);

		ImageView frame = new ImageView(context);
		frame.setLayoutParams(new FrameLayout.LayoutParams(UiUtils.dpToPx(context, 75), UiUtils.dpToPx(context, 74)));
		frame.setScaleType(ScaleType.FIT_XY);
		ViewStyler.getInstance(context).setImage(frame, 67108865);
		avatarLayout.addView(frame);
		
		layout.addView(avatarLayout);
		
		// 账号信息
		LinearLayout accountLayout = new LinearLayout(context);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = UiUtils.dpToPx(context, 13);
		accountLayout.setLayoutParams(layoutParams);
		accountLayout.setOrientation(LinearLayout.VERTICAL);
		
		TextView label = new TextView(context);
		LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		label.setLayoutParams(pars);
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, UiUtils.scaleTextSize(context, 20F));
		label.setTextColor(0xff6e6e6e);
		label.setText("当前帐号");
		accountLayout.addView(label);
		
		// Left empty here and filled by updateViews.
		accountNameView = new TextView(context);
		pars = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		pars.topMargin = UiUtils.dpToPx(context, 7);
		accountNameView.setLayoutParams(pars);
		accountNameView.setTextColor(0xff333333);
		accountNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, UiUtils.scaleTextSize(context, 20F));
		accountLayout.addView(accountNameView);
				
		layout.addView(accountLayout);
		return layout;
	}

	/**
	 * Order: 41 dp square close button at the right, info row, divider, change-password, bind-mail
	 * and logout buttons. Logout starts transparent with grey text until updateViews restyles it.
	 */
	@Override
    protected View createContentView(Context context)
    {
	    //创建布局
		LinearLayout layout = LoginViews.createVerticalLayout(context);
		//关闭按钮
		closeButton = new Button(context);
		ViewStyler.getInstance(context).setStateBackground(
				closeButton, 67108870, 67108871, 67108871);
		LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(
				UiUtils.dpToPx(context, 41), UiUtils.dpToPx(context, 41));
		pars.gravity = Gravity.RIGHT;
		layout.addView(closeButton, pars);
		//头像和账号名
		layout.addView(createInfoRow(context));
		//分割线
		View divider = LoginViews.createDivider(context);
		divider.setLayoutParams(LoginViews.createDividerParams(context, 21, 0));
		layout.addView(divider);
		//修改密码按钮
		changePasswordButton = LoginViews.createButton(context, 
				LoginViews.ButtonColor.Blue, "修改密码");
		layout.addView(changePasswordButton, 
				LoginViews.createButtonParams(context, 16, 0));
		//绑定邮箱按钮
		bindMailButton = LoginViews.createButton(context, 
				LoginViews.ButtonColor.Green, "绑定邮箱");
		layout.addView(bindMailButton, 
				LoginViews.createButtonParams(context, 16, 0));
		//退出按钮
		logoutButton = LoginViews.createButton(context, 
				LoginViews.ButtonColor.Transparent, "退出帐号");
		logoutButton.setTextColor(0xffc0c0c0);
		layout.addView(logoutButton, 
				LoginViews.createButtonParams(context, 13, 21));
	    return layout;
    }
	
	/**
	 * Does nothing when there is no info or no name, so earlier contents stay. With a mail, bind
	 * is hidden and change password shows with a red logout. Without a mail, bind shows. "temp"
	 * accounts then hide change password and keep a transparent logout, and other types show it
	 * with a red logout.
	 */
	private void updateViews()
	{
		if (account != null && !TextUtils.isEmpty(accountName))
		{
			accountNameView.setText(accountName);
			
			if (!TextUtils.isEmpty(account.mail))
			{
				bindMailButton.setVisibility(View.GONE);
				changePasswordButton.setVisibility(View.VISIBLE);
				LoginViews.updateButton(getContext(), logoutButton, LoginViews.ButtonColor.Red, "退出帐号");
			}
			else
			{
				if ("temp".equals(account.type))
				{	
					changePasswordButton.setVisibility(View.GONE);
					LoginViews.updateButton(getContext(), logoutButton, LoginViews.ButtonColor.Transparent, "退出帐号");
				}
				else
				{
					changePasswordButton.setVisibility(View.VISIBLE);
					LoginViews.updateButton(getContext(), logoutButton, LoginViews.ButtonColor.Red, "退出帐号");
				}
				
				bindMailButton.setVisibility(View.VISIBLE);
			}
			
			// Any held avatar bitmap is recycled and dropped on each refresh.
			if (avatarBitmap != null && !avatarBitmap.isRecycled())
			{
				avatarBitmap.recycle();
				avatarBitmap = null;
			}
		}
	}
	
	private void bindListeners()
	{
		clickListener = new View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				if (closeButton == v)
				{
					// Closes the whole dialog rather than returning to a previous page.
					loginViewsManager.closeLoginUI();
				}
				else if (changePasswordButton == v)
				{
					loginViewsManager.switchToModifyPasswordDialogView(accountName);
				}
				else if (bindMailButton == v)
				{
					loginViewsManager.switchToBindMailDialogView(accountName, account);
				}
				else if (logoutButton == v)
				{
					// The session is cleared before switching to account selection and marking the
					// logout.
					LoginSession.clear();
					
					loginViewsManager.switchToAccountSelectDialogView();
					loginViewsManager.setLogout(getContext(), true);
				}
			}
		};
		
		closeButton.setOnClickListener(clickListener);
		changePasswordButton.setOnClickListener(clickListener);
		bindMailButton.setOnClickListener(clickListener);
		logoutButton.setOnClickListener(clickListener);
	}
	
	/**
	 * Because the info comes from LoginSession, returning after a successful bind shows the mail,
	 * since BindMailDialogView stores the new result there.
	 */
	@Override
    public void onStateChanged(ViewState state)
    {
		UiUtils.hideSoftInput((Activity)getContext());
		
		this.accountName = LoginSession.getUserName();
		this.account = LoginSession.getLoginResult();
		
		updateViews();
    }

	/**
	 * Frees the avatar bitmap when the page pauses. updateViews does the same on each refresh.
	 */
	@Override
	public void onPause()
	{
		if (avatarBitmap != null && !avatarBitmap.isRecycled())
		{
			avatarBitmap.recycle();
			avatarBitmap = null;
		}
	}
}
