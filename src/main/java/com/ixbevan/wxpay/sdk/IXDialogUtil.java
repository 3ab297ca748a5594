/*
 * Builds and shows a one-button message dialog entirely in code: a bold title band, a padded
 * message area and a confirm button stacked in a 250dp-wide column. show returns the visible
 * Dialog so the caller can close it later through dismiss. The ConfirmCallback receives both ways
 * the dialog can end: the button reports onConfirm and the back key reports onCancel. Neither path
 * closes the dialog by itself, so the callback is expected to call dismiss.
 */
package com.ixbevan.wxpay.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

/** 简单提示对话框辅助类 */
public class IXDialogUtil {
	public interface ConfirmCallback {
		/** 用户点确定 */
		void onConfirm();
		/** 用户按返回键直接取消 */
		void onCancel();
	}
	
	/** 取消对话框 */
	public static void dismiss(Dialog dialog) {
		// Null dialogs, dialogs that are no longer showing and dialogs without a window are
		// ignored. Any exception from dismiss is printed and swallowed, so a repeated call does
		// nothing instead of throwing.
		if(dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
			try {
				dialog.dismiss();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 显示提示对话框 */
	public static Dialog show(Context context, String title, String message, final ConfirmCallback callback) {
		// Sizes are given in dp and converted to pixels through SdkUtils, so the layout scales
		// with screen density. The 20dp padding is applied to all four sides of the message.
		final int width = SdkUtils.dpToPx(context, 250);
		final int padding = SdkUtils.dpToPx(context, 20);
		ButtonStyleFactory styleFactory = ButtonStyleFactory.getInstance(context);

		//布局
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		//标题
		LinearLayout titlelayout = new LinearLayout(context);
		// The title band has a fixed 60dp height and centers its single title line both ways.
		titlelayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, SdkUtils.dpToPx(context, 60)));
		titlelayout.setBackgroundDrawable(styleFactory.getDrawable(0x0C000000));
		titlelayout.setOrientation(LinearLayout.VERTICAL);
		titlelayout.setGravity(Gravity.CENTER);
		TextView tx = new TextView(context);
		tx.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tx.setTypeface(Typeface.DEFAULT_BOLD);
		tx.setTextColor(0xFF5C5C5C);
		tx.setText(title);
		titlelayout.addView(tx);
		mainLayout.addView(titlelayout);

		//提示信息
		TextView tv = new TextView(context);
		tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		tv.setPadding(padding, padding, padding, padding);
		tv.setBackgroundColor(0xFFFAFAFA);
		// A 70dp minimum height keeps space between the title and the button even when the message
		// is short or empty.
		tv.setMinHeight(SdkUtils.dpToPx(context, 70));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setTextColor(0xFF3E3E3E);
		tv.setText(message);
		mainLayout.addView(tv);

		// 确定按钮
		Button okButton = new Button(context);
		okButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, SdkUtils.dpToPx(context, 55)));
		okButton.setGravity(Gravity.CENTER);
		okButton.setTypeface(Typeface.DEFAULT_BOLD);
		okButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		okButton.setTextColor(styleFactory.createColorStateList(0xFF3B3B3B, Color.WHITE, 0xFF3B3B3B));
		okButton.setText("确定");
		styleFactory.setButtonBackground(okButton, 0x000C0007, 0x000C0008, 0x000C0007);
		// The click only reports onConfirm; the dialog stays on screen until the callback
		// dismisses it.
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callback.onConfirm();
			}
		});
		mainLayout.addView(okButton);

		//对话框
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(mainLayout);
		// With outside touches disabled, the only exits are the button and, when a callback is
		// given, the back key.
		dialog.setCanceledOnTouchOutside(false);
		// A transparent window background lets the layout's own backgrounds form the visible shape
		// instead of the default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// With a callback, the back key cancels the dialog and the listener forwards this to
		// onCancel. Without one, the dialog cannot be cancelled at all.
		if(callback != null) {
			dialog.setCancelable(true);
			//通过OnCancelListener在返回键取消时通知回调
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					callback.onCancel();
				}
			});
		}else dialog.setCancelable(false);
		// The dialog is shown before it is returned, so the caller receives a live dialog to keep
		// for dismiss.
		dialog.show();
		return dialog;
	}
}
