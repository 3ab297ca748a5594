/*
 * A plain mutable pair that OrderTask fills from the fields of the server reply.
 */
package com.ixbevan.pay.model;

/** 服务器生成的订单：订单号与交给支付方式的支付数据 */
public class OrderInfo {
	public String orderId;
	public String payData;
}
