/*
 * Payment outcome callbacks: a result on success or pending, and a message on failure.
 */
package com.ixbevan.pay.pay;

public interface IXPayListener {
	void onSuccess(IXPayResult result);

	void onFail(String message);

	void onPending(IXPayResult result);
}
