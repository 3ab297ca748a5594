/*
 * Lays out an abstract full-screen page whose subclass-built content sits in a 320dp-wide column
 * inside a ScrollView, centered in a RelativeLayout, and stacks an alert overlay or a loading
 * overlay on top as full-size children. The page holds at most one of each overlay and replaces
 * any existing one when a new one is shown. handleBackPressed consumes the back key while either
 * overlay is present. Request ties a background server call to the loading overlay: the overlay is
 * shown before the call runs and hidden before the result is handled.
 */
package com.ixbevan.login.ui.dialog.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ixbevan.login.core.LoginBean;
import com.ixbevan.login.ui.LoginManager;
import com.ixbevan.login.ui.LoginResultFactory;
import com.ixbevan.login.ui.UiUtils;
import com.ixbevan.login.ui.dialog.AlertDialogView;
import com.ixbevan.login.ui.dialog.AlertDialogView.DialogListener;
import com.ixbevan.login.ui.dialog.LoadingView;

public abstract class BasePage extends FrameLayout {
    protected LoginManager loginViewsManager;
    protected RelativeLayout contentLayout;
    protected AlertDialogView dialogView;
    protected LoadingView loadingView;

    public BasePage(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        contentLayout = new RelativeLayout(context);
        FrameLayout.LayoutParams plp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        plp.gravity = Gravity.CENTER;
        contentLayout.setLayoutParams(plp);
        addView(contentLayout);

        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contentLayout.addView(scrollView);
        // Touches on the scroll area go to onContentTouch; returning true there consumes them and
        // stops the ScrollView from scrolling.
        scrollView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return onContentTouch(v, event);
            }
        });

        LayoutParams params = new LayoutParams(UiUtils.dpToPx(context, 320), LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // createContentView runs during this constructor, before a subclass's own field
        // initializers, so it must not depend on them.
        scrollView.addView(createContentView(context), params);
    }

    public void onStateChanged(ViewState data) {
    }

    protected void showDialog(String title, String msg, String leftTxt,
                              String rightTxt, DialogListener listener) {
        // The cast requires the page to be built with an Activity context; any other context
        // throws ClassCastException.
        UiUtils.hideSoftInput((Activity) getContext());
        if (dialogView != null) {
            dismissDialog();
        }
        dialogView = new AlertDialogView(
                getContext(), true, title, msg, leftTxt, rightTxt, listener);
        // Added after the content, so it draws over it, and its own empty click handler keeps taps
        // from reaching the page beneath.
        addView(dialogView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public boolean handleBackPressed() {
        if (dialogView != null) {
            // Only notifies the dialog's listener; the dialog stays until dismissDialog is called,
            // and back is still reported as handled.
            dialogView.requestDismiss();
            return true;
        }

        if (loadingView != null) {
            // Back is swallowed while loading, and the overlay is not hidden.
            return true;
        }
        return false;
    }

    protected abstract View createContentView(Context context);

    protected boolean onContentTouch(View v, MotionEvent event) {
        return false;
    }

    /** Called when another page is shown over this one. */
    public void onCovered() {
    }

    public void onPause() {
    }

    protected void dismissDialog() {
        if (dialogView != null) {
            removeView(dialogView);
            dialogView = null;
        }
    }

    protected void showLoading() {
        // A second call replaces the current overlay rather than stacking a new one on top of it.
        if (loadingView != null) {
            hideLoading();
        }
        UiUtils.hideSoftInput((Activity) getContext());

        loadingView = new LoadingView(getContext());
        loadingView.show();
        addView(loadingView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.hide();
            removeView(loadingView);
            loadingView = null;
        }
    }

    public void setLoginViewsManager(LoginManager loginViewsManager) {
        this.loginViewsManager = loginViewsManager;
    }

    /**
     * A server call of a page: it runs off the main thread behind the loading overlay; a success
     * goes to onSuccess, a failure shows the server's message.
     */
    protected abstract class Request extends AsyncTask<Void, Void, LoginBean> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the overlay appears before the
            // call starts.
            showLoading();
        }

        @Override
        protected void onPostExecute(LoginBean bean) {
            // Hidden before the result is handled, so whatever onSuccess or the error display
            // shows next is not covered by the overlay.
            hideLoading();
            // Any result that LoginResultFactory does not accept as a success goes to
            // UiUtils.showError instead of onSuccess.
            if (LoginResultFactory.isSuccessResult(bean)) {
                onSuccess(bean);
            } else {
                UiUtils.showError(getContext(), bean);
            }
        }

        protected abstract void onSuccess(LoginBean bean);
    }
}
