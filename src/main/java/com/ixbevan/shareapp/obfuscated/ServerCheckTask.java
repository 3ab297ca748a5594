/*
 * A Runnable that calls ServerApi.check on the thread executing it, then posts the result through
 * a Handler bound to the main looper, so the callback runs on the main thread. With a null
 * callback the result is computed and then dropped.
 */
package com.ixbevan.shareapp.obfuscated;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ServerCheckTask
  implements Runnable
{
  final Context context;
  final ServerApi.Callback callback;

  public ServerCheckTask(Context context, ServerApi.Callback callback)
  {
    this.context = context;
    this.callback = callback;
  }

  @Override
  public final void run()
  {
    // The blocking network call happens here, so this run() must execute on a worker thread, never
    // on the main thread.
    final ServerApi.CheckResult result = ServerApi.check(this.context);
    if (this.callback != null)
    {
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(new Runnable()
      {
        @Override
        public final void run()
        {
          ServerCheckTask.this.callback.onResult(result);
        }
      });
    }
  }
}
