/*
 * An immutable payment outcome. Its three values are set once in the constructor, and no getter
 * exposes them.
 */
package com.ixbevan.pay.pay;

/** 支付结果：订单号与付款的渠道用户 */
public class IXPayResult {
	private final String orderId;
	private final String channelUserId;
	private final String channelUserName;

	public IXPayResult(String orderId, String channelUserId, String channelUserName) {
		this.orderId = orderId;
		this.channelUserId = channelUserId;
		this.channelUserName = channelUserName;
	}
}
