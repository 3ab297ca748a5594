/*
 * Shows a full-screen panel window over an Activity where the user types a short danmaku, previews
 * where it sits and submits it. show stores the Activity in a static field, builds a fresh view
 * tree and adds it to the WindowManager once. The preview button and the toolbar send button both
 * call sendDanmaku, which checks the network and required identifiers before starting a
 * DanmakuSubmitTask. The task reports back through onError, which re-enables the controls, or
 * onSuccess, which calls dismiss to remove the window and clear the Activity. isAdded guards the
 * add, so a second show while visible does nothing.
 */
package com.ixbevan.crm.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbevan.crm.AppUtils;
import com.ixbevan.crm.DanmakuSubmitTask;
import com.ixbevan.crm.DrawableLoader;
import com.ixbevan.crm.NetworkUtil;
import com.ixbevan.crm.RewardReporter;
import com.ixbevan.crm.SendError;
import com.ixbevan.crm.ShapeDrawableUtil;
import com.ixbevan.crm.ui.component.DrawEditText;
import com.ixbevan.push.APushAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Listens for clicks on its own views and receives submit results, so one instance handles both UI
 * events and task callbacks.
 */
public class DanmakuInputWindow implements View.OnClickListener, DanmakuSubmitTask.SubmitCallback {

	/**
	 * Static and shared by the single instance. It is set in show and cleared in dismiss, after
	 * which sendDanmaku does nothing and the callbacks skip their toasts.
	 */
	private static Activity activity;

	private DrawEditText drawEditText;

	private TextView previewBtn;

	private TextView editBtn;

	private ImageView closeButton;
	private ImageView clearButton;
	private ImageView sendButton;

	private FrameLayout rootView;
    /**
     * True between a successful addView in showWindow and the next dismiss, and checked by both
     * show and showWindow to prevent adding rootView twice.
     */
    private boolean isAdded = false;


	/**
	 * Builds panel params that let touches outside the window reach windows behind it and report
	 * outside touches. FLAG_LAYOUT_IN_SCREEN lets the window cover the whole screen, with no
	 * window animation.
	 */
	private WindowManager.LayoutParams createWindowParams(int w, int h) {
		WindowManager.LayoutParams p = new WindowManager.LayoutParams();
		p.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		p.format = PixelFormat.RGBA_8888;
		p.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		p.width = w;
		p.height = h;
		p.gravity = Gravity.LEFT | Gravity.TOP;
		p.alpha = 1.0f;
		p.windowAnimations = 0;
		p.layoutAnimationParameters = null;
		return p;
	}

    /**
     * Holds the single instance returned by getInstance; the constructor is private, so no other
     * instance can be created.
     */
    private static DanmakuInputWindow inputWindow = null;
    private WindowManager mWindowMgr;
	private LinearLayout bottombar;
	private LinearLayout toolbar;
	private LoadingOverlay loadingHelper;

	/**
	 * One shared instance, created on first call. Each show call while the window is not shown
	 * rebuilds all views on it.
	 */
	public static DanmakuInputWindow getInstance() {

		if (null == inputWindow) {
			inputWindow = new DanmakuInputWindow();
		}

		return inputWindow;
	}

	private DanmakuInputWindow() {

	}

	/**
	 * Colors passed to Color.parseColor use the #AARRGGBB form, so the first two hex digits are
	 * the alpha, which leaves the fills and toolbar partly transparent.
	 */
	private final static int BTN_TEXT_COLOR = 0xff000000;
	private final static int BTN_FILL_COLOR = Color.parseColor("#aaffffff");
	private final static int BTN_PRESSED_COLOR = Color.parseColor("#55eaeaea");
	private final static int TOOLBAR_COLOR = Color.parseColor("#44000000");
	private final static int DIVIDER_COLOR = Color.parseColor("#88000000");


    /**
	 * 设置子控件是否可用
	 */
	private void setControlsEnabled(boolean enabled) {
		sendButton.setEnabled(enabled);
		drawEditText.setEnabled(enabled);
		closeButton.setEnabled(enabled);
		clearButton.setEnabled(enabled);
		previewBtn.setEnabled(enabled);
	}

