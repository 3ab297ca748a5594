/*
 * Shows a waiting page while a remembered account signs in, then acts on the result or hands over
 * to another page. onStateChanged with AutoLoginParams picks the account info, either from the
 * parameters or from stored login info. It labels the button and then either schedules the cached
 * info after 3000 ms or starts a server login through startAutoLogin. A result is held until the
 * page has been visible for 3000 ms in total, counted through shownTime, showStart and onCovered.
 * If the button was pressed in the meantime, the result waits in account with switchPending set,
 * and a later onStateChanged without parameters replays it through handleAutoLoginResult.
 */
package com.ixbevan.login.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevan.login.core.AccountAssist;
import com.ixbevan.login.core.LoginApi;
import com.ixbevan.login.core.LoginBean;
import com.ixbevan.login.core.Logger;
import com.ixbevan.login.ui.LoginResultFactory;
import com.ixbevan.login.ui.LoginViews;
import com.ixbevan.login.ui.UiUtils;
import com.ixbevan.login.ui.dialog.base.BasePage;
import com.ixbevan.login.ui.dialog.base.ViewState;
import com.ixbevan.login.ui.style.ViewStyler;

/**
 * 自动登录页面<br>
 * 
 * 
 */
public class AutoLoginDialogView extends BasePage
{
		
	/**
	 * Set by a click on the button and cleared each time onStateChanged runs. While it is set, an
	 * arriving result is parked instead of acted on.
	 */
	private boolean switchPressed = false;
	
	/**
	 * True when a result arrived while switchPressed was set. onStateChanged without
	 * AutoLoginParams clears it and replays the parked result.
	 */
	private boolean switchPending = false;
	
	/**
	 * Milliseconds this page has been visible for the current account, summed across covered and
	 * returning stretches, and compared against 3000.
	 */
	private long shownTime = 0;
	
	/**
	 * System.currentTimeMillis at which the current visible stretch began. Every onStateChanged
	 * resets it.
	 */
	private long showStart = 0;
	
	/**
	 * Set by onPause. Every delayed task posted by this page checks it and does nothing once it is
	 * set.
	 */
	private boolean detached = false;
	
	/**
	 * Set once a login result has been acted on; Back then leaves this page like any other. A new
	 * login clears it.
	 */
	private boolean resultHandled = false;
	
	/**
	 * 自动登录参数类
	 */
	public static class AutoLoginParams extends ViewState
    {
		/**
		 * 用户信息是否直接从缓存中获取<br>
		 * 为true时表示从缓存中直接获取，不需要进行自动登录。为false时表示不从缓存中获取，需要进行自动登录
		 */
		public boolean fromCache;
    }
	
	/**
	 * Name shown in the welcome text and reported with the result. A change of name restarts the
	 * 3000 ms count.
	 */
	private String accountName;
	
	/**
	 * Info that decides the button label. After a parked result, it holds that result for replay.
	 */
	private LoginBean account;
	
	private Button bindMailButton;
	
	private ImageView loadingIcon;
	
	private TextView welcomeText;
	
    /**
     * 构造函数
     * @param context 上下文
     */
	public AutoLoginDialogView(Context context)
	{
		super(context);
		
		bindListeners();
	}
	
	/**
	 * With the button pressed, only parks the result. Otherwise it marks the result handled. On
	 * success it reports the result and closes the UI. On failure it shows the error, goes to
	 * account selection if any login names are saved or to new-user login if none are, and then
	 * marks the session logged out.
	 */
	private void handleAutoLoginResult(LoginBean accountinfo)
	{
		Logger.logInfo("IXAutoLoginDialogView", "onAutoLoginFinish");
		if (switchPressed)
		{
			Logger.logInfo("IXAutoLoginDialogView", "RT button clicked!");
			account = accountinfo;
			switchPending = true;
		}
		else
		{
			resultHandled = true;
			if (LoginResultFactory.isSuccessResult(accountinfo))
			{
				loginViewsManager.notifyLoginResult(accountName, accountinfo);
				loginViewsManager.closeLoginUI();
			}
			else
			{
				UiUtils.showError(getContext(), accountinfo);
				if (AccountAssist.getLoginNameList(getContext()).size() > 0)
				{
					loginViewsManager.switchToAccountSelectDialogView();
				}
				else
				{
					loginViewsManager.switchToNewUserLoginDialogView();
				}
				loginViewsManager.setLogout(getContext(), true);
			}
		}
	}
	
