/*
 * Builds and shows an untitled loading dialog in code: a spinning indeterminate progress bar next
 * to a message, inside a fixed 280 by 135dp panel. show returns the visible Dialog, and dismiss
 * closes it only while it is still showing and attached to a window. Whether the user can back out
 * depends on the listener. With one, the back key cancels the dialog and calls it; without one,
 * the dialog cannot be cancelled.
 */
package com.ixbevan.wxpay.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

/** 简单进度条对话框辅助类 */
public class IXProgressUtil {
	/** 取消对话框 */
	public static void dismiss(Dialog dialog) {
		// Uses the same guard as IXDialogUtil.dismiss: null, hidden or windowless dialogs are
		// skipped, and exceptions are printed rather than thrown.
		if(dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
			try {
				dialog.dismiss();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 显示进度条对话框 */
	public static Dialog show(Context context, String message, final DialogInterface.OnCancelListener listener) {
		//布局
		LinearLayout mainLayout = new LinearLayout(context);
		//宽高设为固定像素值
		mainLayout.setLayoutParams(new WindowManager.LayoutParams(SdkUtils.dpToPx(context, 280), SdkUtils.dpToPx(context, 135)));
		mainLayout.setBackgroundDrawable(ButtonStyleFactory.getInstance(context).getDrawable(0x000C0006));
		// Vertical budget: 135dp minus 2×35dp padding leaves 65dp of content height, enough for
		// the 60dp minimum text height and the 50dp spinner.
		mainLayout.setPadding(SdkUtils.dpToPx(context, 30), SdkUtils.dpToPx(context, 35), SdkUtils.dpToPx(context, 30), SdkUtils.dpToPx(context, 35));
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		mainLayout.setGravity(Gravity.CENTER_VERTICAL);

		//进度条旋转动画
		RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(2000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(new LinearInterpolator());
		//进度条
		int pbwidth = SdkUtils.dpToPx(context, 50);
		ProgressBar pb = new ProgressBar(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pbwidth, pbwidth);
		lp.rightMargin = SdkUtils.dpToPx(context, 15);
		pb.setLayoutParams(lp);
		pb.setAnimation(animation);
		pb.setIndeterminate(true);
		pb.setIndeterminateDrawable(ButtonStyleFactory.getInstance(context).getDrawable(0x04000005));
		mainLayout.addView(pb);

		//温馨提示
		TextView tv = new TextView(context);
		// Horizontal budget: 280dp minus 2×30dp padding leaves 220dp, exactly the 50dp spinner
		// plus its 15dp right margin plus this 155dp text.
		tv.setLayoutParams(new LayoutParams(SdkUtils.dpToPx(context, 155), LayoutParams.WRAP_CONTENT));
		tv.setMinHeight(SdkUtils.dpToPx(context, 60));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setTextColor(0xFF3E3E3E);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setText(message);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		mainLayout.addView(tv);

		//加载对话框
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(mainLayout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		// A non-null listener makes the back key cancel the dialog and receives that cancel
		// directly.
		if(listener != null) {
			dialog.setCancelable(true);
			dialog.setOnCancelListener(listener);
		}else dialog.setCancelable(false);//不允许返回键取消
		dialog.show();
		return dialog;
	}
}