	/**
	 * 添加到window
	 */
	private void showWindow() {
        if(isAdded){
            return;
        }
		// Both sizes are MATCH_PARENT, so the window fills the screen and rootView catches taps
		// anywhere outside the child views.
		int w = ViewGroup.LayoutParams.MATCH_PARENT; // 全屏使用
		int h = ViewGroup.LayoutParams.MATCH_PARENT; // 全屏使用

		// 创建窗口参数
		WindowManager.LayoutParams windowParams = createWindowParams(w, h);
		// 创建悬浮窗口
		if (mWindowMgr != null && rootView != null && windowParams != null) {
			mWindowMgr.addView(rootView, windowParams);
			isAdded = true;
		}
	}

	/**
	 * Creates fresh views every call, replacing those of an earlier, dismissed show. The
	 * listeners must be attached before buildLayout adds the views to rootView.
	 */
	private void initViews() {
		loadingHelper = new LoadingOverlay();
		rootView = new FrameLayout(activity);
		drawEditText = new DrawEditText(activity);
		previewBtn = new TextView(activity);
		editBtn = new TextView(activity);
		closeButton = new ImageView(activity);
		clearButton = new ImageView(activity);
		sendButton = new ImageView(activity);
		bottombar = new LinearLayout(activity);
		toolbar = new LinearLayout(activity);

		rootView.setOnClickListener(this);
		drawEditText.setOnClickListener(this);
		editBtn.setOnClickListener(this);
		previewBtn.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		buildLayout();
	}

	/**
	 * Arranges three layers in rootView: the text box placed inside the screen, a row with the
	 * edit and preview buttons near the top, and a bottom bar holding a divider and a three-button
	 * toolbar.
	 */
	private void buildLayout() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(params);

		// Sizes are given in dp and converted to pixels for this Activity, so buttons keep the
		// same physical size across screen densities.
		int btnLayoutWidth = AppUtils.dpToPx(activity, 80f);
		int btnLayoutHeight = AppUtils.dpToPx(activity, 35f);
		int btnLayoutMargin = AppUtils.dpToPx(activity, 10f);
		
		FrameLayout.LayoutParams paramsBtnFrame = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramsBtnFrame.setMargins(0, AppUtils.dpToPx(activity, 15f), 0, 0);
		
		FrameLayout btnFrame = new FrameLayout(activity);
		btnFrame.setLayoutParams(paramsBtnFrame);

		int margin = AppUtils.dpToPx(activity, 10f);
		
		FrameLayout.LayoutParams paramsEditBtn = new FrameLayout.LayoutParams(btnLayoutWidth,btnLayoutHeight);
		paramsEditBtn.gravity = Gravity.LEFT;
		paramsEditBtn.leftMargin = margin;
		editBtn.setLayoutParams(paramsEditBtn);
		editBtn.setText("编辑");
		editBtn.setGravity(Gravity.CENTER);
		editBtn.setTextColor(BTN_TEXT_COLOR);
		editBtn.setVisibility(View.INVISIBLE);
		editBtn.setBackground(ShapeDrawableUtil.create(BTN_FILL_COLOR,BTN_PRESSED_COLOR,AppUtils.dpToPx(activity, 8f)));
		
		FrameLayout.LayoutParams paramsPreviewBtn = new FrameLayout.LayoutParams(btnLayoutWidth,btnLayoutHeight);
		paramsPreviewBtn.gravity = Gravity.RIGHT;
		paramsPreviewBtn.rightMargin = margin;
		previewBtn.setLayoutParams(paramsPreviewBtn);
		previewBtn.setText("预览");
		previewBtn.setGravity(Gravity.CENTER);
		previewBtn.setTextColor(BTN_TEXT_COLOR);
		previewBtn.setBackground(ShapeDrawableUtil.create(BTN_FILL_COLOR,BTN_PRESSED_COLOR,AppUtils.dpToPx(activity, 8f)));
		
		btnFrame.addView(editBtn);
		btnFrame.addView(previewBtn);
		FrameLayout.LayoutParams paramsView = new FrameLayout.LayoutParams(AppUtils.dpToPx(activity, 150f), LayoutParams.WRAP_CONTENT);
		// Places the text box a quarter of the way across and a third of the way down, using the
		// screen size fields of drawEditText.
		paramsView.setMargins(drawEditText.screenWidth / 4, drawEditText.screenHeight / 3, 0, 0);
		drawEditText.setLayoutParams(paramsView);

