/*
 * Builds, entirely in code, a dialog offering three share targets plus a cancel button, and passes
 * the chosen target to a listener. The constructor creates the layout once and keeps the four
 * clickable views in fields. onClick maps a click on one of them to a ShareTarget, and
 * notifySelected dismisses the dialog before calling the listener. Logos and cancel-button styling
 * are loaded by integer id through ButtonStyleFactory.
 */
package com.ixbevan.wxpay.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ShareDialog extends Dialog implements View.OnClickListener {
	/**
	 * NULL is reported when the user taps cancel instead of a target.
	 */
	public enum ShareTarget {
		NULL,
		FRIEND,
		MOMENTS,
		FTF;

		/**
		 * Gives callers their own array of the constants to modify freely.
		 */
		static public ShareTarget[] copyValues() {
			return values().clone();
		}
	}

	public interface OnShareSelectedListener {
		public void onShareSelected(ShareTarget target);
	}

	private LinearLayout friendButton;
	private LinearLayout momentsButton;
	private LinearLayout ftfButton;
	private Button cancelButton;
	private OnShareSelectedListener listener;
	
	public ShareDialog(Context ctx, OnShareSelectedListener listener) {
		super(ctx);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		// The no-title feature must be requested before setContentView adds content, otherwise the
		// platform throws. The transparent background shows only the built layout.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(buildContentView(ctx));
		// The listener is assigned after building the views; no click can arrive before the dialog
		// is shown.
		this.listener = listener;
	}
	
	private LinearLayout buildContentView(Context ctx) {
		// Every size is given in dp and converted with SdkUtils.dpToPx so it scales with the
		// screen.
		final int dialogWidth = SdkUtils.dpToPx(ctx, 250);
		LinearLayout mainLayout = new LinearLayout(ctx);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, LayoutParams.WRAP_CONTENT));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout titleLayout = new LinearLayout(ctx);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				SdkUtils.dpToPx(ctx, 60)));
		// getInstance receives a non-null context here, so it returns the shared factory rather
		// than null.
		titleLayout.setBackgroundDrawable(ButtonStyleFactory.getInstance(ctx).getDrawable(0x0C000000));
		titleLayout.setOrientation(LinearLayout.VERTICAL);
		titleLayout.setGravity(Gravity.CENTER);
		
		TextView text = new TextView(ctx);
		text.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		text.setTypeface(Typeface.DEFAULT_BOLD);
		text.setTextColor(0xFF5C5C5C);
		text.setText("");
		titleLayout.addView(text);
		
		mainLayout.addView(titleLayout);
		
		LinearLayout optionLayout = new LinearLayout(ctx);
		optionLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		optionLayout.setOrientation(LinearLayout.HORIZONTAL);
		optionLayout.setBackgroundColor(Color.WHITE);

		// Each option layout is stored so that onClick can match the clicked view against it.
		friendButton = createOption(ctx, 0x04000003, "");
		optionLayout.addView(friendButton);
		
		momentsButton = createOption(ctx, 0x04000004, "");
		optionLayout.addView(momentsButton);
		
		ftfButton = createOption(ctx, 0x04000001, "");
		optionLayout.addView(ftfButton);
		
		mainLayout.addView(optionLayout);
		
		cancelButton = new Button(ctx);
		cancelButton.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, SdkUtils.dpToPx(ctx, 55)));
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setTypeface(Typeface.DEFAULT_BOLD);
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// The cancel label is white while pressed or focused and dark in every other state,
		// including disabled.
		cancelButton.setTextColor(ButtonStyleFactory.getInstance(ctx).createColorStateList(0xFF3B3B3B,
				Color.WHITE, 0xFF3B3B3B));
		cancelButton.setText("取消");
		// The first image id is used for both the normal and the disabled state.
		ButtonStyleFactory.getInstance(ctx).setButtonBackground(cancelButton, 0x000C0007, 0x000C0008,
				0x000C0007);

		cancelButton.setOnClickListener(this);
		mainLayout.addView(cancelButton);
		
		return mainLayout;
	}
	
	/**
	 * Builds one 90 dp wide clickable column with a 50 dp logo loaded by id over a 14 sp label.
	 * The dialog handles its clicks.
	 */
	private LinearLayout createOption(Context ctx, int logo, String text) {
		LinearLayout ll = new LinearLayout(ctx);
		ll.setLayoutParams(new LinearLayout.LayoutParams(SdkUtils.dpToPx(ctx, 90),
				LayoutParams.WRAP_CONTENT));
		ll.setPadding(0, SdkUtils.dpToPx(ctx, 10), 0, SdkUtils.dpToPx(ctx, 10));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		
		ImageView logoImg = new ImageView(ctx);
		logoImg.setLayoutParams(new LinearLayout.LayoutParams(SdkUtils.dpToPx(ctx, 50),
				SdkUtils.dpToPx(ctx, 50)));
		logoImg.setImageDrawable(ButtonStyleFactory.getInstance(ctx).getDrawable(logo));
		ll.addView(logoImg);
		
		TextView textView = new TextView(ctx);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = SdkUtils.dpToPx(ctx, 6);
		textView.setLayoutParams(lp);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setTextColor(0xFF3E3E3E);
		textView.setText(text);
		ll.addView(textView);
		
		ll.setOnClickListener(this);
		
		return ll;
	}

	private void notifySelected(ShareTarget target) {
		// The dialog is closed before the listener runs. A null listener only closes it.
		dismiss();
		if(listener != null) {
			listener.onShareSelected(target);
		}
	}
	
	@Override
	public void onClick(View view) {
		// Matching is by object identity, so clicks from any view other than these four do
		// nothing. Only onClick calls notifySelected in this class.
		if(view == cancelButton) {
			notifySelected(ShareTarget.NULL);
		}
		else if(view == friendButton) {
			notifySelected(ShareTarget.FRIEND);
		}
		else if(view == momentsButton) {
			notifySelected(ShareTarget.MOMENTS);
		}
		else if(view == ftfButton) {
			notifySelected(ShareTarget.FTF);
		}
	}

}