	/**
	 * Builds the column top to bottom: button, logo, divider, welcome text, then the row with the
	 * spinning icon and label. welcomeText and loadingIcon are kept in fields so onStateChanged
	 * can fill in and animate them.
	 */
	@Override
    protected View createContentView(Context context)
    {
	    LinearLayout contentLayout = LoginViews.createVerticalLayout(context);
	    //绑定邮箱按钮
	    contentLayout.addView(createBindButton(context));
	    //logo
        contentLayout.addView(createLogoView(context));
        //分割线
        View gapLine = LoginViews.createDivider(context);
        gapLine.setLayoutParams(LoginViews.createDividerParams(context, 15, 0));
        contentLayout.addView(gapLine);
        //"欢迎进入..."
        welcomeText = new TextView(context);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = UiUtils.dpToPx(context, 39);
        welcomeText.setLayoutParams(layoutParams);
        welcomeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, UiUtils.scaleTextSize(context, 15F));
        welcomeText.setTextColor(0xff333333);
        welcomeText.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.addView(welcomeText);
        //正在登录
        contentLayout.addView(createLoadingLayout(context));
	    return contentLayout;
    }
	
	/**
	 * The label set here is replaced per account in onStateChanged.
	 */
	private View createBindButton(Context context)
	{
		bindMailButton = new Button(context);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.topMargin = layoutParams.rightMargin = UiUtils.dpToPx(context, 3);
        bindMailButton.setLayoutParams(layoutParams);
        
        bindMailButton.setTextColor(0xff333333);
        bindMailButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, UiUtils.scaleTextSize(context, 14));
        bindMailButton.setText("绑定邮箱");
        
        ViewStyler.getInstance(context).setStateBackground(bindMailButton, 201326608, 201326609, 201326609);
        
        return bindMailButton;
	}
	
	private View createLogoView(Context context)
	{
		ImageView logo = new ImageView(context);
		LinearLayout.LayoutParams layoutParams =
				new LinearLayout.LayoutParams(UiUtils.dpToPx(context, 145), UiUtils.dpToPx(context, 29.5f));
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		logo.setLayoutParams(layoutParams);
		logo.setScaleType(ScaleType.FIT_XY);
		
		ViewStyler.getInstance(context).setImage(logo, 67108877);
		
		return logo;
	}
	
	private View createLoadingLayout(Context context)
	{
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layoutParams.topMargin = UiUtils.dpToPx(context, 17);
		layoutParams.bottomMargin = UiUtils.dpToPx(context, 35);
		layout.setLayoutParams(layoutParams);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		
		loadingIcon = new ImageView(context);
		// A 22 dp square icon, spun around its centre by createRotateAnimation on every show.
		layoutParams = new LinearLayout.LayoutParams(UiUtils.dpToPx(context, 22), UiUtils.dpToPx(context, 22));
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		loadingIcon.setLayoutParams(layoutParams);
		loadingIcon.setScaleType(ScaleType.FIT_XY);
		ViewStyler.getInstance(context).setImage(loadingIcon, 67108876);
		layout.addView(loadingIcon);
		
		TextView textView = new TextView(context);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = UiUtils.dpToPx(context, 15);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		textView.setLayoutParams(layoutParams);
		textView.setTextColor(0xff8c8c8c);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, UiUtils.scaleTextSize(context, 14.5f));
		textView.setText("正在登录");
		layout.addView(textView);
		
		return layout;
	}
	
	private void bindListeners()
	{
		View.OnClickListener listener = new View.OnClickListener()
		    {
			    public void onClick(View v)
			    {
				    // 绑定邮箱或切换帐号
				    if (bindMailButton == v)
				    {
				    	// Setting this makes a result that arrives while the next page covers this
				    	// one wait in switchPending instead of closing the UI.
				    	switchPressed = true;
				    	// Same test as in onStateChanged: no mail and a name without the "(M)"
				    	// suffix opens the bind-mail page, otherwise the button acts as switch
				    	// account.
				    	if (TextUtils.isEmpty(account.mail) && !account.account.endsWith("(M)"))
				    	{
				    		loginViewsManager.switchToBindMailDialogView(accountName, account);
				    	}
				    	else
				    	{
				    		loginViewsManager.switchToAccountSelectDialogView();
				    	}
				    }
			    }
		    };
		    
		bindMailButton.setOnClickListener(listener);
	}
	
	/**
	 * autoLogin runs off the main thread. onPostExecute then runs on the main thread and schedules
	 * handleAutoLoginResult through postDelayedTask with whatever is left of the 3000 ms.
	 */
	private void startAutoLogin()
	{
		new AsyncTask<Void, Void, LoginBean>()
		{
			@Override
			protected LoginBean doInBackground(Void... params)
			{
				// 发起自动登录请求
				LoginBean accountinfo = LoginApi.autoLogin(getContext(), false);
				Logger.logInfo("IXAutoLoginDialogView", "auto server ret: ");
				accountinfo.logAll();
				return accountinfo;
			}
			
            @Override
			protected void onPostExecute(final LoginBean accountinfo)
			{
				// Holds the result back until the page has been shown for 3000 ms in total. For
				// example, 1200 ms already shown gives a delay of 1800 ms, and 3500 ms gives 0. While
				// another page covers this one (switch pressed), onCovered has already added its time.
				if (!switchPressed)
				{
					// Adds the stretch since showStart and restarts it, so a later onCovered does
					// not count the same time twice.
					shownTime = shownTime + (System.currentTimeMillis() - showStart);
					showStart = System.currentTimeMillis();
				}
				Logger.logInfo("IXAutoLoginDialogView", "showTimeLen: " + shownTime);
				// Clamping a negative sum keeps the computed delay at or below 3000 ms.
				if (shownTime < 0)
				{
					shownTime = 0;
				}
				
				long delay = 0;
				if (shownTime < 3000)
				{
					delay = 3000 - shownTime;
				}
				Logger.logInfo("IXAutoLoginDialogView", "delay: " + delay);
				loginViewsManager.postDelayedTask(new Runnable()
				{
					public void run()
					{
						// A result that arrives after onPause is dropped.
						if (!detached)
						{
							handleAutoLoginResult(accountinfo);
						}
					}
				}, delay);
				
			}
			
		}.execute();
	}
	
	/**
	 * Runs each time this page is shown, either with AutoLoginParams for a new login or with other
	 * state when returning from a covering page.
	 */
	@Override
    public void onStateChanged(ViewState arg)
    {
		UiUtils.hideSoftInput((Activity)getContext());
		
		// Each show starts a new visible stretch and clears the press, because the covering page
		// is gone.
		showStart = System.currentTimeMillis();
		switchPressed = false;
		
		if (arg instanceof AutoLoginParams)
		{
			AutoLoginParams state = (AutoLoginParams)arg;
			resultHandled = false;
			
			// The same name as before keeps the accumulated shownTime, so a return does not
			// restart the whole wait. On the first show accountName is null, equals is false, and
			// the count starts at zero.
			if (!state.title.equals(accountName))
			{
				shownTime = 0;
				showStart = System.currentTimeMillis();
			}
			accountName = state.title; //用户名
			
			// Html.fromHtml renders the account name in orange between the two phrases.
			String html = "帐号" + "<font color='#fd7300'>" + accountName + "</font>" + "欢迎进入游戏";
			welcomeText.setText(Html.fromHtml(html));
			
			// Cached logins use the info passed in. Otherwise the saved info for this name is
			// loaded.
			if (state.fromCache)
			{
				account = state.userInfo;
			}
			else
			{
				account = AccountAssist.loadLoginInfo(getContext(), accountName);
			}
			
			if (TextUtils.isEmpty(account.mail) && !account.account.endsWith("(M)"))
			{
				bindMailButton.setText("绑定邮箱");
			}
			else
			{
				bindMailButton.setText("切换帐号");
			}
			
			// Cached info needs no server call. After a fixed 3000 ms, counted from zero here, it
			// is reported and the UI closes, or it is parked if the button was pressed. A parked
			// cached result is later replayed through handleAutoLoginResult like a server result.
			if (state.fromCache)
			{
				shownTime = 0;
				showStart = System.currentTimeMillis();
				loginViewsManager.postDelayedTask(new Runnable()
				{
					public void run()
					{
						if (!detached)
						{
							// 如果已按下切换，则切换帐号
							if (switchPressed)
							{
								Logger.logInfo("IXAutoLoginDialogView", "RT button clicked! for show");
								switchPending = true;
							}
							else
							{
								loginViewsManager.notifyLoginResult(accountName, account);
								loginViewsManager.closeLoginUI();
							}
						}
					}
				}, 3000);
			}
			else
			{
				startAutoLogin();
			}
		}
		else
		{
			// Returning without parameters replays a held-back result after the rest of the 3000
			// ms. For example, 2000 ms shown gives 1000 ms. switchPressed was cleared above, so
			// the result is handled normally, and only once.
			if (switchPending && account != null && !TextUtils.isEmpty(accountName))
			{
				switchPending = false;
				shownTime += System.currentTimeMillis()-showStart;
				long delay = 3000 - shownTime;
				if (delay < 0)
				{
					delay = 0;
				}
				
				loginViewsManager.postDelayedTask(new Runnable()
					{
						public void run()
						{
							if (!detached)
							{
								handleAutoLoginResult(account);
							}
						}
					}, delay);
			}
		}
		
		// The spinner restarts on every show, including returns without parameters.
		loadingIcon.startAnimation(createRotateAnimation(getContext()));
    }
	
    /**
     * One full turn every 1000 ms around the icon centre, repeating forever at constant speed.
     */
    private Animation createRotateAnimation(Context context)
    {
        RotateAnimation rotateAt = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAt.setRepeatCount(Animation.INFINITE);
        rotateAt.setDuration(1000);
        rotateAt.setInterpolator(new LinearInterpolator());
        return rotateAt;
    }

    @Override
    public boolean handleBackPressed()
    {
    	// Returning true reports the back key as handled on this page: it is held while a login is
    	// under way, and goes to the page below (or closes the screen) once the result was acted on.
    	return !resultHandled;
    }

	    
	/**
	 * Banks the visible time when another page covers this one, so the 3000 ms count pauses. For
	 * example, starting from 0 and covered after 1200 ms gives shownTime 1200.
	 */
	@Override
	public void onCovered()
	{		
		shownTime += System.currentTimeMillis()-showStart;
		Logger.logInfo("IXAutoLoginDialogView", "onGone len: " + shownTime);
	}
	
	/**
	 * Stops every pending delayed task of this page from acting.
	 */
	@Override
	public void onPause()
	{
		detached = true;
	}
}
