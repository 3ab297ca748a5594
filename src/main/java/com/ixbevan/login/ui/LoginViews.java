/*
 * Builds the small widgets that the login pages are made of, all in code: buttons styled from a
 * ButtonColor, label-plus-input rows, title bars with icons and either text or a logo, two-link
 * rows, dividers, and ready-made LayoutParams. Sizes are given in dp and converted with
 * UiUtils.dpToPx. Text sizes pass through UiUtils.scaleTextSize and are set in dip units.
 * Backgrounds are applied through ViewStyler by numeric resource id. The returned containers
 * expose their children as public fields, so a page can attach listeners or change text after
 * creation.
 */
package com.ixbevan.login.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevan.login.ui.style.ViewStyler;

/**
 * 提供登录SDK常用UI子视图的工厂方法集合，
 * 包含按钮、输入框、标题栏、两侧链接行等构件。
 */
public class LoginViews {

    /**
     * 创建并返回一个指定风格的按钮
     * @param context 上下文
     * @param color 按钮风格类型
     * @param text 按钮文本
     * @return 配置好的按钮实例
     */
    public static Button createButton(Context context, ButtonColor color, String text) {
        // Null text becomes empty, so setText below never receives null.
        if (text == null) {
            text = "";
        }

        Button btn = new Button(context);
        btn.setTextColor(Color.WHITE);
        // Size is given in dip, not sp, so the user's font-scale setting does not enlarge it; only
        // UiUtils.scaleTextSize adjusts it.
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, UiUtils.scaleTextSize(context, 18f));

        // The normal, pressed and disabled backgrounds always come as a triple from the chosen
        // ButtonColor.
        ViewStyler.getInstance(context).setStateBackground(btn, color.getNormalRes(),
                color.getPressedRes(), color.getDisabledRes());

