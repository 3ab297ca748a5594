/*
 * Creates a server order off the main thread. doInBackground posts the seven string parameters,
 * plus the role and zone from the game data, to /pay/order through UserVerifyTask.post. The
 * callback then receives the order on the main thread.
 */
package com.ixbevan.pay.task;

import android.content.Context;
import android.os.AsyncTask;

import com.ixbevan.pay.login.IXUserGameData;
import com.ixbevan.pay.model.OrderInfo;

import org.json.JSONObject;

/**
 * 向服务器下单：参数为 userId, subject, productId, amount(分), extraData(游戏订单号), extParam(type=...), createTime(秒)
 */
public class OrderTask extends AsyncTask<String, Void, OrderInfo> {

	public interface Callback {
		void onCancel();

		void onOrderCreated(OrderInfo orderInfo);
	}

	private final Context context;
	private final Callback callback;
	private final IXUserGameData gameData;

	public OrderTask(Context context, Callback callback, IXUserGameData gameData) {
		// Only the application context is kept, so the task never holds the caller's activity.
		this.context = context.getApplicationContext();
		this.callback = callback;
		this.gameData = gameData;
	}

	@Override
	protected OrderInfo doInBackground(String... params) {
		// params must hold at least seven entries in the documented order. gameData must be
		// non-null, because its getters are called here.
		JSONObject reply = UserVerifyTask.post(context, "/pay/order", "userId", params[0],
				"subject", params[1], "productId", params[2], "amount", params[3],
				"extraData", params[4], "extParam", params[5], "createTime", params[6],
				"roleId", gameData.getUserRoleId(), "zoneId", gameData.getUserZoneId());
		// A failed request gives null, and onPostExecute hands that null to onOrderCreated
		// unchanged.
		if (reply == null) {
			return null;
		}
		OrderInfo order = new OrderInfo();
		order.orderId = reply.optString("orderId");
		order.payData = reply.optString("payData");
		return order;
	}

	@Override
	protected void onPostExecute(OrderInfo orderInfo) {
		callback.onOrderCreated(orderInfo);
	}

	@Override
	protected void onCancelled() {
		// AsyncTask calls this instead of onPostExecute when the task is cancelled.
		callback.onCancel();
	}
}
