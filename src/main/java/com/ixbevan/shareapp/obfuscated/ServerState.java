/*
 * Process-wide singleton holding a transaction counter. endTransaction decrements it but never
 * below zero, and both methods synchronise on the singleton itself.
 */
package com.ixbevan.shareapp.obfuscated;

public final class ServerState
{
  static ServerState INSTANCE = new ServerState();
  /**
   * The same object as INSTANCE, so locking on either one is equivalent.
   */
  static final Object lock = INSTANCE;
  int transCount = 0;

  private ServerState() {}

  public static ServerState getInstance()
  {
    return INSTANCE;
  }

  public final void endTransaction()
  {
    synchronized (INSTANCE)
    {
      Logger.log("IXServerState", "one trans end");
      // A counter at 2 drops to 1, while a counter already at 0 stays at 0.
      if (this.transCount > 0) {
        this.transCount--;
      }
      else
        this.transCount = 0;
    }
  }

  public final int getTransactionCount()
  {
    synchronized (INSTANCE)
    {
      Logger.log("IXServerState", "trans count: " + this.transCount);
      return this.transCount;
    }
  }
}
