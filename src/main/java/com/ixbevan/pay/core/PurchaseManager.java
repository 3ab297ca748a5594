/*
 * Runs an in-app purchase. pay checks the login, role data, listener and price, then shows a
 * PayDialog; once a pay type is chosen it creates a server order through OrderTask, pays through
 * the Alipay PayTask or IXWXPayProxy, and reports the outcome to the caller's listener and, as a
 * "pay" event, to AStatAgent. The singleton's fields carry the current purchase across these
 * callbacks, and each new purchase overwrites them. The Alipay result comes back through handler,
 * and PayResult parses its raw string.
 */
package com.ixbevan.pay.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ixbevan.pay.IXProxy;
import com.ixbevan.pay.dialog.PayDialog;
import com.ixbevan.pay.login.IXUser;
import com.ixbevan.pay.login.IXUserGameData;
import com.ixbevan.pay.model.OrderInfo;
import com.ixbevan.pay.pay.IXPayListener;
import com.ixbevan.pay.pay.IXPayResult;
import com.ixbevan.pay.storage.PropertyFileStore;
import com.ixbevan.pay.storage.StringDecoder;
import com.ixbevan.pay.task.OrderTask;
import com.ixbevan.stat.AStatAgent;
import com.ixbevan.wxpay.sdk.IXProgressUtil;
import com.ixbevan.wxpay.sdk.IXWXPayProxy;

import java.util.HashMap;
import java.util.Map;

public class PurchaseManager {
	private static PurchaseManager instance = null;

	private PayDialog payDialog;
	/**
	 * The application context of the latest pay call; reportStatus sends nothing until it is set.
	 */
	private Context context;

	private PurchaseManager() {
	}

	public static PurchaseManager getInstance() {
		if (instance == null) {
			synchronized (PurchaseManager.class) {
				instance = new PurchaseManager();
			}
		}

		return instance;
	}

	/**
	 * Each event carries orderId and amount as they stand in the fields when the call is made.
	 */
	final void reportStatus(String status, String reason) {
		if (this.context != null) {
			Map<String, String> ext = new HashMap<String, String>();
			ext.put("status", status);
			ext.put("orderId", this.orderId);
			ext.put("amount", this.amount);
			ext.put("reason", reason);

			AStatAgent.event(context, "pay", ext);
		}
	}

	/**
	 * amount is set when a pay type is chosen, while orderId and listener are set once the order
	 * exists; handler and the IXWXPayProxy callback read all three.
	 */
	String orderId;
	String amount;
	IXPayListener listener;

