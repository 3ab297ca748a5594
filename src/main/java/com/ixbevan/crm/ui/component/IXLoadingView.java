/*
 * A full-size overlay that shows either a centered spinner or a centered error block with an icon
 * and a message. init builds both children once; showProgress and showState switch which one is
 * visible, and hideAll hides the whole overlay. Tapping the error block after showState switches
 * back to the spinner and calls the registered RetryListener half a second later.
 */
package com.ixbevan.crm.ui.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevan.crm.AppUtils;
import com.ixbevan.crm.CrmDrawableProvider;

public class IXLoadingView extends RelativeLayout {

    private IXLoadingProgressView progressView;
    private LinearLayout contentLayout = null;
    private ImageView iconView = null;
    private TextView messageView = null;

    private RetryListener retryListener = null;

    public IXLoadingView(Context context) {
        super(context);

        init(context);
    }

    /**
     * Shows the error block in place of the spinner. State 2 selects one icon and every other
     * value selects the other, and the message is cleared either way. The click handler is
     * attached here, so the block only reacts to taps after the first call.
     */
    public void showState(int state) {

        setVisibility(View.VISIBLE);
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }

        if (contentLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
            contentLayout.setOnClickListener(clickListener);
            if (2 == state) {
                iconView.setImageDrawable(CrmDrawableProvider.getInstance(getContext()).getDrawable(1073741846));
                messageView.setText("");
            } else {
                iconView.setImageDrawable(CrmDrawableProvider.getInstance(getContext()).getDrawable(1073741847));
                messageView.setText("");
            }
        }
    }

    /**
     * Builds the children in a fixed order: a 60 dp square spinner, then a 200 by 140 dp vertical
     * block holding a 120 by 100 dp icon with a message 15 dp below it, both centered in the
     * overlay. The block starts gone, so a fresh view shows the spinner.
     */
    public void init(Context context)
    {
        RelativeLayout.LayoutParams params = null;

        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //init progress
        progressView = new IXLoadingProgressView(context);
        params = new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(context, 60.0F),
                AppUtils.dpToPx(context, 60.0F));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(progressView, params);

        //error tips 1
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setVisibility(View.GONE);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(context, 200.0F),
                AppUtils.dpToPx(context, 140.0F));
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iconView = new ImageView(context);
        iconView.setImageDrawable(CrmDrawableProvider.getInstance(context).getDrawable(1073741846));
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                AppUtils.dpToPx(context, 120.0F),
                AppUtils.dpToPx(context, 100.0F));
        contentLayout.addView(iconView, iconParams);

        //error tips 2
        messageView = TextViewFactory.createTextView(context,"");
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = AppUtils.dpToPx(context, 15.0F);
        contentLayout.addView(messageView, messageParams);
        addView(contentLayout, contentParams);
    }

    /**
     * Hides the error block and shows the spinner, which restarts its rotation through its
     * setVisibility override.
     */
    public void showProgress(boolean immediate)
    {
        setVisibility(View.VISIBLE);

        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }

        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only while the spinner itself is visible, so it is false after showState or hideAll
     * even if the overlay is still shown.
     */
    public boolean isLoading() {

        if (progressView != null) {
            if (progressView.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * The error block keeps its visibility here; showProgress and showState set it again when the
     * overlay is next shown.
     */
    public void hideAll() {

        setVisibility(View.GONE);

        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    public void setRetryListener(RetryListener listener) {

        this.retryListener = listener;
    }

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Without a listener the tap does nothing. With one, the spinner appears at once and
            // onRetry runs 500 ms later on the UI thread through postDelayed.
            if (retryListener != null) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryListener.onRetry();

                    }
                }, 500L);
                showProgress(true);
            }
        }
    };

    public interface RetryListener {

        public void onRetry();
    }
}
