/*
 * Shows a draggable floating bubble over the current activity, with a column of three icons that
 * fans out from it and a row of four tools that slides out from the middle icon. The bubble, the
 * icon column and the tool panel are three separate windows added in attach and placed from the
 * position saved in DanmakuSettings. The saved dock side (isInLeft) picks mirrored margins, child
 * order and animation targets for all of them. Touches on the handle drag the bubble, snap it to a
 * side on release, or toggle the column on a tap; a watcher thread posts a message after 3 s
 * without input that collapses the menus and tucks the bubble half off the edge.
 */
package com.ixbevan.crm.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixbevan.crm.AppUtils;
import com.ixbevan.crm.DanmakuSettings;
import com.ixbevan.crm.DrawableLoader;
import com.ixbevan.crm.IXCRMProxy;
import com.ixbevan.crm.RewardReporter;
import com.ixbevan.wxpay.sdk.IXWXPayProxy;

/**
 * Single shared instance that listens for clicks on every button and for touches on the drag
 * handle. attach must run first, because it sets the sizes and builds the views and windows that
 * every other method reads.
 */
public class FloatingWidget implements View.OnClickListener, View.OnTouchListener {
	/**
	 * The only message code uiHandler acts on; it is sent by IdleWatcher and removed again in
	 * detach.
	 */
	private static final int MSG_ALIGN_TO_EDGE = 202;
	/**
	 * Static, so the handler, the watcher thread and every DanmakuSettings call share the activity
	 * set by the latest attach until detach clears it.
	 */
	private static Activity activity;
	private static FloatingWidget instance = null;
	/**
	 * Kept while attached so repeated attach calls start only one watcher thread.
	 */
	private static IdleWatcher idleWatcher;
	private WindowManager windowManager;

	// 弹框视图
	private FrameLayout rootLayout;
	// 抓手按钮
	private ImageView dragHandle;
	// 主窗口按钮
	private ImageView mainIcon;
	// 微信图标
	private ImageView shareIcon;
	// 菜单按钮
	private ImageView menuToggle;
	// 工具列
	private FrameLayout toolPanel;
	private LinearLayout iconColumn;
	private LinearLayout toolRow;

	// 四个工具按钮（文字、涂鸦、道具、开关）
	private ImageView textTool;
	private ImageView scrawlTool;
	private ImageView propTool;
	private ImageView switchTool;

	/**
	 * Set once an ACTION_MOVE passes the 20 px threshold; ACTION_UP reads it to choose between
	 * snapping and a tap, then clears it.
	 */
	private boolean dragging = false;
	/**
	 * These mirror whether the column and panel windows are showing, so the show and hide methods
	 * return early when the flag already matches.
	 */
	private boolean iconsVisible = false;
	private boolean panelVisible = false;
	/**
	 * True while an open or close animation runs; taps that would start another animation on the
	 * same group are ignored until it ends.
	 */
	private boolean iconsAnimating = false;
	private boolean toolsAnimating = false;
	private boolean attached = false;

	/**
	 * Raw screen position at ACTION_DOWN, used only for the drag threshold; lastRawX and lastRawY
	 * hold the previous move point for step-by-step deltas.
	 */
	private int downX;
	private int downY;
	/**
	 * Written on the UI thread by every touch and click and read by IdleWatcher on its own thread
	 * to measure idle time.
	 */
	private long lastActiveTime = System.currentTimeMillis();

	//尺寸参数
	private int bubbleSize = 0;
	private int iconSize = 0;
	private int containerHeight = 0;
	private int panelWidth = 0;
	private int rowWidth = 0;

	private int horizontalInset = 0;
	private int panelInset = 0;
	private int verticalGap = 0;

	//动画
	private AnimationDrawable pulseAnimation;
	/**
	 * Created once on the main looper of the first attached activity, so alignToEdge runs on the
	 * UI thread even though IdleWatcher sends the message.
	 */
	private static Handler uiHandler;

	private FloatingWidget() {

	}

	/**
	 * Creates the instance on first call; the null check has no locking.
	 */
	public static FloatingWidget getInstance() {
		if (instance == null) {
			instance = new FloatingWidget();
		}
		return instance;
	}

	private int lastRawX = 0;
	private int lastRawY = 0;

	/**
	 * Moves the bubble by a drag delta and clamps only at the top and left. For example, x = 10
	 * and dx = -30 gives 0, while the right and bottom are not limited here but by snapToEdge on
	 * release.
	 */
	private void moveBy(int dx, int dy) {
		WindowManager.LayoutParams layoutParam = (LayoutParams) rootLayout.getLayoutParams();
		if (layoutParam != null) {
			layoutParam.x = Math.max(layoutParam.x + dx, 0);
			layoutParam.y = Math.max(layoutParam.y + dy, 0);
			windowManager.updateViewLayout(rootLayout, layoutParam);
		}
	}

	/**
	 * Builds the window parameters shared by all three windows. Not focusable keeps key input with
	 * the activity, not touch modal passes touches outside the window to what is behind it, and no
	 * limits lets the bubble sit partly off screen, which the half-tucked x of -bubbleSize / 2
	 * needs. Left and top gravity makes x and y offsets from the top-left corner.
	 */
	private LayoutParams createLayoutParams(int width, int height) {
		LayoutParams param = new LayoutParams();
		param.type = LayoutParams.TYPE_APPLICATION_PANEL;
		// 魅族、锤子机型改用 TYPE_TOAST
		String brand = Build.BRAND;
		// The brand match is a case-sensitive substring test, so other spellings keep the panel
		// type.
		if (brand != null) {
			if (brand.contains("Meizu") || brand.contains("SMARTISAN")) {
				param.type = LayoutParams.TYPE_TOAST;
			}
		}
		param.format = PixelFormat.RGBA_8888;
		param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		param.width = width;
		param.height = height;
		param.gravity = Gravity.LEFT | Gravity.TOP;
		param.windowAnimations = 0;
		param.layoutAnimationParameters = null;
		return param;
	}

