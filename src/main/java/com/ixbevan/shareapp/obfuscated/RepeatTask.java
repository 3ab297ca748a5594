/*
 * A base class for polling. The thread is created with this task but not started, so callers set
 * repeatCount and intervalMs and then call thread.start().
 */
package com.ixbevan.shareapp.obfuscated;

/**
 * 在自己的线程中每隔 intervalMs 毫秒检查一次，最多 repeatCount 次；都未成功则 onTimeout。
 */
public abstract class RepeatTask implements Runnable {
    public int repeatCount = 1;
    public int intervalMs = 1000;
    public final Thread thread = new Thread(this);

    /** @return true 表示完成，不再检查 */
    protected abstract boolean check();

    protected abstract void onTimeout();

    @Override
    public final void run() {
        // A sleep follows every failed check, including the last one, so 5 checks at 1000 ms time
        // out about 5 seconds after start. A count of 0 or less times out at once, and an
        // interrupt ends the loop without calling onTimeout.
        for (int i = 0; i < repeatCount; i++) {
            if (check()) {
                return;
            }
            try {
                Thread.sleep(intervalMs);
            } catch (InterruptedException e) {
                return;
            }
        }
        onTimeout();
    }
}
