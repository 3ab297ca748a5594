/*
 * Builds a full-screen overlay where the user picks one of twelve sticker images, previews it as a
 * falling-snow effect or a frame animation, and submits the choice to a server. createViews
 * creates every view and registers this object as their click listener. buildLayout then arranges
 * them: a top edit bar hidden until preview, and a bottom bar holding close, preview and send
 * controls above a horizontally scrolling sticker row. selectedIndex is the shared state: sticker
 * clicks set it and move the highlight, preview reads it to pick the animation, and submitDanmaku
 * sends it. DanmakuSubmitTask reports back through onSuccess, which closes the panel, or onError,
 * which re-enables the controls.
 */
package com.ixbevan.crm.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbevan.crm.AppUtils;
import com.ixbevan.crm.BorderDrawableUtil;
import com.ixbevan.crm.DanmakuSubmitTask;
import com.ixbevan.crm.DrawableLoader;
import com.ixbevan.crm.NetworkUtil;
import com.ixbevan.crm.RewardReporter;
import com.ixbevan.crm.SendError;
import com.ixbevan.crm.ShapeDrawableUtil;
import com.ixbevan.crm.ui.component.IXFrameAnimView;
import com.ixbevan.crm.ui.component.IXPropSnowView;
import com.ixbevan.push.APushAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * One shared object serves every display. createViews replaces all of its view fields, so they
 * always refer to the views of the latest build.
 */