	/**
	 * Runs only when no handler exists yet, so a later attach keeps the first handler.
	 */
	private void initHandler() {
		if (activity != null && uiHandler == null) {
			uiHandler = new Handler(activity.getMainLooper()) {
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case MSG_ALIGN_TO_EDGE:
							alignToEdge();
							break;
						default:
							break;
					}
				}
			};
		}
	}

	/**
	 * Collapses the panel and the column, then pushes the bubble half off its docked side. With
	 * bubbleSize 160 px on a 1080 px wide display, x becomes -80 on the left or 1000 on the right.
	 * The window is only moved when the saved x differs, so repeated idle messages while already
	 * tucked change nothing.
	 */
	private void alignToEdge() {
		if (rootLayout != null && windowManager != null) {
			hideToolPanel();
			hideIconColumn();

			final Display display = windowManager.getDefaultDisplay();
			final int width = display.getWidth();

			// Fresh parameters also reset the bubble window to bubbleSize square, whatever size it
			// had before.
			WindowManager.LayoutParams layoutParam = createLayoutParams(bubbleSize, bubbleSize);
			if (layoutParam != null) {
				layoutParam.y = DanmakuSettings.getPositionY(activity);
				if (DanmakuSettings.isInLeft(activity)) {
					if (DanmakuSettings.getPositionX(activity) != -bubbleSize / 2) {
						layoutParam.x = -bubbleSize / 2;
						windowManager.updateViewLayout(rootLayout, layoutParam);
						DanmakuSettings.savePosition(activity, layoutParam.x, layoutParam.y);
					}
				}
				else {
					if (DanmakuSettings.getPositionX(activity) != width - bubbleSize / 2) {
						layoutParam.x = width - bubbleSize / 2;
						windowManager.updateViewLayout(rootLayout, layoutParam);
						DanmakuSettings.savePosition(activity, layoutParam.x, layoutParam.y);
					}
				}
			}
		}
	}

	/**
	 * Builds every view once per attach, but only the drag handle is put into rootLayout here; the
	 * column and the tool row get their children each time they are shown.
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {
		FrameLayout.LayoutParams contentParam = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		rootLayout = new FrameLayout(activity);
		rootLayout.setLayoutParams(contentParam);
		dragHandle = new ImageView(activity);
		pulseAnimation = new AnimationDrawable();
		FrameLayout.LayoutParams handleParam = new FrameLayout.LayoutParams(
				bubbleSize, bubbleSize);
		dragHandle.setImageDrawable(DrawableLoader.loadDrawable(activity, "ixbevan_res/res_crm_1.3.dat",
				1073741844));
		dragHandle.setBackgroundDrawable(DrawableLoader.loadDrawable(activity, "ixbevan_res/res_crm_1.3.dat",
				1073741829));
		dragHandle.setLayoutParams(handleParam);
		rootLayout.addView(dragHandle);

		mainIcon = new ImageView(activity);
		toolPanel = new FrameLayout(activity);
		iconColumn = new LinearLayout(activity);

		textTool = new ImageView(activity);
		scrawlTool = new ImageView(activity);
		propTool = new ImageView(activity);
		switchTool = new ImageView(activity);
		menuToggle = new ImageView(activity);

		shareIcon = new ImageView(activity);

		toolRow = new LinearLayout(activity);

		// The handle has both listeners; onTouch returns false, so a tap on it also reaches
		// onClick, which then only refreshes the idle time.
		shareIcon.setOnClickListener(this);
		mainIcon.setOnClickListener(this);
		dragHandle.setOnClickListener(this);
		dragHandle.setOnTouchListener(this);

		menuToggle.setOnClickListener(this);
		textTool.setOnClickListener(this);
		scrawlTool.setOnClickListener(this);
		propTool.setOnClickListener(this);
		switchTool.setOnClickListener(this);

		// The frames must be added before the first ACTION_DOWN sets pulseAnimation as the handle
		// background.
		loadFrames();
	}

	/**
	 * Adds six frames at 150 ms each, a 900 ms cycle; the first frame uses the same resource as
	 * the handle's resting background.
	 */
	private void loadFrames() {
		if (pulseAnimation != null) {
			pulseAnimation.addFrame(DrawableLoader.loadDrawable(activity, "ixbevan_res/res_crm_1.3.dat",
					1073741829), 150);
			pulseAnimation.addFrame(DrawableLoader.loadDrawable(activity, "ixbevan_res/res_crm_1.3.dat",
					1073741830), 150);
			pulseAnimation.addFrame(DrawableLoader.loadDrawable(activity, "ixbevan_res/res_crm_1.3.dat",
					1073741831), 150);
			pulseAnimation.addFrame(DrawableLoader.loadDrawable(activity, "ixbevan_res/res_crm_1.3.dat",
					1073741832), 150);
			pulseAnimation.addFrame(DrawableLoader.loadDrawable(activity, "ixbevan_res/res_crm_1.3.dat",
					1073741833), 150);
			pulseAnimation.addFrame(DrawableLoader.loadDrawable(activity, "ixbevan_res/res_crm_1.3.dat",
					1073741834), 150);
		}
	}

	/**
	 * Rebuilds the column on each show because the dock side may have changed since the last snap.
	 * Margins mirror with the side, and the middle menu toggle sits at panelInset while the main
	 * and share icons sit at horizontalInset, so the three form an arc away from the bubble.
	 */
	@SuppressWarnings("deprecation")
	private void layoutIconColumn() {
		iconColumn.removeAllViews();
		LinearLayout.LayoutParams columnParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconColumn.setLayoutParams(columnParam);
		iconColumn.setOrientation(LinearLayout.VERTICAL);

		if (DanmakuSettings.isInLeft(activity)) {
			columnParam = new LinearLayout.LayoutParams(iconSize, iconSize);
			columnParam.setMargins(horizontalInset, 0, 0, verticalGap);
			mainIcon.setLayoutParams(columnParam);
			mainIcon.setImageDrawable(DrawableLoader.loadDrawable(activity, "ixbevan_res/res_crm_1.3.dat",
					1073741835));

			columnParam = new LinearLayout.LayoutParams(iconSize, iconSize);

			columnParam.setMargins(horizontalInset, verticalGap, 0, 0);
			shareIcon.setLayoutParams(columnParam);
			shareIcon.setImageDrawable(DrawableLoader.loadDrawable(activity, "ixbevan_res/res_crm_1.3.dat",
					1073741845));

			columnParam = new LinearLayout.LayoutParams(iconSize, iconSize);
			columnParam.setMargins(panelInset, 0, 0, 0);
			menuToggle.setLayoutParams(columnParam);
			menuToggle.setImageDrawable(DrawableLoader.loadDrawable(activity, "ixbevan_res/res_crm_1.3.dat",
					1073741836));
		}
		else {
			columnParam = new LinearLayout.LayoutParams(iconSize, iconSize);

			columnParam.setMargins(0, 0, horizontalInset, verticalGap);
			mainIcon.setLayoutParams(columnParam);
			mainIcon.setImageDrawable(DrawableLoader.loadDrawable(activity, "ixbevan_res/res_crm_1.3.dat",
					1073741835));

			columnParam = new LinearLayout.LayoutParams(iconSize, iconSize);
			columnParam.setMargins(0, verticalGap, horizontalInset, 0);
			shareIcon.setLayoutParams(columnParam);
			shareIcon.setImageDrawable(DrawableLoader.loadDrawable(activity, "ixbevan_res/res_crm_1.3.dat",
					1073741845));

			columnParam = new LinearLayout.LayoutParams(iconSize, iconSize);
			columnParam.setMargins(0, 0, panelInset, 0);
			menuToggle.setLayoutParams(columnParam);
			menuToggle.setImageDrawable(DrawableLoader.loadDrawable(activity, "ixbevan_res/res_crm_1.3.dat",
					1073741836));

		}

		// Adding order sets the top-to-bottom order: main icon, menu toggle, share icon.
		iconColumn.addView(mainIcon);
		iconColumn.addView(menuToggle);
		iconColumn.addView(shareIcon);
	}

	/**
	 * Rebuilds the tool row on each show so that the side and the switch icon reflect current
	 * settings.
	 */
	@SuppressWarnings("deprecation")
	private void layoutToolRow() {
		toolRow.removeAllViews();
		toolPanel.removeAllViews();
		LinearLayout.LayoutParams wrapParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		toolPanel.setLayoutParams(wrapParam);

		LinearLayout.LayoutParams toolParam = new LinearLayout.LayoutParams(iconSize, iconSize);
		scrawlTool.setLayoutParams(toolParam);

		scrawlTool.setImageDrawable(DrawableLoader.loadDrawable(activity, "ixbevan_res/res_crm_1.3.dat",
				1073741842));

		toolParam = new LinearLayout.LayoutParams(iconSize, iconSize);
		propTool.setLayoutParams(toolParam);
		propTool.setImageDrawable(DrawableLoader.loadDrawable(activity, "ixbevan_res/res_crm_1.3.dat",
				1073741841));

		toolParam = new LinearLayout.LayoutParams(iconSize, iconSize);
		switchTool.setLayoutParams(toolParam);
		// The switch image shows the saved open state; onClick swaps it when toggled.
		if (DanmakuSettings.isDanmuOpen(activity)) {
			switchTool.setImageDrawable(DrawableLoader.loadDrawable(activity, "ixbevan_res/res_crm_1.3.dat",
					1073741839));
		}
		else {
			switchTool.setImageDrawable(DrawableLoader.loadDrawable(activity, "ixbevan_res/res_crm_1.3.dat",
					1073741840));
		}

		if (DanmakuSettings.isInLeft(activity)) {
			FrameLayout.LayoutParams panelParam = new FrameLayout.LayoutParams(rowWidth, iconSize);
			// The row starts half an icon past panelInset, under the centre of the menu toggle, so
			// it appears to grow out of it.
			panelParam.setMargins(panelInset + iconSize / 2, 0, 0, 0);
			panelParam.gravity = Gravity.CENTER_VERTICAL;
			toolRow.setLayoutParams(panelParam);
			toolRow.setBackgroundDrawable(DrawableLoader.loadDrawable(activity, "ixbevan_res/res_crm_1.3.dat",
					1073741837));

			toolRow.setOrientation(LinearLayout.HORIZONTAL);
			toolParam = new LinearLayout.LayoutParams(iconSize, iconSize);
			toolParam.setMargins(iconSize / 2, 0, 0, 0);
			textTool.setImageDrawable(DrawableLoader.loadDrawable(activity, "ixbevan_res/res_crm_1.3.dat",
					1073741843));
			textTool.setLayoutParams(toolParam);

			toolRow.addView(textTool);
			toolRow.addView(scrawlTool);
			toolRow.addView(propTool);
			toolRow.addView(switchTool);
			toolPanel.addView(toolRow);
		}
		else {
			FrameLayout.LayoutParams panelParam = new FrameLayout.LayoutParams(rowWidth, iconSize);
			panelParam.setMargins(0, 0, panelInset + iconSize / 2, 0);
			panelParam.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			toolRow.setLayoutParams(panelParam);
			toolRow.setBackgroundDrawable(DrawableLoader.loadDrawable(activity, "ixbevan_res/res_crm_1.3.dat",
					1073741838));
			toolRow.setOrientation(LinearLayout.HORIZONTAL);
			toolParam = new LinearLayout.LayoutParams(iconSize, iconSize);
			toolParam.setMargins(0, 0, iconSize / 2, 0);
			textTool.setImageDrawable(DrawableLoader.loadDrawable(activity, "ixbevan_res/res_crm_1.3.dat",
					1073741843));
			textTool.setLayoutParams(toolParam);

			// On the right side the order is reversed so that the text tool still sits nearest the
			// bubble, with its extra half-icon margin at the rounded end.
			toolRow.addView(switchTool);
			toolRow.addView(propTool);
			toolRow.addView(scrawlTool);
			toolRow.addView(textTool);
			toolPanel.addView(toolRow);
		}
	}

	/**
	 * Flies the three icons from the bubble's centre to their column positions while fading them
	 * in over 500 ms. In dp with the sizes from attach, left side: start x = (80 - 40) / 2 = 20,
	 * main and share go to 60, the toggle to 90; containerHeight is 140, so start y = 50, main
	 * ends at 0, the toggle at 50 (a purely sideways move) and share at 100. The integer halves
	 * are taken before conversion to float.
	 */
	private void animateIconsIn() {
		float startX;
		float mainTargetX;
		float menuTargetX;
		float shareTargetX;

		if (DanmakuSettings.isInLeft(activity)) {
			startX = (bubbleSize - iconSize) / 2;
			mainTargetX = horizontalInset;
			menuTargetX = panelInset;
			shareTargetX = horizontalInset;
		}
		else {
			startX = (bubbleSize - iconSize) / 2 + iconSize;
			mainTargetX = panelInset - horizontalInset;
			menuTargetX = 0;
			shareTargetX = panelInset - horizontalInset;
		}

		float startY = (containerHeight - iconSize) / 2;
		float mainTargetY = 0;
		float menuTargetY = iconSize + verticalGap;
		float shareTargetY = containerHeight - iconSize;

		ObjectAnimator mainX = ObjectAnimator.ofFloat(mainIcon, "x",
				new float[] { startX, mainTargetX });
		ObjectAnimator mainY = ObjectAnimator.ofFloat(mainIcon, "y",
				new float[] { startY, mainTargetY });
		ObjectAnimator menuX = ObjectAnimator.ofFloat(menuToggle, "x",
				new float[] { startX, menuTargetX });
		ObjectAnimator menuY = ObjectAnimator.ofFloat(menuToggle, "y",
				new float[] { startY, menuTargetY });
		ObjectAnimator shareX = ObjectAnimator.ofFloat(shareIcon, "x",
				new float[] { startX, shareTargetX });
		ObjectAnimator shareY = ObjectAnimator.ofFloat(shareIcon, "y",
				new float[] { startY, shareTargetY });
		ObjectAnimator mainAlpha = ObjectAnimator.ofFloat(mainIcon, "alpha", 0, 1);
		ObjectAnimator menuAlpha = ObjectAnimator.ofFloat(menuToggle, "alpha", 0, 1);
		ObjectAnimator shareAlpha = ObjectAnimator.ofFloat(shareIcon, "alpha", 0, 1);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(mainX);
		animatorSet.playTogether(mainY);
		animatorSet.playTogether(menuX);
		animatorSet.playTogether(menuY);
		animatorSet.playTogether(shareX);
		animatorSet.playTogether(shareY);
		animatorSet.playTogether(mainAlpha);
		animatorSet.playTogether(menuAlpha);
		animatorSet.playTogether(shareAlpha);

		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				iconsAnimating = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		// Set before start so a tap during the animation is already ignored.
		iconsAnimating = true;
		animatorSet.setDuration(500).start();
	}

	/**
	 * Plays the opening animation in reverse; the window is shrunk and hidden only when the
	 * animation ends, so the icons stay visible while they fade.
	 */
	private void animateIconsOut() {
		float startX;
		float mainTargetX;
		float menuTargetX;
		float shareTargetX;

		if (DanmakuSettings.isInLeft(activity)) {
			startX = (bubbleSize - iconSize) / 2;
			mainTargetX = horizontalInset;
			menuTargetX = panelInset;
			shareTargetX = horizontalInset;
		}
		else {
			startX = (bubbleSize - iconSize) / 2 + iconSize;
			mainTargetX = panelInset - horizontalInset;
			menuTargetX = 0;
			shareTargetX = panelInset - horizontalInset;
		}

		float startY = (containerHeight - iconSize) / 2;
		float mainTargetY = 0;
		float menuTargetY = iconSize + verticalGap;
		float shareTargetY = containerHeight - iconSize;

		ObjectAnimator mainX = ObjectAnimator.ofFloat(mainIcon, "x",
				new float[] { mainTargetX, startX });
		ObjectAnimator mainY = ObjectAnimator.ofFloat(mainIcon, "y",
				new float[] { mainTargetY, startY });
		ObjectAnimator menuX = ObjectAnimator.ofFloat(menuToggle, "x",
				new float[] { menuTargetX, startX });
		ObjectAnimator menuY = ObjectAnimator.ofFloat(menuToggle, "y",
				new float[] { menuTargetY, startY });
		ObjectAnimator shareX = ObjectAnimator.ofFloat(shareIcon, "x",
				new float[] { shareTargetX, startX });
		ObjectAnimator shareY = ObjectAnimator.ofFloat(shareIcon, "y",
				new float[] { shareTargetY, startY });
		ObjectAnimator mainAlpha = ObjectAnimator.ofFloat(mainIcon, "alpha", 1, 0);
		ObjectAnimator menuAlpha = ObjectAnimator.ofFloat(menuToggle, "alpha", 1, 0);
		ObjectAnimator shareAlpha = ObjectAnimator.ofFloat(shareIcon, "alpha", 1, 0);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(mainX);
		animatorSet.playTogether(mainY);
		animatorSet.playTogether(menuX);
		animatorSet.playTogether(menuY);
		animatorSet.playTogether(shareX);
		animatorSet.playTogether(shareY);
		animatorSet.playTogether(mainAlpha);
		animatorSet.playTogether(menuAlpha);
		animatorSet.playTogether(shareAlpha);

		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Clears iconsVisible and hides the column; hideIconColumn returns early if a drag
				// already hid it.
				hideIconColumn();
				iconsAnimating = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		animatorSet.setDuration(500).start();
		iconsAnimating = true;
	}

	/**
	 * Slides the four tools out from under the toggle, each overshooting by 12, 18, 24 or 30 dp
	 * before settling, so farther tools bounce more; runs 1000 ms with the row fading in. Right
	 * side in dp: rowWidth = 4 * 40 + 20 + 10 = 190 and panelWidth = 190 + 90 + 20 = 300, so start
	 * x = 300 - 120 - 10 = 170 and the targets are 130, 90, 50 and 10.
	 */
	private void animateToolsIn() {
		ObjectAnimator propX, scrawlX, textX, switchX;
		if (DanmakuSettings.isInLeft(activity)) {
			// Left side in dp: all start at -20 and settle at 20, 60, 100 and 140, one icon width
			// apart.
			float startX = -iconSize / 2;
			float textTarget = iconSize / 2;
			float scrawlTarget = iconSize / 2 + 1 * iconSize;
			float propTarget = iconSize / 2 + 2 * iconSize;
			float switchTarget = iconSize / 2 + 3 * iconSize;

			textX = ObjectAnimator.ofFloat(textTool, "x",
					new float[] { startX,
							textTarget + AppUtils.dpToPx(activity, 12), textTarget });
			scrawlX = ObjectAnimator.ofFloat(scrawlTool, "x", new float[] {
					startX, scrawlTarget + AppUtils.dpToPx(activity, 18), scrawlTarget });
			propX = ObjectAnimator.ofFloat(propTool, "x", new float[] { startX,
					propTarget + AppUtils.dpToPx(activity, 24), propTarget });
			switchX = ObjectAnimator.ofFloat(switchTool, "x", new float[] { startX,
					switchTarget + AppUtils.dpToPx(activity, 30), switchTarget });
		}
		else {
			float startX = panelWidth - (bubbleSize + iconSize)
					- AppUtils.dpToPx(activity, 10);
			float textTarget = panelWidth - (bubbleSize + 2 * iconSize)
					- AppUtils.dpToPx(activity, 10);
			float scrawlTarget = panelWidth - (bubbleSize + 3 * iconSize)
					- AppUtils.dpToPx(activity, 10);
			float propTarget = panelWidth - (bubbleSize + 4 * iconSize)
					- AppUtils.dpToPx(activity, 10);
			float switchTarget = panelWidth - (bubbleSize + 5 * iconSize)
					- AppUtils.dpToPx(activity, 10);

			textX = ObjectAnimator.ofFloat(textTool, "x",
					new float[] { startX,
							textTarget - AppUtils.dpToPx(activity, 12), textTarget });
			scrawlX = ObjectAnimator.ofFloat(scrawlTool, "x", new float[] {
					startX, scrawlTarget - AppUtils.dpToPx(activity, 18), scrawlTarget });
			propX = ObjectAnimator.ofFloat(propTool, "x", new float[] { startX,
					propTarget - AppUtils.dpToPx(activity, 24), propTarget });
			switchX = ObjectAnimator.ofFloat(switchTool, "x", new float[] { startX,
					switchTarget - AppUtils.dpToPx(activity, 30), switchTarget });
		}

		ObjectAnimator panelAlpha = ObjectAnimator.ofFloat(toolRow, "alpha", 0, 1);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(textX);
		animatorSet.playTogether(scrawlX);
		animatorSet.playTogether(propX);
		animatorSet.playTogether(switchX);
		animatorSet.playTogether(panelAlpha);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				toolsAnimating = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		toolsAnimating = true;
		animatorSet.setDuration(1000).start();
	}

	/**
	 * Uses the same positions as animateToolsIn but moves straight back without overshoot, over
	 * 600 ms, then hides the panel when done.
	 */
	private void animateToolsOut() {
		ObjectAnimator propX, scrawlX, textX, switchX;
		if (DanmakuSettings.isInLeft(activity)) {
			float startX = -iconSize / 2;
			float textTarget = iconSize / 2;
			float scrawlTarget = iconSize / 2 + 1 * iconSize;
			float propTarget = iconSize / 2 + 2 * iconSize;
			float switchTarget = iconSize / 2 + 3 * iconSize;

			textX = ObjectAnimator.ofFloat(textTool, "x",
					new float[] { textTarget, startX });
			scrawlX = ObjectAnimator.ofFloat(scrawlTool, "x", new float[] {
					scrawlTarget, startX });
			propX = ObjectAnimator.ofFloat(propTool, "x", new float[] { propTarget,
					startX });
			switchX = ObjectAnimator.ofFloat(switchTool, "x", new float[] {
					switchTarget, startX });
		}
		else {
			float startX = panelWidth - (bubbleSize + iconSize)
					- AppUtils.dpToPx(activity, 10);
			float textTarget = panelWidth - (bubbleSize + 2 * iconSize)
					- AppUtils.dpToPx(activity, 10);
			float scrawlTarget = panelWidth - (bubbleSize + 3 * iconSize)
					- AppUtils.dpToPx(activity, 10);
			float propTarget = panelWidth - (bubbleSize + 4 * iconSize)
					- AppUtils.dpToPx(activity, 10);
			float switchTarget = panelWidth - (bubbleSize + 5 * iconSize)
					- AppUtils.dpToPx(activity, 10);

			textX = ObjectAnimator.ofFloat(textTool, "x",
					new float[] { textTarget, startX });
			scrawlX = ObjectAnimator.ofFloat(scrawlTool, "x", new float[] {
					scrawlTarget, startX });
			propX = ObjectAnimator.ofFloat(propTool, "x", new float[] { propTarget,
					startX });
			switchX = ObjectAnimator.ofFloat(switchTool, "x", new float[] {
					switchTarget, startX });

		}

		ObjectAnimator panelAlpha = ObjectAnimator.ofFloat(toolRow, "alpha", 1, 0);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(textX);
		animatorSet.playTogether(scrawlX);
		animatorSet.playTogether(propX);
		animatorSet.playTogether(switchX);
		animatorSet.playTogether(panelAlpha);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				toolsAnimating = false;
				hideToolPanel();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		toolsAnimating = true;
		animatorSet.setDuration(600).start();

	}

	/**
	 * The column window already exists from attach; showing it only resizes and moves it. Lifting
	 * y by iconSize - verticalGap (30 dp) equals (containerHeight - bubbleSize) / 2, so the bubble
	 * sits vertically centred against the column.
	 */
	@SuppressWarnings("deprecation")
	private void showIconColumn() {
		if (windowManager == null || iconsVisible) {
			return;
		}

		layoutIconColumn();
		LayoutParams params = createLayoutParams(panelInset + iconSize,
				containerHeight);

		if (params == null) {
			return;
		}

		params.x = DanmakuSettings.getPositionX(activity);
		params.y = DanmakuSettings.getPositionY(activity)
				- (iconSize - verticalGap);
		// On the right side the window shifts left so that the icons open toward the screen centre
		// instead of off screen.
		if (!DanmakuSettings.isInLeft(activity)) {
			params.x = DanmakuSettings.getPositionX(activity) - bubbleSize / 2 - verticalGap;
		}

		if (iconColumn == null) {
			return;
		}

		iconsVisible = true;
		iconColumn.setVisibility(View.VISIBLE);
		windowManager.updateViewLayout(iconColumn, params);
	}

	/**
	 * Shrinks the window back to bubble width before hiding it, so the invisible column covers
	 * less of the screen.
	 */
	private void hideIconColumn() {
		if (windowManager == null || !iconsVisible) {
			return;
		}

		LayoutParams params = createLayoutParams(bubbleSize, containerHeight);

		if (params == null) {
			return;
		}

		params.x = DanmakuSettings.getPositionX(activity);
		params.y = DanmakuSettings.getPositionY(activity)
				- (iconSize - verticalGap);

		if (iconColumn == null) {
			return;
		}
		iconsVisible = false;
		windowManager.updateViewLayout(iconColumn, params);
		iconColumn.setVisibility(View.INVISIBLE);
	}

	/**
	 * Panel width comes from attach and height matches the column, using the same 30 dp upward
	 * offset.
	 */
	@SuppressWarnings("deprecation")
	private void showToolPanel() {
		if (windowManager == null || panelVisible) {
			return;
		}

		layoutToolRow();
		LayoutParams params = createLayoutParams(panelWidth, containerHeight);

		if (params == null) {
			return;
		}

		params.x = DanmakuSettings.getPositionX(activity);
		params.y = DanmakuSettings.getPositionY(activity)
				- (iconSize - verticalGap);
		// On the right side the window starts a row width plus half an icon and 10 dp left of the
		// saved x, so the row ends under the menu toggle.
		if (!DanmakuSettings.isInLeft(activity)) {
			params.x = DanmakuSettings.getPositionX(activity) - rowWidth - iconSize / 2
					- AppUtils.dpToPx(activity, 10);
		}

		if (toolPanel == null) {
			return;
		}
		panelVisible = true;
		toolPanel.setVisibility(View.VISIBLE);
		windowManager.updateViewLayout(toolPanel, params);
	}

	/**
	 * Shrinks the panel window to bubble size and hides it; the flag is cleared before the layout
	 * update.
	 */
	private void hideToolPanel() {
		if (windowManager == null || !panelVisible) {
			return;
		}

		LayoutParams params = createLayoutParams(bubbleSize, bubbleSize);

		if (params == null) {
			return;
		}

		params.x = DanmakuSettings.getPositionX(activity);
		params.y = DanmakuSettings.getPositionY(activity)
				- (iconSize - verticalGap);

		if (toolPanel == null) {
			return;
		}

		panelVisible = false;
		windowManager.updateViewLayout(toolPanel, params);
		toolPanel.setVisibility(View.INVISIBLE);
	}

	/**
	 * Snaps the bubble fully onto the nearer side, using its left edge, and keeps y far enough
	 * from the top and bottom for the taller column and panel windows, which sit spacing above it.
	 * With density 2 on a 1080 x 1920 display, bubbleSize is 160 and spacing is 60, so x becomes 0
	 * or 920 and y is clamped to 60..1700.
	 */
	@SuppressLint("NewApi")
	private void snapToEdge() {
		LayoutParams params = (LayoutParams) rootLayout.getLayoutParams();
		if (params == null) {
			return;
		}

		final Display display = windowManager.getDefaultDisplay();
		final int width = display.getWidth();
		final int height = display.getHeight();
		// The dock side depends on which half of the display holds the bubble's left edge. It is
		// saved because every layout and animation branches on isInLeft.
		if (params.x <= width / 2) {
			params.x = 0;
			DanmakuSettings.setInLeft(activity, 1);
		}
		else if (params.x >= width / 2) {
			params.x = width - (bubbleSize);
			DanmakuSettings.setInLeft(activity, 0);
		}

		int spacing = (containerHeight - bubbleSize) / 2;
		if (params.y <= spacing) {
			params.y = spacing;
		}
		else if (params.y >= (height - (bubbleSize + spacing))) {
			params.y = height - (spacing + bubbleSize);
		}

		// Saved before the layout update so that the column, the panel and alignToEdge read the
		// new position.
		DanmakuSettings.savePosition(activity, params.x, params.y);
		windowManager.updateViewLayout(rootLayout, params);
	}

	/**
	 * Adds the three windows once, all bubble-wide, with the column and panel invisible. A saved x
	 * or y below zero, including the half-tucked left x written by alignToEdge, resets the bubble
	 * to the left edge, vertically centred. The bubble window is added last so that it sits above
	 * the other two.
	 */
	@SuppressWarnings("deprecation")
	private void addViewsToWindow() {
			if (attached) {
				return;
			}
			int x, y;
			x = DanmakuSettings.getPositionX(activity);
			y = DanmakuSettings.getPositionY(activity);
			if (x < 0 || y < 0) {
				final Display display = windowManager.getDefaultDisplay();
				final int height = display.getHeight();
				x = 0;
				y = (height - bubbleSize) / 2;
			}
			DanmakuSettings.savePosition(activity, x, y);

			try {
				if (windowManager != null) {
					if (toolPanel != null) {
						LayoutParams toolParams = createLayoutParams(bubbleSize,
								containerHeight);
						toolParams.x = x;
						toolParams.y = y;
						toolPanel.setVisibility(View.INVISIBLE);
						windowManager.addView(toolPanel, toolParams);
					}

					if (iconColumn != null) {
						LayoutParams columnParams = createLayoutParams(bubbleSize,
								containerHeight);
						columnParams.x = x;
						columnParams.y = y;
						iconColumn.setVisibility(View.INVISIBLE);
						windowManager.addView(iconColumn, columnParams);
					}

					if (rootLayout != null) {
						LayoutParams contentParams = createLayoutParams(bubbleSize,
								bubbleSize);
						contentParams.x = x;
						contentParams.y = y;
						windowManager.addView(rootLayout, contentParams);
					}
				}
				// Stays false if any add throws, so a later attach tries again.
				attached = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

	}

	/**
	 * Opens IXCRMActivity from the current activity; does nothing after detach.
	 */
	private void openCrmActivity() {
		if (activity != null) {
			Intent intent = new Intent(activity, IXCRMActivity.class);
			activity.startActivity(intent);
		}
	}

	/**
	 * Binds the widget to an activity; it returns at once when RewardReporter.checkConfig returns
	 * true. The activity is replaced on every call, but sizes, views and windows are only built
	 * when not yet attached.
	 */
	@SuppressWarnings("deprecation")
	public void attach(Activity newActivity) {
		if (RewardReporter.getInstance().checkConfig(newActivity)) {
			return; //绑定失败
		}
		if (newActivity != null) {
			activity = newActivity;
			if (!isAttached()) {
				windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
				bubbleSize = AppUtils.dpToPx(activity, 80);
				iconSize = AppUtils.dpToPx(activity, 40);
				horizontalInset = AppUtils.dpToPx(activity, 60);
				panelInset = AppUtils.dpToPx(activity, 90);
				verticalGap = AppUtils.dpToPx(activity, 10);
				// In dp: 80 + 2 * (40 - 10) = 140, room for an icon above and below the bubble
				// with each overlapping it by 10.
				containerHeight = bubbleSize
						+ 2
						* (iconSize - AppUtils.dpToPx(activity, 10));
				// In dp: four tools (160), the text tool's half-icon margin (20) and 10 more,
				// giving 190; panelWidth adds panelInset and half an icon for 300.
				rowWidth = 4 * iconSize + iconSize / 2 + AppUtils.dpToPx(activity, 10);
				panelWidth = rowWidth + panelInset + iconSize / 2;

				initViews();
				initHandler();
				addViewsToWindow();
				// A watcher cleared by detach is replaced here by a new thread.
				if (idleWatcher == null) {
					idleWatcher = new IdleWatcher();
					idleWatcher.start();
				}
			}
		}

	}

	public boolean isAttached() {
		return attached;
	}

	/**
	 * Stops pending idle messages and the watcher, which exits at its next loop check within about
	 * 100 ms, then removes each window in its own try so that one failure does not keep the others
	 * on screen.
	 */
	public void detach() {
		if (uiHandler != null) {
			uiHandler.removeMessages(MSG_ALIGN_TO_EDGE);
		}
		if (idleWatcher != null) {
			idleWatcher.stopRequested = true;
			idleWatcher = null;
		}

		if (windowManager != null) {
			if (toolPanel != null) {
				try {
					windowManager.removeViewImmediate(toolPanel);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (iconColumn != null) {
				try {
					windowManager.removeViewImmediate(iconColumn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (rootLayout != null)
				try {
					windowManager.removeViewImmediate(rootLayout);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		attached = false;
		// The next attach adds the column and the panel hidden again.
		iconsVisible = panelVisible = false;
		// The window manager and the views hold the activity, so they are let go with it. The next
		// attach builds them again for its own activity.
		activity = null;
		windowManager = null;
		rootLayout = toolPanel = null;
		iconColumn = toolRow = null;
		dragHandle = mainIcon = shareIcon = menuToggle = null;
		textTool = scrawlTool = propTool = switchTool = null;
	}

	/**
	 * Every click counts as activity for the idle timer. Actions that open another window first
	 * call alignToEdge, which collapses both menus and tucks the bubble away.
	 */
	@Override
	public void onClick(View v) {
		lastActiveTime = System.currentTimeMillis();

		// The toggle opens or closes the tool row, ignoring taps while its animation runs.
		if (v == menuToggle) {
			if (panelVisible) {
				if (!toolsAnimating) {
					animateToolsOut();
				}
			}
			else {
				if (!toolsAnimating) {
					showToolPanel();
					animateToolsIn();
				}
			}
		}
		else if (v == textTool) {
			alignToEdge();
			IXCRMProxy.getInstance().showTextWindow(activity);
		}
		else if (v == scrawlTool) {
			alignToEdge();
			IXCRMProxy.getInstance().showScrawlWindow(activity);
		}
		else if (v == propTool) {
			alignToEdge();
			IXCRMProxy.getInstance().showPropWindow(activity);
		}
		else if (v == switchTool) {
			// Flips the saved open state and swaps the switch image to match.
			if (DanmakuSettings.isDanmuOpen(activity)) {
				DanmakuSettings.setDanmuOpen(activity, 0);
				switchTool.setImageDrawable(DrawableLoader.loadDrawable(activity, "ixbevan_res/res_crm_1.3.dat",
						1073741840));
			}
			else {
				DanmakuSettings.setDanmuOpen(activity, 1);
				switchTool.setImageDrawable(DrawableLoader.loadDrawable(activity, "ixbevan_res/res_crm_1.3.dat",
						1073741839));
			}
		}
		else if (v == shareIcon) {
			alignToEdge();
			IXWXPayProxy.getInstance().share(activity);
		}
		else if (v == mainIcon) {
			alignToEdge();
			openCrmActivity();
		}
	}

	/**
	 * Returns false so the handle's click handling still runs after this listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastActiveTime = System.currentTimeMillis();
			lastRawX = downX = (int) event.getRawX();
			lastRawY = downY = (int) event.getRawY();
			// The pulse frames replace the resting background only while the finger is down.
			dragHandle.setBackgroundDrawable(pulseAnimation);
			pulseAnimation.start();
			break;
		case MotionEvent.ACTION_UP:
			lastActiveTime = System.currentTimeMillis();
			dragHandle.setBackgroundDrawable(DrawableLoader.loadDrawable(activity, "ixbevan_res/res_crm_1.3.dat",
					1073741829));
			pulseAnimation.stop();
			// A drag ends with a snap; otherwise the touch is treated as a tap on the bubble.
			if (dragging) {
				snapToEdge();
			}
			else {
				if (rootLayout != null) {
					final Display display = windowManager.getDefaultDisplay();
					final int width = display.getWidth();
				
					LayoutParams params = createLayoutParams(bubbleSize,bubbleSize);
					params.y = DanmakuSettings.getPositionY(activity);
					
					// If the bubble is half tucked, the tap first brings it fully on screen, for
					// example from x = -80 to 0 on the left or from 1000 to 920 on the right with
					// bubbleSize 160 on a 1080 px display.
					if (params != null) {
						// 贴边半隐藏时点击先完整露出
						if (DanmakuSettings.isInLeft(activity)) {
							if (DanmakuSettings.getPositionX(activity) == -bubbleSize / 2) {
								if (windowManager != null) {
									params.x = 0;
									windowManager.updateViewLayout(rootLayout,
											params);
									DanmakuSettings.savePosition(activity,
											params.x, params.y);

								}
							}
						}
						else {
							if (DanmakuSettings.getPositionX(activity) == width
									- bubbleSize / 2) {
								 if
								 (windowManager != null) {
								 params.x = width - bubbleSize;
								 windowManager.updateViewLayout
								 (rootLayout, params);
								 DanmakuSettings.savePosition(
								 activity,params.x,params .y);
								
								 }
							}
						}
					}
				}

				// Then the tap toggles the icon column; closing it also hides the tool panel at
				// once, without its animation.
				if (iconsVisible) {
					if (!iconsAnimating) {
						animateIconsOut();
						if (panelVisible) {
							hideToolPanel();
						}
					}
				}
				else {
					if (!iconsAnimating) {
						showIconColumn();
						animateIconsIn();
					}
				}
			}
			dragging = false;
			break;
		// Moves start only after the finger has gone 20 px on either axis from the down point.
		// Deltas use the last point, so a down at (100, 100) then a move to (125, 110) moves the
		// bubble by (25, 10) in one step; after that each move follows the finger directly.
		case MotionEvent.ACTION_MOVE:
			lastActiveTime = System.currentTimeMillis();
			if ((Math.abs(downX - event.getRawX()) >= 20.0F)
					|| (Math.abs(downY - event.getRawY()) >= 20.0F)) {
				int rawX = (int) event.getRawX();
				int rawY = (int) event.getRawY();
				moveBy(rawX - lastRawX, rawY - lastRawY);
				lastRawX = rawX;
				lastRawY = rawY;
				dragging = true;
				// Both menus are hidden without animation while dragging, since their windows are
				// placed from the old saved position.
				if (iconsVisible) {
					hideIconColumn();
				}
				if (panelVisible) {
					hideToolPanel();
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Polls every 100 ms on its own thread. After more than 3000 ms without touches or clicks it
	 * posts the align message and resets the timer, so during a long idle it fires about every 3
	 * s.
	 */
	private class IdleWatcher extends Thread {

		/**
		 * Volatile so that the flag set by detach on the UI thread is seen by this thread's loop.
		 */
		volatile boolean stopRequested = false;

		@Override
		public void run() {
			while (!stopRequested) {

				if (System.currentTimeMillis() - lastActiveTime > 3000) {
					Message msg = uiHandler.obtainMessage(MSG_ALIGN_TO_EDGE);
					uiHandler.sendMessage(msg);
					lastActiveTime = System.currentTimeMillis();
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
	}

}
