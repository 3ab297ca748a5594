/*
 * Builds the share dialog body in code and switches its content area between a loading spinner and
 * an error prompt with a retry action. The close button and the prompt's action are forwarded to
 * the ShareContentListener. showView keeps one BaseView child visible and records whether that
 * child is the loading view, which isBusy reports. dialogView and qrCodeView are not created here.
 */
package com.ixbevan.shareapp.obfuscated;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 共享对话框的内容：居中的面板（关闭按钮 + 内容区），内容区依次显示加载、错误重试或二维码视图；
 * 传输中关闭时的确认框 dialogView 盖在最上层。
 */
public final class ShareContentView extends FrameLayout {

    public interface ShareContentListener {
        void onRetry();

        void onClose();
    }

    public DialogView dialogView;
    public QrCodeView qrCodeView;
    public FrameLayout contentLayout;
    private final IconLabelView loadingView;
    private final PromptView promptView;
    /**
     * True only while the loading view is the one that showView last made visible.
     */
    private boolean busy = false;

    public ShareContentView(Activity activity, final ShareContentListener listener) {
        super(activity);
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        ShareResources.getInstance(activity);
        ShareResources.applyDefaultBackground(panel);
        // The panel is 320 dp wide, as tall as its content, and centered in this frame.
        addView(panel, new FrameLayout.LayoutParams(DisplayUtil.dpToPx(activity, 320.0F),
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        Button closeButton = new Button(activity);
        closeButton.setText("关闭");
        closeButton.setTextColor(0xFFFFFFFF);
        closeButton.setPadding(0, 0, 0, 0);
        ShareResources.applyStateBackground(closeButton, 0x04000001, 0x04000002, 0x04000002);
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                DisplayUtil.dpToPx(activity, 60.0F), DisplayUtil.dpToPx(activity, 30.0F));
        closeParams.gravity = Gravity.RIGHT;
        // The close button is 60 by 30 dp, aligned right, with 5 dp top and right margins.
        closeParams.topMargin = closeParams.rightMargin = DisplayUtil.dpToPx(activity, 5.0F);
        panel.addView(closeButton, closeParams);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose();
            }
        });

        contentLayout = new FrameLayout(activity);
        contentLayout.setMinimumHeight(DisplayUtil.dpToPx(activity, 200.0F));
        panel.addView(contentLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        loadingView = new IconLabelView(activity);
        contentLayout.addView(loadingView);
        promptView = new PromptView(activity, new PromptView.ActionListener() {
            @Override
            public void onActionClick() {
                listener.onRetry();
            }
        });
        contentLayout.addView(promptView);
        // 错误详情可能是整段堆栈：限制行数，让重试按钮留在面板内
        promptView.subtitleView.setMaxLines(4);
        // Both views start hidden, so the content area stays empty until showLoading or showError
        // is called.
        promptView.hide();
        loadingView.hide();
    }

    public void showLoading(String message) {
        loadingView.labelView.setText(message);
        // The spinner starts only when the loading view becomes visible. Repeated calls only
        // change the label and do not restart the rotation.
        if (loadingView.getVisibility() != View.VISIBLE) {
            showView(loadingView);
            // Turns once per second about the icon's center, at a linear rate, repeating forever.
            RotateAnimation rotate = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            loadingView.iconView.startAnimation(rotate);
        }
    }

    public void showMessage(String message) {
        // Reuses the loading view, so a message also shows the spinner and marks the view busy.
        showLoading(message);
    }

    public void showError(String title, String detail) {
        showView(promptView);
        promptView.titleView.setText(title);
        promptView.subtitleView.setText(detail);
        // TextUtils.isEmpty treats null as empty, so a null or empty detail hides the subtitle
        // line.
        promptView.subtitleView.setVisibility(TextUtils.isEmpty(detail) ? View.GONE : View.VISIBLE);
    }

    public boolean isBusy() {
        return busy;
    }

    public void dismissDialog() {
        // The field is cleared after removal, so a second call does nothing.
        if (dialogView != null) {
            removeView(dialogView);
            dialogView = null;
        }
    }

    /** 只显示 view，隐藏内容区中其他视图；加载视图显示期间为忙碌状态。 */
    public void showView(BaseView view) {
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            View child = contentLayout.getChildAt(i);
            // Only BaseView children are hidden; any other child view is left as it is.
            if (child != view && child instanceof BaseView) {
                ((BaseView) child).hide();
            }
        }
        view.setVisibility(View.VISIBLE);
        // busy is recomputed on every switch, so showing the prompt clears it.
        busy = view == loadingView;
    }
}