        Drawable d = DrawableLoader.loadDrawable(activity,"ixbevan_res/res_crm_1.3.dat",0xC000002F);
		drawEditText.setBackground(d);
		drawEditText.setTextColor(0xff0000ff);
		drawEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.6f);
		// Input is limited to 30 characters, so the submitted text never exceeds that length.
		drawEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
		drawEditText.setGravity(Gravity.TOP);
		drawEditText.setHint("请输入弹幕内容!");
		drawEditText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
		// The keyboard is requested here, before rootView is added to the window.
		drawEditText.showKeyboard(activity, sendButton);
		drawEditText.setFocusable(true);
		drawEditText.setFocusableInTouchMode(true);
		drawEditText.setEnabled(true);
		
		FrameLayout.LayoutParams paramsToolBar = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		toolbar.setLayoutParams(paramsToolBar);
		toolbar.setOrientation(LinearLayout.HORIZONTAL);
		toolbar.setBackgroundColor(TOOLBAR_COLOR);

		// Each of the three toolbar cells has width 0 and weight 1, so they split the toolbar
		// width equally with the button centered in each.
		LinearLayout.LayoutParams paramsLlCloseButton = new LinearLayout.LayoutParams(0, btnLayoutHeight,1.0f);
		FrameLayout flCloseButton = new FrameLayout(activity);
		flCloseButton.setLayoutParams(paramsLlCloseButton);


		FrameLayout.LayoutParams paramsCloseButton = new FrameLayout.LayoutParams(btnLayoutWidth,btnLayoutHeight);
		paramsCloseButton.gravity = Gravity.CENTER_HORIZONTAL;
		// These margins are set on the params object already assigned to flCloseButton, so they
		// still take effect because the same object is changed. The same holds for the clear and
		// send cells below.
		paramsLlCloseButton.bottomMargin = btnLayoutMargin;
		paramsLlCloseButton.topMargin = btnLayoutMargin;
		closeButton.setLayoutParams(paramsCloseButton);
		closeButton.setImageDrawable(DrawableLoader.loadDrawable(activity,"ixbevan_res/res_crm_1.3.dat",0x4000_0002));
		closeButton.setBackground(ShapeDrawableUtil.create(BTN_FILL_COLOR,BTN_PRESSED_COLOR,AppUtils.dpToPx(activity, 8f)));
		flCloseButton.addView(closeButton);
		toolbar.addView(flCloseButton);

		LinearLayout.LayoutParams paramsLlClearButton = new LinearLayout.LayoutParams(0, btnLayoutHeight,1.0f);
		FrameLayout flClearButton = new FrameLayout(activity);
		flClearButton.setLayoutParams(paramsLlClearButton);


		FrameLayout.LayoutParams paramsClearButton = new FrameLayout.LayoutParams(btnLayoutWidth,btnLayoutHeight);
		paramsClearButton.gravity = Gravity.CENTER_HORIZONTAL;
		paramsLlClearButton.bottomMargin = btnLayoutMargin;
		paramsLlClearButton.topMargin = btnLayoutMargin;
		clearButton.setLayoutParams(paramsClearButton);
		clearButton.setImageDrawable(DrawableLoader.loadDrawable(activity,"ixbevan_res/res_crm_1.3.dat",0x4000_0000));
		clearButton.setBackground(ShapeDrawableUtil.create(BTN_FILL_COLOR,BTN_PRESSED_COLOR,AppUtils.dpToPx(activity, 8f)));
		flClearButton.addView(clearButton);
		toolbar.addView(flClearButton);

		LinearLayout.LayoutParams paramsLlSendButton = new LinearLayout.LayoutParams(0, btnLayoutHeight,1.0f);
		FrameLayout flSendButton = new FrameLayout(activity);
		flSendButton.setLayoutParams(paramsLlSendButton);


		FrameLayout.LayoutParams paramsSendButton = new FrameLayout.LayoutParams(btnLayoutWidth,btnLayoutHeight);
		paramsSendButton.gravity = Gravity.CENTER_HORIZONTAL;
		paramsLlSendButton.bottomMargin = btnLayoutMargin;
		paramsLlSendButton.topMargin = btnLayoutMargin;
		sendButton.setLayoutParams(paramsSendButton);
		sendButton.setImageDrawable(DrawableLoader.loadDrawable(activity,"ixbevan_res/res_crm_1.3.dat",0x4000_0003));
		sendButton.setBackground(ShapeDrawableUtil.create(BTN_FILL_COLOR,BTN_PRESSED_COLOR,AppUtils.dpToPx(activity, 8f)));
		flSendButton.addView(sendButton);
		toolbar.addView(flSendButton);


		// Gravity BOTTOM pins the bar to the bottom of rootView, with the 2dp divider stacked
		// above the toolbar.
		FrameLayout.LayoutParams bottomLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bottomLayoutParams.gravity = Gravity.BOTTOM;
		bottombar.setLayoutParams(bottomLayoutParams);
		bottombar.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams paramsDividerBar = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(activity, 2f));
		TextView dividerBar = new TextView(activity);
		dividerBar.setLayoutParams(paramsDividerBar);
		dividerBar.setBackgroundColor(DIVIDER_COLOR);

		bottombar.addView(dividerBar);
		bottombar.addView(toolbar);
		// 添加组件
		rootView.addView(drawEditText);
		rootView.addView(btnFrame);
		rootView.addView(bottombar);
	}

	/**
	 * 发送弹幕
	 */
	private void sendDanmaku() {
		if (null != activity) {
			boolean isAvailable = NetworkUtil.isNetworkConnected(activity);
			String danmakuText = drawEditText.getText().toString();
			if (isAvailable) {
				// When checkConfig returns true the method returns without a toast, the same
				// condition that makes show do nothing.
				if (!RewardReporter.getInstance().checkConfig(activity)) {
					Map<String, String> reportParams = new HashMap<String, String>();
					DisplayMetrics dm = activity.getResources().getDisplayMetrics();
					int screenWidth = dm.widthPixels;
					// The height used for the y ratio is the display height less 60 pixels.
					int screenHeight = dm.heightPixels - 60;
					String channel = RewardReporter.getInstance().getChannel();
					String playerId = RewardReporter.getInstance().getPlayerId();
					String appId = AppUtils.getMetaData(activity,"IXBEVAN_APPID");
					String registerId = APushAgent.getRegisterId(activity);
					// These identifier checks come before the empty-text check, so a missing
					// identifier is reported even when the box is empty.
					if (channel == null) {
						Toast.makeText(activity, "channel为空,请初始化数据！", Toast.LENGTH_SHORT).show();
						return;
					}
					if (playerId == null) {
						Toast.makeText(activity, "userId为空,请初始化数据！", Toast.LENGTH_SHORT).show();
						return;
					}
					if (appId == null) {
						Toast.makeText(activity, "appId为空,请初始化数据！", Toast.LENGTH_SHORT).show();
						return;
					}
					if (registerId == null) {
						Toast.makeText(activity, "registerId为空,请初始化数据！", Toast.LENGTH_SHORT).show();
						return;
					}
					reportParams.put("channel", channel);
					reportParams.put("player", playerId);
					reportParams.put("aid", appId);
					reportParams.put("registerId", registerId);
					// Position is sent as fractions of the screen with five decimals and a US
					// locale, so the separator is always a dot. For example, left 270 on a
					// 1080-pixel-wide screen gives "0.25000", and top 480 with heightPixels 1980
					// (1920 after the subtraction) also gives "0.25000".
					String horizontalPosition = String.format(Locale.US, "%.5f",drawEditText.left * 1.0 / (screenWidth * 1.0));
					String verticalPosition = String.format(Locale.US, "%.5f",drawEditText.top * 1.0 / (screenHeight * 1.0));
					reportParams.put("x", horizontalPosition);
					reportParams.put("y", verticalPosition);
					if (!danmakuText.isEmpty()) {
						// Controls stay disabled until a callback arrives. onError
						// re-enables them, and onSuccess closes the window instead.
						setControlsEnabled(false);
						// The endpoint is the IXBEVAN_SERVER meta-data value followed by
						// /danmaku/submit, and the parameters, the constant 1 and the text are
						// passed to the task.
						new DanmakuSubmitTask(this).execute(AppUtils.getMetaData(activity, "IXBEVAN_SERVER") + "/danmaku/submit", reportParams, 1,
								danmakuText);
						// The loading overlay stays up until onError or onSuccess dismisses it.
						loadingHelper.show(activity);
					} else {
						Toast.makeText(activity, "发送文本不能为空！", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(activity, "当前无网络连接，请检查你的网络！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 显示弹幕输入框
	 */
	public void show(Activity ctx) {
		// When checkConfig returns true the window is never shown, so sendDanmaku is only reached
		// after this check has passed once.
		if (RewardReporter.getInstance().checkConfig(ctx)) {
			return;
		}
		// A null ctx or an already-added window leaves the current state unchanged, so repeated
		// calls keep the first Activity.
		if (null != ctx && !isAdded) {
			DanmakuInputWindow.activity = ctx;
			mWindowMgr = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
			initViews();
			showWindow();
		}
	}

	@Override
	public void onError(SendError result) {
		loadingHelper.dismiss();
		if (null != activity) {
			Toast.makeText(activity, result.getErrmsg(), Toast.LENGTH_SHORT).show();
		}
		setControlsEnabled(true);
	}

	@Override
	public void onSuccess() {
		loadingHelper.dismiss();
		if (null != activity) {
			Toast.makeText(activity, "发送成功！", Toast.LENGTH_SHORT).show();
		}
		dismiss();
	}

	/**
	 * 隐藏弹幕输入框
	 */
	public void dismiss() {
		if (mWindowMgr != null && rootView != null) {
			try {
				mWindowMgr.removeViewImmediate(rootView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        isAdded = false;
        if(null != activity){
            activity = null;
        }
	}

	private boolean isEditing = true;

	@Override
	public void onClick(View v) {
		if (v == rootView) {
			// A tap on empty space inside the window only hides the keyboard. Taps on child views
			// go to their own branches.
			drawEditText.hideKeyboard(activity,drawEditText);
		} else if (v == editBtn) {
			// Leaving preview restores the toolbar, the "预览" label and input focus, reversing the
			// steps the preview branch takes.
			isEditing = true;
			bottombar.setVisibility(View.VISIBLE);
			previewBtn.setText("预览");
			editBtn.setVisibility(View.INVISIBLE);
			drawEditText.showKeyboard(activity, sendButton);
			drawEditText.setFocusable(true);
			drawEditText.setFocusableInTouchMode(true);
			drawEditText.setEnabled(true);
		} else if (v == previewBtn) {
			String previewText = previewBtn.getText().toString();
			
			// Every preview-button tap, including the send tap, disables the text box and hides
			// the bottom bar. After a failed send, onError re-enables the text box but the label
			// stays "发送".
			drawEditText.setFocusable(false);
			drawEditText.setFocusableInTouchMode(false);
			drawEditText.setEnabled(false);

			isEditing = false;
			bottombar.setVisibility(View.INVISIBLE);

			// The preview button is a two-step toggle driven by its own label. The first tap
			// (label "预览") enters preview and relabels it "发送", and the second tap sends. The
			// literals here must match those set in buildLayout and in these two branches.
			if ("预览".equals(previewText)) {
				bottombar.setVisibility(View.INVISIBLE);
				editBtn.setVisibility(View.VISIBLE);
				// setPosition is called before the relabel, so the position used by sendDanmaku
				// follows the box's placement at preview time.
				drawEditText.setPosition();
				previewBtn.setText("发送");
			} else if("发送".equals(previewText)){
				sendDanmaku();
			}
		} else if (v == closeButton) {
			drawEditText.hideKeyboard(activity,drawEditText);
			// The keyboard is hidden before dismiss, while the Activity reference is still set.
			dismiss();
		} else if (v == clearButton) {
			// Clearing only empties the text, so the next send attempt hits the empty-text toast
			// until new text is entered.
			drawEditText.setText("");
		} else if (v == sendButton) {
			sendDanmaku();
		}
	}

}