        btn.setText(text);
        return btn;
    }

    /**
     * 根据指定的上下边距创建并返回水平填充的 LayoutParams
     * @param context 上下文
     * @param topMarginDp 顶部边距，单位dp
     * @param bottomMarginDp 底部边距，单位dp
     * @return 配置好的 LayoutParams 实例
     */
    public static LinearLayout.LayoutParams createPaddedParams(Context context,
                                                               int topMarginDp, int bottomMarginDp) {
        // The width is full minus fixed 20 dp side margins; the caller chooses only the top and
        // bottom margins, both in dp.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = lp.rightMargin = UiUtils.dpToPx(context, 20f);
        lp.topMargin = UiUtils.dpToPx(context, topMarginDp);
        lp.bottomMargin = UiUtils.dpToPx(context, bottomMarginDp);
        return lp;
    }

    /**
     * 创建并返回分隔线 View
     * @param context 上下文
     * @return 配置好的 View 实例
     */
    public static View createDivider(Context context) {
        // No size is set here. Pair it with createDividerParams, which gives full width and a 2 px
        // height.
        View divider = new View(context);
        divider.setBackgroundColor(Color.LTGRAY);
        return divider;
    }

    /**
     * 创建并返回带输入框、标签的 InputRow
     * @param context 上下文
     * @param labelText 标签文本
     * @param hintText 输入框提示文本
     * @return 配置好的 InputRow 实例
     */
    public static InputRow createInputRow(Context context, String labelText, String hintText) {
        // Null label or hint becomes empty before it is set on the views.
        if (labelText == null) {
            labelText = "";
        }

        if (hintText == null) {
            hintText = "";
        }

        ViewStyler styler = ViewStyler.getInstance(context);
        InputRow row = new InputRow(context);
        styler.setBackground(row, 201326603);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The top and bottom padding are read after the background is applied, so they keep the
        // background's values. Only the left (15 dp) and right (5 dp) padding change.
        int pt = row.getPaddingTop(), pb = row.getPaddingBottom();
        row.setPadding(UiUtils.dpToPx(context, 15f), pt, UiUtils.dpToPx(context, 5f), pb);

        row.labelView = new TextView(context);
        // The label wraps its text. Because it is added first, the input's match-parent width then
        // fills whatever is left of the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        row.labelView.setLayoutParams(lp);
        row.labelView.setTextColor(0xFF333333);
        row.labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, UiUtils.scaleTextSize(context, 18f));
        row.labelView.setBackgroundColor(Color.TRANSPARENT);
        row.labelView.setText(labelText);
        row.addView(row.labelView);

        row.inputView = new EditText(context);
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        row.inputView.setLayoutParams(lp);
        row.inputView.setBackgroundColor(Color.TRANSPARENT);
        row.inputView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, UiUtils.scaleTextSize(context, 18f));
        row.inputView.setGravity(Gravity.CENTER_VERTICAL);
        row.inputView.setSingleLine();
        row.inputView.setHintTextColor(0xFF9C9C9C);
        row.inputView.setTextColor(0xFF333333);
        row.inputView.setHint(hintText);
        // Each input requests focus as it is built, before its row has been added to any parent.
        row.inputView.requestFocus();
        row.addView(row.inputView);
        return row;
    }

    /**
     * 创建并返回一个带文字（使用字符串）的标题栏
     * @param context 上下文
     * @param text 标题文本
     * @return 配置好的 TitleBar 实例
     */
    public static TitleBar createTitleBarWithText(Context context, String text) {
        // The two title-bar builders differ only in the centre child: a text here and a logo image
        // in createTitleBarWithLogo. As a result, logoIcon stays null in this bar and titleText
        // stays null in the logo bar.
        TitleBar rl = new TitleBar(context);
        rl.setBackgroundColor(Color.TRANSPARENT);

        rl.leftIcon = new ImageView(context);
        // The icons are 41 dp squares pinned to the top-left and top-right corners. The second
        // background id given to setStateBackground is passed again as the third.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UiUtils.dpToPx(context, 41f),
                UiUtils.dpToPx(context, 41f));
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rl.leftIcon.setLayoutParams(params);
        rl.leftIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewStyler.getInstance(context).setStateBackground(rl.leftIcon, 67108866, 67108867, 67108867);
        rl.addView(rl.leftIcon);

        rl.rightIcon = new ImageView(context);
        params = new RelativeLayout.LayoutParams(UiUtils.dpToPx(context, 41f), UiUtils.dpToPx(context, 41f));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rl.rightIcon.setLayoutParams(params);
        rl.rightIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewStyler.getInstance(context).setStateBackground(rl.rightIcon, 67108870, 67108871, 67108871);
        rl.addView(rl.rightIcon);

        rl.titleText = new TextView(context);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The title sits 21 dp from the top. The divider below is placed 72.5 dp down, and its
        // height of 2 is in raw pixels, not dp.
        params.topMargin = UiUtils.dpToPx(context, 21f);
        rl.titleText.setLayoutParams(params);
        rl.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, UiUtils.scaleTextSize(context, 20f));
        rl.titleText.setTextColor(0xFF3278D0);
        rl.titleText.setText(text);
        rl.addView(rl.titleText);

        rl.divider = new View(context);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
        params.topMargin = UiUtils.dpToPx(context, 72.5f);
        rl.divider.setLayoutParams(params);
        rl.divider.setBackgroundColor(Color.LTGRAY);
        rl.addView(rl.divider);
        return rl;
    }

    /**
     * 创建并返回一个带 Logo 图片的标题栏
     * @param context 上下文
     * @return 配置好的 TitleBar 实例
     */
    public static TitleBar createTitleBarWithLogo(Context context) {
        TitleBar rl = new TitleBar(context);
        rl.setBackgroundColor(Color.TRANSPARENT);

        rl.leftIcon = new ImageView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UiUtils.dpToPx(context, 41f),
                UiUtils.dpToPx(context, 41f));
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rl.leftIcon.setLayoutParams(params);
        rl.leftIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewStyler.getInstance(context).setStateBackground(rl.leftIcon, 67108866, 67108867, 67108867);
        rl.addView(rl.leftIcon);

        rl.rightIcon = new ImageView(context);
        params = new RelativeLayout.LayoutParams(UiUtils.dpToPx(context, 41f), UiUtils.dpToPx(context, 41f));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rl.rightIcon.setLayoutParams(params);
        rl.rightIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewStyler.getInstance(context).setStateBackground(rl.rightIcon, 67108870, 67108871, 67108871);
        rl.addView(rl.rightIcon);

        rl.logoIcon = new ImageView(context);
        // The logo is a fixed 145 × 29.5 dp area stretched with FIT_XY. It uses the same 21 dp top
        // margin as the text title, so both bar kinds line up.
        params = new RelativeLayout.LayoutParams(UiUtils.dpToPx(context,145f),
                UiUtils.dpToPx(context, 29.5f));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.topMargin = UiUtils.dpToPx(context, 21f);
        rl.logoIcon.setLayoutParams(params);
        rl.logoIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewStyler.getInstance(context).setBackground(rl.logoIcon, 67108877);
        rl.addView(rl.logoIcon);

        rl.divider = new View(context);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
        params.topMargin = UiUtils.dpToPx(context, 72.5f);
        rl.divider.setLayoutParams(params);
        rl.divider.setBackgroundColor(Color.LTGRAY);
        rl.addView(rl.divider);
        return rl;
    }

    /**
     * 创建并返回一个水平两端对齐的链接行 TwoLinkRow
     * @param context 上下文
     * @param leftHref 左侧链接
     * @param rightHref 右侧链接
     * @return 配置好的 TwoLinkRow 实例
     */
    public static TwoLinkRow createTwoLinkRow(Context context, String leftHref, String rightHref) {
        // Null strings become empty before being handed to Html.fromHtml.
        if (leftHref == null) {
            leftHref = "";
        }

        if (rightHref == null) {
            rightHref = "";
        }

        TwoLinkRow rl = new TwoLinkRow(context);
        rl.setGravity(Gravity.CENTER_VERTICAL);
        rl.setBackgroundColor(Color.TRANSPARENT);

        rl.leftText = new TextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Aligning one text to each parent edge pushes them to opposite ends, whatever their
        // lengths.
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        rl.leftText.setLayoutParams(params);
        rl.leftText.setTextColor(0xFF3E87DE);
        rl.leftText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, UiUtils.scaleTextSize(context, 14f));
        // The strings are parsed as HTML, so tags in them become styled text. No movement method
        // is set here, so links are not clickable unless a caller adds one.
        rl.leftText.setText(Html.fromHtml(leftHref));
        rl.addView(rl.leftText);

        rl.rightText = new TextView(context);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rl.rightText.setLayoutParams(params);
        rl.rightText.setTextColor(0xFF3E87DE);
        rl.rightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, UiUtils.scaleTextSize(context, 14f));
        rl.rightText.setText(Html.fromHtml(rightHref));
        rl.addView(rl.rightText);
        return rl;
    }

    /**
     * 根据指定的上下边距创建并返回水平居中的 LayoutParams
     * @param context 上下文
     * @param topMarginDp 顶部边距，单位dp
     * @param bottomMarginDp 底部边距，单位dp
     * @return 配置好的 LayoutParams 实例
     */
    public static LinearLayout.LayoutParams createCenteredParams(Context context, int topMarginDp,
                                                                 int bottomMarginDp) {
        // A fixed 260 dp width, centred horizontally, with a wrapped height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UiUtils.dpToPx(context, 260f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.topMargin = UiUtils.dpToPx(context, topMarginDp);
        lp.bottomMargin = UiUtils.dpToPx(context, bottomMarginDp);
        return lp;
    }

    /**
     * 根据指定的上下边距创建并返回特定尺寸的按钮 LayoutParams
     * @param context 上下文
     * @param topMarginDp 顶部边距，单位dp
     * @param bottomMarginDp 底部边距，单位dp
     * @return 配置好的 LayoutParams 实例
     */
    public static LinearLayout.LayoutParams createButtonParams(Context context, int topMarginDp,
                                                               int bottomMarginDp) {
        // The same 260 dp centred width as createCenteredParams, plus a fixed 38.5 dp height so
        // that buttons share one size.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UiUtils.dpToPx(context, 260f),
                UiUtils.dpToPx(context,38.5f));
        lp.topMargin = UiUtils.dpToPx(context, topMarginDp);
        lp.bottomMargin = UiUtils.dpToPx(context, bottomMarginDp);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        return lp;
    }

    /**
     * 创建并返回一个垂直方向的 LinearLayout
     * @param context 上下文
     * @return 配置好的 LinearLayout 实例
     */
    public static LinearLayout createVerticalLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        // A vertical container whose background comes from ViewStyler by resource id.
        ViewStyler.getInstance(context).setBackground(layout, 201326600);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    /**
     * 创建并返回宽度填充、高度自适应的 LayoutParams
     * @param context 上下文
     * @return 配置好的 LayoutParams 实例
     */
    public static LinearLayout.LayoutParams createMatchWrapParams(Context context) {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 创建并返回分隔线的 LayoutParams
     * @param context 上下文
     * @return 配置好的 LayoutParams 实例
     */
    public static LinearLayout.LayoutParams createDividerParams(Context context,
                                                               int topMarginDp, int bottomMarginDp) {
        // The height is 2 raw pixels while the margins are converted from dp, matching the divider
        // inside TitleBar.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 2);
        lp.topMargin = UiUtils.dpToPx(context, topMarginDp);
        lp.bottomMargin = UiUtils.dpToPx(context, bottomMarginDp);
        return lp;
    }

    /**
     * 枚举：按钮颜色主题
     * <p>
     * 封装了不同颜色主题下按钮常态、按下和不可用时的背景资源
     */
    public enum ButtonColor {

        /**
         * Arguments are the normal, pressed and disabled background ids in that order; pressed and
         * disabled share one id in every constant.
         */
        Red(201326606, 201326607, 201326607),
        Green(201326601, 201326602, 201326602),
        Blue(201326596, 201326597, 201326597),
        Transparent(201326608, 201326609, 201326609);

        /**
         * Read only through the getters below and passed as a triple to
         * ViewStyler.setStateBackground.
         */
        private int normalRes;
        private int pressedRes;
        private int disabledRes;

        ButtonColor(int normalRes, int pressedRes, int disabledRes) {
            this.normalRes = normalRes;
            this.pressedRes = pressedRes;
            this.disabledRes = disabledRes;
        }

        /**
         * 获取常态背景资源ID
         * @return 常态背景资源ID
         */
        public int getNormalRes() {
            return normalRes;
        }

        /**
         * 获取按下时的背景资源ID
         * @return 按下时的背景资源ID
         */
        public int getPressedRes() {
            return pressedRes;
        }

        /**
         * 获取不可用时的背景资源ID
         * @return 不可用时的背景资源ID
         */
        public int getDisabledRes() {
            return disabledRes;
        }
    }

    /**
     * 将按钮设置为指定风格，但不改变按钮的尺寸或LayoutParams
     * @param context 上下文
     * @param btn 要更新的按钮
     * @param color 目标按钮风格
     * @param text 按钮文本
     */
    public static void updateButton(Context context, Button btn, ButtonColor color, String text) {
        // Restyles in place with the same background triple that createButton uses. Text colour,
        // size and layout are left as they are, and unlike createButton the text is passed on
        // without the null-to-empty step.
        ViewStyler.getInstance(context).setStateBackground(btn, color.getNormalRes(),
                color.getPressedRes(), color.getDisabledRes());

        btn.setText(text);
    }

    /**
     * 带有标签和输入框的行容器，封装水平布局行内的标签和 EditText 构件。
     */
    public static class InputRow extends LinearLayout {
        /**
         * Filled in by createInputRow; a row built directly with the constructor leaves both
         * fields null.
         */
        public TextView labelView = null;
        public EditText inputView = null;

        public InputRow(Context context) {
            super(context);
        }
    }

    /**
     * 标题栏容器，封装了左右两侧图标、Logo 或标题文字以及分隔线。
     */
    public static class TitleBar extends RelativeLayout {
        /**
         * Both builders set the two icons and the divider, then set either titleText or logoIcon,
         * leaving the other field null.
         */
        public ImageView leftIcon = null;
        public ImageView rightIcon = null;
        public ImageView logoIcon = null;
        public View divider = null;
        public TextView titleText = null;

        public TitleBar(Context context) {
            super(context);
        }
    }

    /**
     * 两端对齐的链接行容器，用于显示左右两个独立的链接文本。
     */
    public static class TwoLinkRow extends RelativeLayout {
        /**
         * Set by createTwoLinkRow; a bare constructor leaves both fields null.
         */
        public TextView leftText;
        public TextView rightText;

        public TwoLinkRow(Context context) {
            super(context);
        }
    }
}