	public void pay(final Activity activity, final String productId,
			final String goodsName, final String goodsCount,
			final int priceFen, final String extraData, Intent intent,
			final IXPayListener listener) {
		// The preconditions are checked in this order: login, role data, listener, then a price
		// above zero. Each failure shows a toast and returns without calling the listener.
		IXUser user = LoginManager.getInstance().getUser();
		if (user == null) {
			Toast.makeText(activity, "请先登录!", Toast.LENGTH_SHORT).show();
			return;
		}

		IXUserGameData gameData = LoginManager.getInstance().getGameData();
		if (gameData == null) {
			Toast.makeText(activity, "请先设置玩家游戏信息!", Toast.LENGTH_SHORT).show();
			return;
		}

		if (listener == null) {
			Toast.makeText(activity, "客户端支付回调不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}

		if (priceFen <= 0) {
			Toast.makeText(activity, "金额不能为0!", Toast.LENGTH_SHORT).show();
			return;
		}

		Context appContext = activity.getApplicationContext();
		this.context = appContext;

		// Without a network, nothing more happens: no dialog is shown and the listener is not
		// called.
		boolean hasNetwork = StringDecoder.checkNetwork(appContext);
		if (hasNetwork) {
			// Bumps the counter named "time" in PropertyFileStore on each purchase attempt that
			// gets this far.
			PropertyFileStore.getInstance().incrementCount(activity, "time");
			payDialog = new PayDialog(
					activity,
					goodsCount + goodsName, priceFen,
					new PayDialog.PayChoiceListener() {
						@Override
						public void onChoose(PayDialog.PayType payType) {
							// Choosing no pay type counts as a cancel.
							if (payType == PayDialog.PayType.NULL) {
								reportStatus("fail", "支付取消.");
								listener.onFail("支付取消.");
								return;
							}
							
							// The price in fen as digits, so 600 becomes "600"; the success paths
							// later parse it back with Integer.parseInt.
							amount = String.valueOf(priceFen);
							OrderTask orderTask = new OrderTask(activity, new OrderTask.Callback() {
								@Override
								public void onCancel() {
									IXProgressUtil.dismiss(progressDialog);

									Toast.makeText(activity, "下单被取消", Toast.LENGTH_SHORT).show();
									reportStatus("fail", "下单被取消");
									listener.onFail("下单被取消");
								}

								@Override
								public void onOrderCreated(OrderInfo orderInfo) {
									IXProgressUtil.dismiss(progressDialog);
									
									// An order with no id or no pay data fails without a
									// reportStatus event, unlike the cancel paths.
									if (orderInfo == null || TextUtils.isEmpty(orderInfo.orderId) || TextUtils.isEmpty(orderInfo.payData)) {
										Toast.makeText(activity, "下单失败，请重新下单!", Toast.LENGTH_SHORT).show();
										listener.onFail("下单失败，请重新下单!");
										return;
									}
									
									orderId = orderInfo.orderId;
									// The listener goes into the field only now, so handler and
									// the IXWXPayProxy callback report to the caller of this
									// purchase.
									PurchaseManager.this.listener = listener;
									switch (payType) {
									case ALIPAY: {
										// PayTask.pay runs on a new thread, and its raw result
										// string is posted to handler as message 1, where it is
										// parsed.
										Runnable payRunnable = new Runnable() {
											@Override
											public void run() {
												PayTask alipay = new PayTask(activity);
												String result = alipay.pay(orderInfo.payData,
														true);

												Message msg = new Message();
												msg.what = 1;
												msg.obj = result;
												
												handler.sendMessage(msg);
											}
										};

										Thread payThread = new Thread(payRunnable);
										payThread.start();
									}
										break;

									case WEIXINPAY:
										IXWXPayProxy
												.getInstance().pay(activity,
														orderInfo.payData,
														new IXWXPayProxy.OnWXPayListener() {
															@Override
															public void onFinish(
																	IXWXPayProxy.IXWXPayStatus status) {
																switch (status) {
																case SUCCESS:
																	// A successful payment appends a "wx" record with
																	// the amount before the caller is told; the Alipay
																	// path in handler does the same with "ali".
																	PropertyFileStore.getInstance().appendRecord(activity, "wx", amount);
																	IXPayResult payResult = new IXPayResult(
																			orderId,
																			LoginManager.getInstance().getUser().getChannelUserId(),
																			LoginManager.getInstance().getUser().getChannelUserName());
																	IXProxy.getInstance().procPayData(
																			payResult,
																			Integer.parseInt(amount));
																	reportStatus("ok", orderId);
																	PurchaseManager.this.listener.onSuccess(payResult);
																	break;

																case CANCEL:
																	reportStatus("fail", "支付取消.");
																	PurchaseManager.this.listener.onFail("支付取消.");
																	break;

																default:
																	reportStatus("fail", "支付失败.");
																	PurchaseManager.this.listener.onFail("支付失败.");
																	break;
																}
															}
														});
										break;
									}
								}
							}, LoginManager.getInstance().getGameData());
							// typeName stays empty for any other pay type, which gives extParam
							// "type=".
							String typeName = "";
							switch (payType) {
							case ALIPAY:
								typeName = "alipay";
								break;
								
							case WEIXINPAY:
								typeName = "weixin";
								break;
							}
							String extParam = "type=" + typeName;
							
							// The current time in whole seconds, used as the order's creation
							// time.
							String createTime = String.valueOf(System.currentTimeMillis()/1000);
							// The arguments are the channel user id, the order title built from
							// count and name, the product id, the amount in fen, the caller's
							// extra data, the type parameter and the creation time.
							orderTask.execute(LoginManager.getInstance().getUser().getChannelUserId(), 
									goodsCount + goodsName,
									productId, amount, extraData, extParam, createTime);
							
							// Cancelling this progress dialog cancels the order task.
							progressDialog = IXProgressUtil.show(activity,
									"获取订单信息中，\n请稍候...",
									new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											orderTask.cancel(true);
										}
									});
						}
					});

			// Dismissing the pay dialog without a choice reports the same cancel as choosing NULL.
			payDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					reportStatus("fail", "支付取消.");
					listener.onFail("支付取消.");
				}
			});
			payDialog.show();
		}
	}

	Dialog progressDialog;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates this singleton, so
	 * handleMessage runs on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				PayResult payResult = new PayResult((String) msg.obj);

				String resultInfo = payResult.resultStatus;
				// Status "9000" is handled as success and "8000" as pending; anything else,
				// including a null status from a result that failed to parse, is a failure with
				// the status as its message.
				if (TextUtils.equals(resultInfo, "9000")) {
					if (listener != null) {
						if (context != null) {
							PropertyFileStore.getInstance().appendRecord(context, "ali", amount);
						}

						IXPayResult result = new IXPayResult(orderId,
								LoginManager.getInstance().getUser()
										.getChannelUserId(),
								LoginManager.getInstance().getUser()
										.getChannelUserName());
						IXProxy.getInstance().procPayData(result,
								Integer.parseInt(amount));
						reportStatus("ok", orderId);
						listener.onSuccess(result);
					}
				} else if (TextUtils.equals(resultInfo, "8000")) {
					if (listener != null) {
						IXPayResult result = new IXPayResult(orderId,
								LoginManager.getInstance().getUser()
										.getChannelUserId(),
								LoginManager.getInstance().getUser()
										.getChannelUserName());
						reportStatus("pending", orderId);
						listener.onPending(result);
					}
				} else {
					if (listener != null) {
						reportStatus("fail", resultInfo);
						listener.onFail(resultInfo);
					}
				}

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Parses a string of "key={value}" items separated by ";".
	 */
	public class PayResult {
		String resultStatus;
		String result;
		String memo;

		public PayResult(String rawResult) {
			try {
				// Any exception, for example from a null rawResult, leaves the fields not yet
				// filled as null.
				String[] resultParams = rawResult.split(";");
				for (String item : resultParams) {
					if (item.startsWith("resultStatus")) {
						this.resultStatus = extractValue(item, "resultStatus");
					}

					if (item.startsWith("result")) {
						this.result = extractValue(item, "result");
					}

					if (item.startsWith("memo")) {
						this.memo = extractValue(item, "memo");
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Takes the text between "key={" and the item's last "}", so "memo={ok}" gives "ok" and
		 * "memo={}" gives an empty string.
		 */
		private String extractValue(String content, String key) {
			String prefix = key + "={";

			int startPos = content.indexOf(prefix);
			return content.substring(startPos + prefix.length(),
					content.lastIndexOf("}"));
		}

		@Override
		public String toString() {
			return "resultStatus={" + this.resultStatus + "};memo={"
					+ this.memo + "};result={" + this.result + "};";
		}
	}
}
