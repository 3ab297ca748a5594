/*
 * Callback for extension functions, receiving a request code and an Intent of data.
 */
package com.ixbevan.pay.app;

import android.content.Intent;

public interface IXExtFuncListener {
	void onExtFuncCallback(int requestCode, Intent data);
}
