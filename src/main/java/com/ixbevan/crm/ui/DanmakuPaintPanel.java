/*
 * Shows a full-screen doodle panel over an activity. The user picks one of six colours, draws on a
 * ScrawlView and uploads the drawing as a PNG along with identifying fields. getInstance hands out
 * one shared panel. The inherited attach calls createViews, which makes fresh views, routes every
 * control to onClick and nests them through buildUi. onClick drives the flow: colour buttons go
 * through selectTool, the preview button switches between edit and preview modes, and send reaches
 * submit. submit locks the controls and starts a DanmakuSubmitTask, which answers through
 * onSuccess (the panel detaches) or onError (the panel is unlocked).
 */
package com.ixbevan.crm.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.ixbevan.crm.ui.component.ScrawlView;
import com.ixbevan.push.APushAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DanmakuPaintPanel extends BaseOverlay implements View.OnClickListener, DanmakuSubmitTask.SubmitCallback {
    /**
     * The single shared panel, created by getInstance on its first call. It outlives detaching, so
     * each later attach rebuilds the views on this same object.
     */
    private static DanmakuPaintPanel instance = null;

    /**
     * Colour strings parse as ARGB with alpha first; for example #44000000 is black at alpha 0x44
     * out of 0xFF. The first two go to ShapeDrawableUtil.create for the rounded buttons, and the
     * other two tint the bars and separators.
     */
    private static final int BUTTON_FILL_COLOR = Color.parseColor("#aaffffff");
    private static final int BUTTON_PRESSED_COLOR = Color.parseColor("#55eaeaea");
    private static final int MASK_COLOR = Color.parseColor("#44000000");
    private static final int LINE_COLOR = Color.parseColor("#88000000");

    /**
     * Index 0 to 5 of the current colour, in the order red, yellow, green, blue, black, white. The
     * same number is the colour index given to the canvas and the key applyToolIcon switches on.
     */
    private int selectedTool;
    /**
     * Mirrors whether toolPanel is shown, so the toggle button knows which way to flip. Every path
     * that changes the panel's visibility also updates this flag.
     */
    private boolean toolPanelVisible;

    private ScrawlView canvas;
    private TextView editButton;
    private TextView previewButton;

    private ImageView closeButton;
    private ImageView clearButton;
    private ImageView sendButton;
    private ImageView toolToggleButton;

    private LinearLayout toolPanel;
    private TextView redButton, yellowButton, greenButton, blueButton, blackButton, whiteButton;
    private LinearLayout actionRow;
    private LinearLayout bottomBar;

    /**
     * Replaced by each createViews call. submit shows it after starting an upload, and both task
     * callbacks dismiss it.
     */
    private LoadingOverlay loadingOverlay;
    private DanmakuPaintPanel(){
        selectedTool = 0;
        toolPanelVisible = false;
    }

    public static DanmakuPaintPanel getInstance() {
        if (instance == null) {
            instance = new DanmakuPaintPanel();
        }
        return instance;
    }

    /**
     * Restores the icon of the tool being deselected. For yellow through white the ids match the
     * ones buildUi gives those buttons. For red the id differs from buildUi's, because red
     * starts out selected and is styled with the id selectTool uses for it. Unknown tool values
     * fall back to red.
     */
    private void applyToolIcon(int tool) {
        switch (tool) {
            case 0:
                redButton.setBackground(DrawableLoader.loadDrawable(currentActivity, "ixbevan_res/res_crm_1.3.dat", 1073741874));
                break;
            case 1:
                yellowButton.setBackground(DrawableLoader.loadDrawable(currentActivity, "ixbevan_res/res_crm_1.3.dat", 1073741878));
                break;
            case 2:
                greenButton.setBackground(DrawableLoader.loadDrawable(currentActivity, "ixbevan_res/res_crm_1.3.dat", 1073741872));
                break;
            case 3:
                blueButton.setBackground(DrawableLoader.loadDrawable(currentActivity, "ixbevan_res/res_crm_1.3.dat", 1073741869));
                break;
            case 4:
                blackButton.setBackground(DrawableLoader.loadDrawable(currentActivity, "ixbevan_res/res_crm_1.3.dat", 1073741867));
                break;
            case 5:
                whiteButton.setBackground(DrawableLoader.loadDrawable(currentActivity, "ixbevan_res/res_crm_1.3.dat", 1073741876));
                break;
            default:
                redButton.setBackground(DrawableLoader.loadDrawable(currentActivity, "ixbevan_res/res_crm_1.3.dat", 1073741874));
                break;
        }
    }

    /**
     * Gives a colour button a 28dp square size, a 16dp left gap (the first button in the row gets
     * it too) and an icon id from the resource file.
     */
    private void styleToolButton(TextView button, int iconRes) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(currentActivity, 28.0F), AppUtils.dpToPx(currentActivity, 28.0F));
        params.setMargins(AppUtils.dpToPx(currentActivity, 16.0F), 0, 0, 0);
        button.setLayoutParams(params);
        button.setBackground(DrawableLoader.loadDrawable(currentActivity, "ixbevan_res/res_crm_1.3.dat", iconRes));
    }

    /**
     * Order matters here: applyToolIcon must read the old selectedTool before it is overwritten.
     * Example: with red selected (0), tapping blue restores red with id 1073741874, sets
     * selectedTool and the canvas colour index to 3, and gives blue id 1073741870. Tapping the
     * already selected button restores its icon and then replaces it with the passed id again.
     */
    private void selectTool(TextView button, int tool, int iconRes) {
        applyToolIcon(selectedTool);
        selectedTool = tool;
        canvas.setColorIndex(tool);
        button.setBackground(DrawableLoader.loadDrawable(currentActivity, "ixbevan_res/res_crm_1.3.dat", iconRes));
    }

    /**
     * Locks the controls while an upload runs; onError unlocks them when it fails.
     */
    private void setEditEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
        closeButton.setEnabled(enabled);
        canvas.enabled = enabled;
        previewButton.setEnabled(enabled);
        toolToggleButton.setEnabled(enabled);
        clearButton.setEnabled(enabled);
    }

    /**
     * Lays out the views made by createViews, so it must run after every field view exists.
     * rootView stacks contentLayout above bottomBar. Inside contentLayout, the canvas fills
     * everything, toolPanel sits over the canvas's bottom edge, and editLayout, which holds the
     * edit and preview buttons, is added last so it is drawn on top.
     */
    private void buildUi() {
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(rootParams);
        // createViews always makes rootView a LinearLayout; the check only guards the cast,
        // because the field is typed as ViewGroup.
        if (rootView instanceof LinearLayout) {
            ((LinearLayout) rootView).setOrientation(LinearLayout.VERTICAL);
        }
        // One 80x35dp size shared by the edit and preview buttons and by the four action-row
        // buttons.
        int iconWidth = AppUtils.dpToPx(currentActivity, 80.0F);
        int iconHeight = AppUtils.dpToPx(currentActivity, 35.0F);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        FrameLayout editLayout = new FrameLayout(currentActivity);
        editLayout.setLayoutParams(contentParams);
        int margin = AppUtils.dpToPx(currentActivity, 10.0F);
        int topMargin = AppUtils.dpToPx(currentActivity, 10.0F);
        FrameLayout.LayoutParams editButtonParams = new FrameLayout.LayoutParams(iconWidth, iconHeight);
        editButtonParams.gravity = Gravity.LEFT;
        editButtonParams.leftMargin = margin;
        editButtonParams.topMargin = topMargin;
        editButton.setLayoutParams(editButtonParams);
        editButton.setText("\u7f16\u8f91");
        editButton.setGravity(Gravity.CENTER);
        editButton.setTextColor(Color.BLACK);
        // Edit starts hidden. onClick shows it when preview mode is entered and hides it again on
        // the return to editing.
        editButton.setVisibility(View.INVISIBLE);
        editButton.setBackground(ShapeDrawableUtil.create(BUTTON_FILL_COLOR, BUTTON_PRESSED_COLOR, AppUtils.dpToPx(currentActivity, 8.0F)));
        FrameLayout.LayoutParams previewButtonParams = new FrameLayout.LayoutParams(iconWidth, iconHeight);
        previewButtonParams.gravity = Gravity.RIGHT;
        previewButtonParams.rightMargin = margin;
        previewButtonParams.topMargin = topMargin;
        previewButton.setLayoutParams(previewButtonParams);
        previewButton.setText("\u9884\u89c8");
        previewButton.setGravity(Gravity.CENTER);
        previewButton.setTextColor(Color.BLACK);
        previewButton.setBackground(ShapeDrawableUtil.create(BUTTON_FILL_COLOR, BUTTON_PRESSED_COLOR, AppUtils.dpToPx(currentActivity, 8.0F)));
        editLayout.addView(editButton);
        editLayout.addView(previewButton);
        FrameLayout.LayoutParams canvasParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        canvas.setLayoutParams(canvasParams);
        // Height 0 with weight 1 lets contentLayout take whatever height rootView has left after
        // bottomBar.
        LinearLayout.LayoutParams toolAreaParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
        FrameLayout contentLayout = new FrameLayout(currentActivity);
        contentLayout.setLayoutParams(toolAreaParams);
        FrameLayout.LayoutParams toolPanelParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        toolPanelParams.gravity = Gravity.BOTTOM;
        toolPanel.setLayoutParams(toolPanelParams);
        toolPanel.setGravity(Gravity.CENTER);
        toolPanel.setBackgroundColor(MASK_COLOR);
        toolPanel.setOrientation(LinearLayout.VERTICAL);
        // A 2dp line drawn above the colour row inside the tool panel.
        TextView separator = new TextView(currentActivity);
        separator.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(currentActivity, 2.0F)));
        separator.setBackgroundColor(LINE_COLOR);
        LinearLayout toolButtonsRow = new LinearLayout(currentActivity);
        LinearLayout.LayoutParams toolRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        toolRowParams.setMargins(0, AppUtils.dpToPx(currentActivity, 12.0F), 0, AppUtils.dpToPx(currentActivity, 12.0F));
        toolButtonsRow.setLayoutParams(toolRowParams);
        toolButtonsRow.setGravity(Gravity.CENTER);
        toolButtonsRow.setOrientation(LinearLayout.HORIZONTAL);
        // 1073741875 is also the id that onClick's red branch passes to selectTool.
        styleToolButton(redButton, 1073741875);
        toolButtonsRow.addView(redButton);
        styleToolButton(yellowButton, 1073741878);
        toolButtonsRow.addView(yellowButton);
        styleToolButton(greenButton, 1073741872);
        toolButtonsRow.addView(greenButton);
        styleToolButton(blueButton, 1073741869);
        toolButtonsRow.addView(blueButton);
        styleToolButton(blackButton, 1073741867);
        toolButtonsRow.addView(blackButton);
        styleToolButton(whiteButton, 1073741876);
        toolButtonsRow.addView(whiteButton);
        LinearLayout.LayoutParams actionRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        actionRow.setLayoutParams(actionRowParams);
        actionRow.setOrientation(LinearLayout.HORIZONTAL);
        actionRow.setBackgroundColor(MASK_COLOR);
        int iconMargin = AppUtils.dpToPx(currentActivity, 10.0F);
        // Each of the four action cells has width 0 and weight 1, so the cells split the row
        // equally and each centres its 80x35dp button. From left to right: close, clear, tool
        // toggle, send.
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(0, iconHeight, 1.0f);
        closeParams.bottomMargin = iconMargin;
        closeParams.topMargin = iconMargin;
        FrameLayout closeLayout = new FrameLayout(currentActivity);
        closeLayout.setLayoutParams(closeParams);
        FrameLayout.LayoutParams closeIconParams = new FrameLayout.LayoutParams(iconWidth, iconHeight);
        closeIconParams.gravity = Gravity.CENTER_HORIZONTAL;
        closeButton.setLayoutParams(closeIconParams);
        closeButton.setImageDrawable(DrawableLoader.loadDrawable(currentActivity, "ixbevan_res/res_crm_1.3.dat", 1073741826));
        closeButton.setBackground(ShapeDrawableUtil.create(BUTTON_FILL_COLOR, BUTTON_PRESSED_COLOR, AppUtils.dpToPx(currentActivity, 8.0F)));
        closeLayout.addView(closeButton);
        actionRow.addView(closeLayout);
        LinearLayout.LayoutParams clearParams = new LinearLayout.LayoutParams(0, iconHeight, 1.0f);
        clearParams.bottomMargin = iconMargin;
        clearParams.topMargin = iconMargin;
        FrameLayout clearLayout = new FrameLayout(currentActivity);
        clearLayout.setLayoutParams(clearParams);
        FrameLayout.LayoutParams clearIconParams = new FrameLayout.LayoutParams(iconWidth, iconHeight);
        clearIconParams.gravity = Gravity.CENTER_HORIZONTAL;
        clearButton.setLayoutParams(clearIconParams);
        clearButton.setImageDrawable(DrawableLoader.loadDrawable(currentActivity, "ixbevan_res/res_crm_1.3.dat", 1073741824));
        clearButton.setBackground(ShapeDrawableUtil.create(BUTTON_FILL_COLOR, BUTTON_PRESSED_COLOR, AppUtils.dpToPx(currentActivity, 8.0F)));
        clearLayout.addView(clearButton);
        actionRow.addView(clearLayout);
        LinearLayout.LayoutParams toggleParams = new LinearLayout.LayoutParams(0, iconHeight, 1.0f);
        toggleParams.bottomMargin = iconMargin;
        toggleParams.topMargin = iconMargin;
        FrameLayout toggleLayout = new FrameLayout(currentActivity);
        toggleLayout.setLayoutParams(toggleParams);
        FrameLayout.LayoutParams toggleIconParams = new FrameLayout.LayoutParams(iconWidth, iconHeight);
        toggleIconParams.gravity = Gravity.CENTER_HORIZONTAL;
        toolToggleButton.setLayoutParams(toggleIconParams);
        toolToggleButton.setImageDrawable(DrawableLoader.loadDrawable(currentActivity, "ixbevan_res/res_crm_1.3.dat", 1073741825));
        toolToggleButton.setBackground(ShapeDrawableUtil.create(BUTTON_FILL_COLOR, BUTTON_PRESSED_COLOR, AppUtils.dpToPx(currentActivity, 8.0F)));
        toggleLayout.addView(toolToggleButton);
        actionRow.addView(toggleLayout);
        LinearLayout.LayoutParams sendParams = new LinearLayout.LayoutParams(0, iconHeight, 1.0f);
        sendParams.bottomMargin = iconMargin;
        sendParams.topMargin = iconMargin;
        FrameLayout sendLayout = new FrameLayout(currentActivity);
        sendLayout.setLayoutParams(sendParams);
        FrameLayout.LayoutParams sendIconParams = new FrameLayout.LayoutParams(iconWidth, iconHeight);
        sendIconParams.gravity = Gravity.CENTER_HORIZONTAL;
        sendButton.setLayoutParams(sendIconParams);
        sendButton.setImageDrawable(DrawableLoader.loadDrawable(currentActivity, "ixbevan_res/res_crm_1.3.dat", 1073741827));
        sendButton.setBackground(ShapeDrawableUtil.create(BUTTON_FILL_COLOR, BUTTON_PRESSED_COLOR, AppUtils.dpToPx(currentActivity, 8.0F)));
        sendLayout.addView(sendButton);
        actionRow.addView(sendLayout);
        toolPanel.addView(separator);
        toolPanel.addView(toolButtonsRow);
        // The tool panel starts hidden, which matches the toolPanelVisible = false set in
        // createViews.
        toolPanel.setVisibility(View.INVISIBLE);
        // Child order sets drawing order in a FrameLayout: canvas at the back, tool panel over it,
        // and the edit and preview buttons in front.
        contentLayout.addView(canvas);
        contentLayout.addView(toolPanel);
        contentLayout.addView(editLayout);
        // bottomBar stacks a 2dp separator above the action row.
        FrameLayout.LayoutParams bottomBarParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomBarParams.gravity = Gravity.BOTTOM;
        bottomBar.setLayoutParams(bottomBarParams);
        bottomBar.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(currentActivity, 2.0F));
        TextView bottomSeparator = new TextView(currentActivity);
        bottomSeparator.setLayoutParams(separatorParams);
        bottomSeparator.setBackgroundColor(LINE_COLOR);
        bottomBar.addView(bottomSeparator);
        bottomBar.addView(actionRow);
        rootView.addView(contentLayout);
        rootView.addView(bottomBar);
    }

    /**
     * Runs the checks in order and stops at the first that fails. These are: no activity (silent),
     * no network (toast), checkConfig reporting an error (silent), nothing drawn (toast), then a
     * null channel, player id, app id or push register id (one toast, for the first null only).
     * Only when every check passes does it lock the controls, start the upload and show the
     * loading overlay.
     */
    private void submit() {
        if (currentActivity != null) {
            if (NetworkUtil.isNetworkConnected(currentActivity)) {
                boolean configError = RewardReporter.getInstance().checkConfig(currentActivity);
                if (!configError) {
                    if (canvas.hasDrawn) {
                        // The drawing is written to paint.png in the app's files directory before
                        // the four values are checked. It is therefore saved even when one of them
                        // is null and no upload follows.
                        File paint = new File(currentActivity.getFilesDir(), "paint.png");
                        canvas.saveToFile(paint);
                        Map<String, String> map = new HashMap<>();
                        String channel = RewardReporter.getInstance().getChannel();
                        String userId = RewardReporter.getInstance().getPlayerId();
                        String appId = AppUtils.getMetaData(currentActivity, "IXBEVAN_APPID");
                        String registerId = APushAgent.getRegisterId(currentActivity);
                        if (channel == null) {
                            Toast.makeText(currentActivity, "channel为空,请初始化数据！", Toast.LENGTH_SHORT).show();
                        } else if (userId == null) {
                            Toast.makeText(currentActivity, "userId为空,请初始化数据！", Toast.LENGTH_SHORT).show();
                        } else if (appId == null) {
                            Toast.makeText(currentActivity, "appId为空,请初始化数据！", Toast.LENGTH_SHORT).show();
                        } else if (registerId == null) {
                            Toast.makeText(currentActivity, "registerId为空,请初始化数据！", Toast.LENGTH_SHORT).show();
                        } else {
                            // DanmakuSubmitTask reports back through onSuccess or
                            // onError; both dismiss the loading overlay shown next.
                            map.put("channel", channel);
                            // The keys sent differ from the local names: the player id goes under
                            // player and the app id under aid.
                            map.put("player", userId);
                            map.put("aid", appId);
                            map.put("registerId", registerId);
                            // Locking before the task starts stops further taps on send, preview
                            // or close from starting a second upload or detaching the panel while
                            // this upload runs.
                            setEditEnabled(false);
                            // The URL is the IXBEVAN_SERVER meta-data value with /danmaku/submit
                            // appended. The map, the number 2 and the PNG file go to the task as
                            // further arguments.
                            new DanmakuSubmitTask(this).execute(AppUtils.getMetaData(currentActivity, "IXBEVAN_SERVER") + "/danmaku/submit", map, 2, paint);
                            loadingOverlay.show(currentActivity);
                        }
                    } else {
                        // Reached when canvas.hasDrawn is false; nothing is saved or sent.
                        Toast.makeText(currentActivity, "你还未进行绘制！", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(currentActivity, "当前无网络连接，请检查你的连接！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onError(SendError error) {
        // Unlike onSuccess, this leaves the panel attached, so the drawing can be sent again. The
        // toast shows the error's own message.
        loadingOverlay.dismiss();
        if (currentActivity != null) {
            Toast.makeText(currentActivity, error.getErrmsg(), Toast.LENGTH_SHORT).show();
        }
        setEditEnabled(true);
    }

    @Override
    public void createViews() {
        loadingOverlay = new LoadingOverlay();
        rootView = new LinearLayout(currentActivity);
        // Reset so that red, which buildUi styles with its selected-state id, matches the
        // current tool.
        selectedTool = 0;
        toolPanelVisible = false;
        canvas = new ScrawlView(currentActivity);
        editButton = new TextView(currentActivity);
        previewButton = new TextView(currentActivity);
        closeButton = new ImageView(currentActivity);
        clearButton = new ImageView(currentActivity);
        sendButton = new ImageView(currentActivity);
        toolToggleButton = new ImageView(currentActivity);
        toolPanel = new LinearLayout(currentActivity);
        actionRow = new LinearLayout(currentActivity);
        bottomBar = new LinearLayout(currentActivity);
        redButton = new TextView(currentActivity);
        yellowButton = new TextView(currentActivity);
        greenButton = new TextView(currentActivity);
        blueButton = new TextView(currentActivity);
        blackButton = new TextView(currentActivity);
        whiteButton = new TextView(currentActivity);
        redButton.setOnClickListener(this);
        yellowButton.setOnClickListener(this);
        greenButton.setOnClickListener(this);
        blueButton.setOnClickListener(this);
        blackButton.setOnClickListener(this);
        whiteButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        toolToggleButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // The panel's own listener closes it when a tap lands on its background. Taps on the
        // colour buttons go to their own listeners instead.
        toolPanel.setOnClickListener(this);
        buildUi();
    }

    /**
     * The toast must come before removeFromWindow, which clears currentActivity.
     */
    @Override
    public void onSuccess() {
        loadingOverlay.dismiss();
        if (currentActivity != null) {
            Toast.makeText(currentActivity, "发送成功！", Toast.LENGTH_SHORT).show();
        }
        // This calls the override below, so the canvas bitmap is recycled as well.
        removeFromWindow();
    }

    @Override
    public void removeFromWindow() {
        // The base class detaches first; the canvas bitmap is freed afterwards. The null check
        // covers a call made before createViews has ever run.
        super.removeFromWindow();
        if (canvas != null) {
            canvas.recycleBitmap();
        }
    }

    @Override
    public void onClick(View view) {
        // Back to edit mode: drawing is turned on, the action bar returns, the preview button gets
        // its first label back and the edit button hides.
        if (view == editButton) {
            canvas.enabled = true;
            bottomBar.setVisibility(View.VISIBLE);
            previewButton.setText("预览");
            editButton.setVisibility(View.INVISIBLE);
        } else if (view == previewButton) {
            // The preview button's label holds the mode. With the first literal, a tap enters
            // preview mode and switches the label to the second; with the second, a tap submits.
            // The canvas is turned off in both cases, including right before submit.
            String text = previewButton.getText().toString();
            canvas.enabled = false;
            if ("预览".equals(text)) {
                toolPanel.setVisibility(View.INVISIBLE);
                toolPanelVisible = false;
                bottomBar.setVisibility(View.INVISIBLE);
                editButton.setVisibility(View.VISIBLE);
                previewButton.setText("发送");
            } else if ("发送".equals(text)) {
                submit();
            }
        } else if (view == closeButton) {
            // Closing drops the drawing: the override recycles the canvas bitmap and nothing is
            // saved.
            removeFromWindow();
        } else if (view == clearButton) {
            canvas.clearCanvas();
        } else if (view == sendButton) {
            submit();
        } else if (view == toolToggleButton) {
            // Flips the panel and keeps toolPanelVisible in step, so the next tap reverses this
            // one.
            if (toolPanelVisible) {
                toolPanel.setVisibility(View.INVISIBLE);
                toolPanelVisible = false;
            } else {
                toolPanel.setVisibility(View.VISIBLE);
                toolPanelVisible = true;
            }
        } else if (view == toolPanel) {
            toolPanel.setVisibility(View.INVISIBLE);
            toolPanelVisible = false;
        } else if (view == redButton) {
            // Each colour branch passes its tool index and an id one above the id applyToolIcon
            // restores for that button; for red, 1073741875 against 1073741874. The chosen button
            // therefore keeps a distinct icon until another colour is picked.
            selectTool(redButton, 0, 1073741875);
        } else if (view == yellowButton) {
            selectTool(yellowButton, 1, 1073741879);
        } else if (view == greenButton) {
            selectTool(greenButton, 2, 1073741873);
        } else if (view == blueButton) {
            selectTool(blueButton, 3, 1073741870);
        } else if (view == blackButton) {
            selectTool(blackButton, 4, 1073741868);
        } else if (view == whiteButton) {
            selectTool(whiteButton, 5, 1073741877);
        }
    }
}
