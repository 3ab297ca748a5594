/*
 * Shows a full-screen dialog with a transparent background that displays a goods name and a price
 * in fen, lets the user pick one of two payment options, and reports the choice through
 * PayChoiceListener. The constructor stores the arguments before inflating the layout, because
 * inflateLayout, through bindViews and bindContent, reads goodsName and priceFen while binding
 * views. Every view is found at runtime by resource name in the app's own package. onClick keeps
 * the two check boxes mutually exclusive, and both the confirm and back paths end in
 * finishWithType.
 */
package com.ixbevan.pay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PayDialog extends Dialog implements View.OnClickListener {
	private TextView titleBack;

	private RelativeLayout wxpayLayout;
	private RelativeLayout alipayLayout;

	private CheckBox alipayCheck;
	private CheckBox wxpayCheck;

	private TextView confirmButton;

	// 选项接口
	private PayChoiceListener listener;
	private String goodsName;
	/**
	 * Price in fen, hundredths of the displayed unit; bindContent divides it by 100 and formats it
	 * to two decimals, so 1999 shows as 19.99.
	 */
	private int priceFen;

	public PayDialog(Context context, String goodsName,
			int priceFen, PayChoiceListener listener) {
		super(context);
		this.setCancelable(true);
		// The back key cancels the dialog but a touch outside does not; a cancel closes it without
		// going through finishWithType, so the listener is not called.
		this.setCanceledOnTouchOutside(false);

		// 去掉标题栏，此句要放在 setContentView之前
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// 设置窗体背景为透明色
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		this.listener = listener;

		this.goodsName = goodsName;
		this.priceFen = priceFen;

		// 绑定内容布局
		this.setContentView(inflateLayout(context));

		// Applied after setContentView so the window fills the screen; with the transparent
		// background, the inflated layout decides what is visible.
		this.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
	}

	/**
	 * Looks up the title-bar back view and routes its clicks to onClick, where it ends the dialog
	 * with PayType.NULL.
	 */
	private void bindViews(RelativeLayout layout) {
		titleBack = (TextView) layout.findViewById(layout.getContext().getResources()
				.getIdentifier("com_ixbevan_dialog_title_back", "id",
						layout.getContext().getPackageName()));
		titleBack.setOnClickListener(this);
	}

	/**
	 * Dismisses first and then reports the choice, so the listener runs after the dialog has
	 * closed; with a null listener the dialog just closes.
	 */
	private void finishWithType(PayType payType) {
		// 回调结果给传入的监听对象
		this.dismiss();
		if (listener != null) {
			listener.onChoose(payType);
		}
	}

	/**
	 * Fills in the name and price, then makes this dialog the click listener for both option rows,
	 * both check boxes and the confirm view, so onClick can tell them apart by identity.
	 */
	private void bindContent(RelativeLayout layout) {
		Context context = layout.getContext();
		Resources resources = context.getResources();
		String packageName = context.getPackageName();

		// 获取条目控件
		TextView goodsNameTextView = (TextView) layout.findViewById(resources
				.getIdentifier("com_ixbevan_dialog_content_goodsname", "id",
						packageName));
		// 绑定内容
		goodsNameTextView.setText(goodsName);

		TextView goodsPriceTextView = (TextView) layout.findViewById(resources
				.getIdentifier("com_ixbevan_dialog_content_goodsprice", "id",
						packageName));
		// 绑定内容
		String price = String.format("%.2f", priceFen / 100.0f);
		goodsPriceTextView.setText(price);

		alipayLayout = (RelativeLayout) layout
				.findViewById(resources.getIdentifier(
						"com_ixbevan_dialog_alipay", "id", packageName));
		alipayLayout.setOnClickListener(this);

		alipayCheck = (CheckBox) layout
				.findViewById(resources.getIdentifier(
						"com_ixbevan_dialog_content_alipay_check", "id",
						packageName));
		alipayCheck.setOnClickListener(this);

		wxpayLayout = (RelativeLayout) layout
				.findViewById(resources.getIdentifier("com_ixbevan_dialog_wxpay", "id", packageName));
		wxpayLayout.setOnClickListener(this);

		wxpayCheck = (CheckBox) layout
				.findViewById(resources.getIdentifier(
						"com_ixbevan_dialog_content_wxpay_check", "id",
						packageName));
		wxpayCheck.setOnClickListener(this);

		confirmButton = (TextView) layout
				.findViewById(resources.getIdentifier("com_ixbevan_dialog_ok", "id",
						packageName));
		confirmButton.setOnClickListener(this);
	}

	/**
	 * 条目选择接口
	 * 
	 */
	public interface PayChoiceListener {
		/**
		 * 选择了条目时调用的接口
		 * */

		public void onChoose(PayType payType);
	}

	public enum PayType {
		NULL, ALIPAY, WEIXINPAY,
	}

	private View inflateLayout(final Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		RelativeLayout contentLayout = (RelativeLayout) inflater
				.inflate(
						context.getResources().getIdentifier(
								"com_ixbevan_layout_pay_dialog", "layout",
								context.getPackageName()), null);
		// 绑定控件
		bindViews(contentLayout);
		// 绑定内容
		bindContent(contentLayout);

		return contentLayout;
	}

	@Override
	public void onClick(View view) {
		if (view == titleBack) {
			finishWithType(PayType.NULL);
		} else if (view == alipayLayout || view == alipayCheck) {
			alipayCheck.setChecked(true);
			wxpayCheck.setChecked(false);
		} else if (view == wxpayLayout || view == wxpayCheck) {
			alipayCheck.setChecked(false);
			wxpayCheck.setChecked(true);
		} else if (view == confirmButton) {
			// Confirm with neither box checked does nothing and leaves the dialog open.
			if (alipayCheck.isChecked()) {
				finishWithType(PayType.ALIPAY);
			} else if (wxpayCheck.isChecked()) {
				finishWithType(PayType.WEIXINPAY);
			}
		}
	}
}
