/*
 * Callback used by the exit flow, given the activity and a gameExit flag.
 */
package com.ixbevan.pay.app;

import android.app.Activity;

public interface IXExitListener {
	void onExit(Activity activity, boolean gameExit);
}