public class DanmakuSubmitPanel extends BaseOverlay implements
		View.OnClickListener, DanmakuSubmitTask.SubmitCallback {
	/**
	 * These are ARGB strings with an alpha prefix. The fill and pressed colors are always passed
	 * together to ShapeDrawableUtil.create for the button backgrounds.
	 */
	private static final int	BUTTON_FILL_COLOR	= Color.parseColor("#aaffffff");
	private static final int	BUTTON_PRESSED_COLOR	= Color.parseColor("#55eaeaea");
	private static final int	PANEL_BG_COLOR	 = Color	.parseColor("#44000000");
	private static final int	DIVIDER_COLOR	  = Color.parseColor("#88000000");

	/**
	 * Created lazily by getInstance and reused afterwards.
	 */
	private static DanmakuSubmitPanel instance;
	private LinearLayout	buttonBar;		// 按钮操作区域
	private LinearLayout	stickerRow;		// 表情布局
	private FrameLayout	 editBar;		  // 编辑按钮区域
	private TextView sendButton; // 发送
	private TextView editButton; // 编辑
	private ImageView sendIconButton; // 发送
	private ImageView closeButton; // 关闭
	private TextView previewButton; // 预览
	private IXPropSnowView snowView;
	private IXFrameAnimView frameAnimView;
	/**
	 * Holds the 1-based index of the highlighted sticker, from 1 to 12. It starts at 1 to match
	 * sticker1's initial red border in buildLayout and the default snow image set in createViews.
	 */
	private int	 selectedIndex = 1;
	
	private ImageView sticker1;
	private ImageView sticker2;
	private ImageView sticker3;
	private ImageView sticker4;
	private ImageView sticker5;
	private ImageView sticker6;
	private ImageView sticker7;
	private ImageView sticker8;
	private ImageView sticker9;
	private ImageView sticker10;
	private ImageView sticker11;
	private ImageView sticker12;
	private LoadingOverlay loadingHelper;

	/**
	 * Private so that getInstance is the only way to obtain the panel.
	 */
	private DanmakuSubmitPanel() {

	}

	/**
	 * Builds the panel on the first call and returns that same object on every later call.
	 */
	public static DanmakuSubmitPanel getInstance() {
		if (instance == null) {
			instance = new DanmakuSubmitPanel();
		}
		return instance;
	}

	/**
	 * Removes the highlight border from the sticker at the given 1-based index. A value outside
	 * 1..12 matches no case, so nothing changes.
	 */
	private void clearSelection(int selectedIndex) {
		switch (selectedIndex) {
		case 1:
			sticker1.setBackground(null);
			break;

		case 2:
			sticker2.setBackground(null);
			break;

		case 3:
			sticker3.setBackground(null);
			break;

		case 4:
			sticker4.setBackground(null);
			break;

		case 5:
			sticker5.setBackground(null);
			break;

		case 6:
			sticker6.setBackground(null);
			break;

		case 7:
			sticker7.setBackground(null);
			break;

		case 8:
			sticker8.setBackground(null);
			break;

		case 9:
			sticker9.setBackground(null);
			break;

		case 10:
			sticker10.setBackground(null);
			break;

		case 11:
			sticker11.setBackground(null);
			break;

		case 12:
			sticker12.setBackground(null);
			break;
		}

	}

	/**
	 * Sizes a sticker at 40x40 dp with 10 dp left, right and bottom margins, then loads its image
	 * from the resource pack by ID. Each sticker therefore takes 40 + 10 + 10 = 60 dp of width,
	 * and twelve need 720 dp. The HorizontalScrollView in buildLayout lets the row grow wider than
	 * the screen.
	 */
	private void bindStickerIcon(ImageView imgView, int drawableResID) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((AppUtils.dpToPx(currentActivity,40)), (AppUtils.dpToPx(currentActivity,40)));
		int margin = AppUtils.dpToPx(currentActivity, 10);
		params.setMargins(margin, 0, margin, margin);
		imgView.setLayoutParams(params);
		imgView.setImageDrawable(DrawableLoader.loadDrawable(currentActivity,
				"ixbevan_res/res_crm_1.3.dat", drawableResID));
	}

	/**
	 * The order of steps matters here. clearSelection must run with the old selectedIndex before
	 * that index is overwritten, or the old border stays visible. For example, if selectedIndex is
	 * 1 and sticker4 is tapped, sticker1 loses its border, sticker4 gets a 3-wide red one,
	 * selectedIndex becomes 4, and the snow view switches to sticker4's image.
	 */
	private void selectSticker(ImageView stickerButton, int buttonIndex,
			int drawableResID) {
		clearSelection(selectedIndex);
		stickerButton.setBackground(BorderDrawableUtil.createRoundRect(0, 3,
				Color.RED));
		selectedIndex = buttonIndex;
		snowView.setSnowPicId(drawableResID);
	}

	/**
	 * Gives a text button its params, centered black text and the rounded two-color background.
	 * previewButton receives the same settings inline in buildLayout.
	 */
	private void styleTextButton(TextView button,
			FrameLayout.LayoutParams params) {
		button.setLayoutParams(params);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(Color.BLACK);
		button.setBackground(ShapeDrawableUtil.create(
				BUTTON_FILL_COLOR, BUTTON_PRESSED_COLOR,
				AppUtils.dpToPx(currentActivity, 8)));
	}

	/**
	 * Covers the close, send icon, send text and preview buttons plus all twelve stickers.
	 * editButton is not in this list.
	 */
	private void setControlsEnabled(boolean enabled) {
		closeButton.setEnabled(enabled);
		sendIconButton.setEnabled(enabled);
		sendButton.setEnabled(enabled);
		previewButton.setEnabled(enabled);

		sticker1.setEnabled(enabled);
		sticker2.setEnabled(enabled);
		sticker3.setEnabled(enabled);
		sticker4.setEnabled(enabled);
		sticker5.setEnabled(enabled);
		sticker6.setEnabled(enabled);
		sticker7.setEnabled(enabled);
		sticker8.setEnabled(enabled);
		sticker9.setEnabled(enabled);
		sticker10.setEnabled(enabled);
		sticker11.setEnabled(enabled);
		sticker12.setEnabled(enabled);
	}

	/**
	 * Expects createViews to have created every field view already; this method only sizes, styles
	 * and attaches them. Children added later to a FrameLayout draw on top. The final adds
	 * therefore stack the views as frame animation, snow, edit bar, then button bar.
	 */
	private void buildLayout() {
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(rootParams);

		int buttonWidth = AppUtils.dpToPx(currentActivity, 80);
		int buttonHeight = AppUtils.dpToPx(currentActivity, 35);
		int margin = AppUtils.dpToPx(currentActivity, 10);

		FrameLayout.LayoutParams	 snowParams	  = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		snowView.setLayoutParams(snowParams);
		
		FrameLayout.LayoutParams frameAnimParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		frameAnimView.setLayoutParams(frameAnimParams);

		FrameLayout.LayoutParams editBarParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		editBarParams.setMargins(0,
				(AppUtils.dpToPx(currentActivity, 15)), 0, 0);
		editBarParams.gravity = Gravity.TOP;
		editBar.setLayoutParams(editBarParams);
		// The edit bar stays hidden until the preview button shows it.
		editBar.setVisibility(View.INVISIBLE);

		FrameLayout.LayoutParams sendButtonParams = new FrameLayout.LayoutParams(
				buttonWidth, buttonHeight);
		sendButtonParams.gravity = Gravity.RIGHT;
		sendButtonParams.rightMargin = margin;
		sendButton.setText("发送");
		styleTextButton(sendButton, sendButtonParams);
		editBar.addView(sendButton);

		FrameLayout.LayoutParams editButtonParams = new FrameLayout.LayoutParams(
				buttonWidth, buttonHeight);
		editButtonParams.gravity = Gravity.LEFT;
		editButtonParams.leftMargin = margin;
		editButton.setText("编辑");
		styleTextButton(editButton, editButtonParams);
		editBar.addView(editButton);

		FrameLayout.LayoutParams buttonBarParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		buttonBarParams.gravity = Gravity.BOTTOM;
		buttonBar.setLayoutParams(buttonBarParams);
		buttonBar.setOrientation(LinearLayout.VERTICAL);
		// The bottom bar stacks three children vertically: a divider line, the row of three
		// controls, and the sticker scroller.
		buttonBar.setBackgroundColor(PANEL_BG_COLOR);

		LinearLayout.LayoutParams	lineParams  = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(AppUtils.dpToPx(currentActivity, 2)));
		// A 2 dp-high empty TextView with a background color serves as the divider line.
		TextView	lineView  = new TextView(currentActivity);
		lineView.setLayoutParams(lineParams);
		lineView.setBackgroundColor(DIVIDER_COLOR);
		buttonBar.addView(lineView);

		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(AppUtils.dpToPx(currentActivity, 35)));
		LinearLayout	row	= new LinearLayout(currentActivity);
		
		rowParams.setMargins(0, (AppUtils.dpToPx(currentActivity, 10)), 0, (AppUtils.dpToPx(currentActivity, 10)));
		row.setLayoutParams(rowParams);

		// Each of the three cells has width 0 and weight 1, so the row splits into equal thirds.
		// The 80x35 dp button inside each cell is centered horizontally.
		LinearLayout.LayoutParams closeCellParams = new LinearLayout.LayoutParams(
				0, buttonHeight, 1.0f);
		FrameLayout closeCell = new FrameLayout(currentActivity);
		closeCell.setLayoutParams(closeCellParams);

		FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
				buttonWidth, buttonHeight);
		closeParams.gravity = Gravity.CENTER_HORIZONTAL;
		closeButton.setLayoutParams(closeParams);
		// Loaded from the same resource pack by numeric ID, the same way the sticker icons are
		// loaded.
		closeButton.setImageDrawable(DrawableLoader.loadDrawable(currentActivity, "ixbevan_res/res_crm_1.3.dat", 1073741826));
		closeButton.setBackground(ShapeDrawableUtil.create(
				BUTTON_FILL_COLOR, BUTTON_PRESSED_COLOR,
				AppUtils.dpToPx(currentActivity, 8)));
		closeCell.addView(closeButton);
		row.addView(closeCell);

		LinearLayout.LayoutParams previewCellParams = new LinearLayout.LayoutParams(
				0, buttonHeight, 1.0f);
		FrameLayout previewCell = new FrameLayout(currentActivity);
		previewCell.setLayoutParams(previewCellParams);

		FrameLayout.LayoutParams previewButtonParams = new FrameLayout.LayoutParams(
				buttonWidth, buttonHeight);
		previewButtonParams.gravity = Gravity.CENTER_HORIZONTAL;
		previewButton.setLayoutParams(previewButtonParams);
		previewButton.setTextColor(Color.BLACK);
		previewButton.setGravity(Gravity.CENTER);
		previewButton.setText("预览");
		previewButton.setBackground(ShapeDrawableUtil.create(
				BUTTON_FILL_COLOR, BUTTON_PRESSED_COLOR,
				AppUtils.dpToPx(currentActivity, 8)));
		previewCell.addView(previewButton);
		row.addView(previewCell);

		LinearLayout.LayoutParams sendIconCellParams = new LinearLayout.LayoutParams(
				0, buttonHeight, 1.0f);
		FrameLayout sendIconCell = new FrameLayout(currentActivity);
		sendIconCell.setLayoutParams(sendIconCellParams);

		FrameLayout.LayoutParams sendIconParams = new FrameLayout.LayoutParams(
				buttonWidth, buttonHeight);
		sendIconParams.gravity = Gravity.CENTER_HORIZONTAL;
		sendIconButton.setLayoutParams(sendIconParams);
		sendIconButton.setImageDrawable(DrawableLoader.loadDrawable(currentActivity, "ixbevan_res/res_crm_1.3.dat", 1073741827));
		sendIconButton.setBackground(ShapeDrawableUtil.create(
				BUTTON_FILL_COLOR, BUTTON_PRESSED_COLOR,
				AppUtils.dpToPx(currentActivity, 8)));
		sendIconCell.addView(sendIconButton);
		row.addView(sendIconCell);

		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		scrollParams.gravity = Gravity.CENTER_HORIZONTAL;
		HorizontalScrollView stickerScroll = new HorizontalScrollView(
				currentActivity);
		stickerScroll.setLayoutParams(scrollParams);
		stickerScroll.setHorizontalScrollBarEnabled(false);

		LinearLayout.LayoutParams stickerRowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		stickerRow = new LinearLayout(currentActivity);
		stickerRow.setLayoutParams(stickerRowParams);
		stickerRow.setOrientation(LinearLayout.HORIZONTAL);

		// Pre-highlights sticker1 to match the initial selectedIndex of 1. It uses the same red
		// border that selectSticker applies.
		sticker1.setBackground(BorderDrawableUtil.createRoundRect(0,
				3, // 线的宽度
				Color.RED//线的颜色
				));

		stickerRow.addView(sticker1);
		bindStickerIcon(sticker1, 1073741848);
		bindStickerIcon(sticker2, 1073741856);
		stickerRow.addView(sticker2);
		bindStickerIcon(sticker3, 1073741857);
		stickerRow.addView(sticker3);
		bindStickerIcon(sticker4, 1073741858);
		stickerRow.addView(sticker4);
		bindStickerIcon(sticker5, 1073741859);
		stickerRow.addView(sticker5);
		bindStickerIcon(sticker6, 1073741860);
		stickerRow.addView(sticker6);
		bindStickerIcon(sticker7, 1073741861);
		stickerRow.addView(sticker7);
		bindStickerIcon(sticker8, 1073741862);
		stickerRow.addView(sticker8);
		bindStickerIcon(sticker9, 1073741863);
		stickerRow.addView(sticker9);
		bindStickerIcon(sticker10, 1073741864);
		stickerRow.addView(sticker10);
		bindStickerIcon(sticker11, 1073741865);
		stickerRow.addView(sticker11);
		bindStickerIcon(sticker12, 1073741866);
		stickerRow.addView(sticker12);

		stickerScroll.addView(stickerRow);

		buttonBar.addView(row);
		buttonBar.addView(stickerScroll);

		// The order of these adds sets the drawing order, so the button bar ends up above both
		// animation layers.
		rootView.addView(frameAnimView);
		rootView.addView(snowView);
		rootView.addView(editBar);
		rootView.addView(buttonBar);
	}

	/**
	 * Does nothing if there is no activity, and shows a toast when the device is offline. The
	 * request starts only when every required value is present. The task receives the URL, the
	 * four parameters, the number 3 and the selected sticker index as a decimal string.
	 */
	private void submitDanmaku() {
		if (currentActivity != null) {
			if (NetworkUtil.isNetworkConnected(currentActivity)) {
				// Continues only when checkConfig returns false. When it returns true, the method
				// ends without any message.
				if (!RewardReporter.getInstance().checkConfig(currentActivity)) {
					Map<String, String> updateParams = new HashMap<String, String>();
					String channel = RewardReporter.getInstance().getChannel();
					String userId = RewardReporter.getInstance().getPlayerId();
					String appId = AppUtils.getMetaData(currentActivity, "IXBEVAN_APPID");
					String registerId = APushAgent.getRegisterId(currentActivity);
							
					// The values are checked in a fixed order: channel, userId, appId, registerId.
					// Only the first null one is reported before returning. An empty string passes
					// these checks.
					if (channel == null) {
						Toast.makeText(currentActivity,
								"channel为空,请初始化数据！", Toast.LENGTH_SHORT).show();
						return;
					}
					if (userId == null) {
						Toast.makeText(currentActivity,
								"userId为空,请初始化数据！", Toast.LENGTH_SHORT).show();
						return;
					}
					if (appId == null) {
						Toast.makeText(currentActivity,
								"appId为空,请初始化数据！", Toast.LENGTH_SHORT).show();
						return;
					}
					if (registerId == null) {
						Toast.makeText(currentActivity,
								"registerId为空,请初始化数据！", Toast.LENGTH_SHORT).show();
						return;
					}

					// The player ID from getPlayerId is sent under the key "player", and the app
					// ID under "aid".
					updateParams.put("channel", channel);
					updateParams.put("player", userId);
					updateParams.put("aid", appId);
					updateParams.put("registerId", registerId);
					// Controls are disabled before the task starts so a second tap cannot send
					// twice. Only onError turns them back on; on success the panel is
					// removed instead.
					setControlsEnabled(false);
					// The URL is the IXBEVAN_SERVER meta-data value with "/danmaku/submit"
					// appended. The index is concatenated with an empty string, so for example 4
					// is sent as "4".
					new DanmakuSubmitTask(this).execute(
							AppUtils.getMetaData(currentActivity, "IXBEVAN_SERVER") + "/danmaku/submit", updateParams, 3,
							selectedIndex + "");
					
					// The loading overlay is shown after the task starts. Both onSuccess and
					// onError dismiss it.
					loadingHelper.show(currentActivity);
				}
			} else {
				Toast.makeText(currentActivity, "当前无网络连接，请检查你的网络！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Dismisses the loader and shows the error's message while an activity is still present. It
	 * then re-enables the controls so the user can pick again or retry.
	 */
	@Override
	public void onError(SendError error) {
		loadingHelper.dismiss();
		if (currentActivity != null) {
			Toast.makeText(currentActivity, error.getErrmsg(),
					Toast.LENGTH_SHORT).show();
		}
		setControlsEnabled(true);
	}

	/**
	 * Resets selectedIndex to 1 because the shared instance keeps the value from its previous
	 * display. The fresh stickers start with sticker1 highlighted, so the reset keeps index and
	 * highlight in step. All views and the loading overlay are recreated here before buildLayout
	 * runs.
	 */
	@Override
	public void createViews() {
		selectedIndex = 1;
		loadingHelper = new LoadingOverlay();
		rootView = new FrameLayout(currentActivity);
		snowView = new IXPropSnowView(currentActivity);
		// Uses the same image ID as sticker1, so the default snow matches the default selection.
		snowView.setSnowPicId(1073741848);
		frameAnimView = new IXFrameAnimView(currentActivity);
		editBar = new FrameLayout(currentActivity);
		buttonBar = new LinearLayout(currentActivity);
		sendButton = new TextView(currentActivity);
		editButton = new TextView(currentActivity);
		sendIconButton = new ImageView(currentActivity);
		closeButton = new ImageView(currentActivity);
		previewButton = new TextView(currentActivity);

		sticker1 = new ImageView(currentActivity);
		sticker2 = new ImageView(currentActivity);
		sticker3 = new ImageView(currentActivity);
		sticker4 = new ImageView(currentActivity);
		sticker5 = new ImageView(currentActivity);
		sticker6 = new ImageView(currentActivity);
		sticker7 = new ImageView(currentActivity);
		sticker8 = new ImageView(currentActivity);
		sticker9 = new ImageView(currentActivity);
		sticker10 = new ImageView(currentActivity);
		sticker11 = new ImageView(currentActivity);
		sticker12 = new ImageView(currentActivity);

		sendButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		sendIconButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		previewButton.setOnClickListener(this);

		sticker1.setOnClickListener(this);
		sticker2.setOnClickListener(this);
		sticker3.setOnClickListener(this);
		sticker4.setOnClickListener(this);
		sticker5.setOnClickListener(this);
		sticker6.setOnClickListener(this);
		sticker7.setOnClickListener(this);
		sticker8.setOnClickListener(this);
		sticker9.setOnClickListener(this);
		sticker10.setOnClickListener(this);
		sticker11.setOnClickListener(this);
		sticker12.setOnClickListener(this);

		buildLayout();
	}

	/**
	 * Dismisses the loader, shows a success toast and removes the panel. The controls are left
	 * disabled.
	 */
	@Override
	public void onSuccess() {
		loadingHelper.dismiss();
		if (currentActivity != null) {
			Toast.makeText(currentActivity, "发送成功！", Toast.LENGTH_SHORT).show();
		}
		this.removeFromWindow();
	}

	/**
	 * Dispatches on view identity. sendButton and sendIconButton both lead to the same
	 * submitDanmaku call.
	 */
	@Override
	public void onClick(View view) {
		if (view == sendButton) {
			this.submitDanmaku();
		} else if (view == editButton) {
			// Leaves preview: the bottom bar comes back and the snow or frame animation stops.
			editBar.setVisibility(View.INVISIBLE);
			buttonBar.setVisibility(View.VISIBLE);
			snowView.setVisibility(View.INVISIBLE);
			snowView.stop();
			frameAnimView.setVisibility(View.INVISIBLE);
			frameAnimView.stop();
		} else if (view == sendIconButton) {
			this.submitDanmaku();
		} else if (view == closeButton) {
			removeFromWindow();
		} else if (view == previewButton) {
			// Hides the bottom bar and shows the edit bar. The branch below then decides the final
			// visibility of the snow view. With selectedIndex 1, the snow view is hidden again and
			// the frame animation starts. With any other index, for example 5, the snow view stays
			// visible and starts falling with that sticker's image.
			snowView.setVisibility(View.VISIBLE);
			editBar.setVisibility(View.VISIBLE);
			buttonBar.setVisibility(View.INVISIBLE);
			if (selectedIndex == 1) {
				snowView.setVisibility(View.INVISIBLE);
				frameAnimView.start();
			} else {
				snowView.setVisibility(View.VISIBLE);
				snowView.start();
			}
		} else if (view == sticker1) {
			// Each sticker passes its own index and the image ID that buildLayout bound to it.
			// These IDs must match buildLayout's bindStickerIcon calls, or the preview would show
			// an image different from the icon.
			selectSticker(sticker1, 1, 1073741848);
		} else if (view == sticker2) {
			selectSticker(sticker2, 2, 1073741856);
		} else if (view == sticker3) {
			selectSticker(sticker3, 3, 1073741857);
		} else if (view == sticker4) {
			selectSticker(sticker4, 4, 1073741858);
		} else if (view == sticker5) {
			selectSticker(sticker5, 5, 1073741859);
		} else if (view == sticker6) {
			selectSticker(sticker6, 6, 1073741860);
		} else if (view == sticker7) {
			selectSticker(sticker7, 7, 1073741861);
		} else if (view == sticker8) {
			selectSticker(sticker8, 8, 1073741862);
		} else if (view == sticker9) {
			selectSticker(sticker9, 9, 1073741863);
		} else if (view == sticker10) {
			selectSticker(sticker10, 10, 1073741864);
		} else if (view == sticker11) {
			selectSticker(sticker11, 11, 1073741865);
		} else if (view == sticker12) {
			selectSticker(sticker12, 12, 1073741866);
		}
	}
}
