/*
 * Opens the share dialog for an activity and chooses between two paths depending on connectivity.
 * With a network, the dialog shows a loading state while a background ServerCheckTask queries the
 * server; FeatureCallback receives that result on the main thread and passes it to the dialog.
 * Without a network, sharing starts at once. The dialog is created first because every later step
 * reads its owner activity.
 */
package com.ixbevan.shareapp.api;

import android.app.Activity;
import android.content.Context;

import com.ixbevan.shareapp.obfuscated.AppInfo;
import com.ixbevan.shareapp.obfuscated.FeatureCallback;
import com.ixbevan.shareapp.obfuscated.Logger;
import com.ixbevan.shareapp.obfuscated.ServerCheckTask;
import com.ixbevan.shareapp.obfuscated.ShareDialog;

public class IXShareApi
{
    private static final String TAG = "IXShareApi";

    public static void shareApp(Activity activity, IXShareCallback cb)
    {
        Logger.log( TAG, "shareApp entry!" );
        ShareDialog shareDlg = new ShareDialog(activity, cb);
        // Returns before show() when the owner activity is unusable, so the dialog is never
        // displayed and no server check starts.
        if (AppInfo.isValidActivity(shareDlg.getOwnerActivity()) == false)
        {
            return;
        }
        shareDlg.localCacheEnabled = AppInfo.shouldUseLocalCache(shareDlg.getOwnerActivity());
        shareDlg.show();
        if (AppInfo.isNetworkAvailable(shareDlg.getOwnerActivity()))
        {
            shareDlg.contentView.showLoading("");
            Context context = shareDlg.getOwnerActivity().getApplicationContext();
            FeatureCallback cbk = new FeatureCallback(shareDlg);
            // Ask the server in the background; the result is delivered on the main thread
            Thread t = new Thread(new ServerCheckTask(context, cbk));
            t.start();
        }
        else
        {
            // Offline path: no server check runs, so sharing begins right after show().
            shareDlg.startShare(shareDlg.getOwnerActivity());
        }
    }
}
