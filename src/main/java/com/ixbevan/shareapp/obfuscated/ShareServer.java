/*
 * Runs the share HTTP server on its own thread. It binds the first free port from 18341 up to
 * 18360, reports the outcome once through onServerCreated, and then accepts connections while
 * running stays true, giving each socket to a new ShareHttpThread. Listener calls are posted to a
 * Handler bound to the constructing thread's looper. onServerExit is posted only after a
 * successful bind, once the accept loop ends or a throwable escapes it; a failed bind returns
 * without it.
 */
package com.ixbevan.shareapp.obfuscated;

import android.content.Context;
import android.os.Handler;

import java.net.ServerSocket;
import java.net.Socket;

public final class ShareServer extends Thread {
    /**
     * Ports tried run from SERVER_PORT_START to SERVER_PORT_START + SERVER_PORT_RETRY - 1, that is
     * 18341 to 18360.
     */
    private static final int SERVER_PORT_START = 18341;
    private static final int SERVER_PORT_RETRY = 20;

    private Handler handler = null;
    private Context appContext = null;
    ServerListener listener = null;
    private boolean running = true;

    public static final class ServerStartResult {
        public boolean success = false;
        public String errorMessage = "";
        public int port = 0;

        public String toString() {
            return "success: " + success + " errmsg: " + errorMessage + " port: " + port;
        }
    }

    public static final class ServerExitInfo {
        public String message = "";

        public String toString() {
            return "message: " + message;
        }
    }

    public interface ServerListener {
        void onServerCreated(ServerStartResult result);

        void onServerExit(ServerExitInfo exitInfo);
    }

    public ShareServer(Context context, ServerListener serverListener) {
        appContext = context.getApplicationContext();
        listener = serverListener;
        // new Handler() binds to the calling thread's looper and throws if that thread has none,
        // so the server must be constructed on a looper thread.
        handler = new Handler();
    }

    public final void run() {
        Logger.log("TServer", "start server...");

        ServerStartResult startResult = new ServerStartResult();
        int port = SERVER_PORT_START;
        int tryCount = 0;
        ServerSocket ss = null;

        try {
            // Each failed bind records its error, so if all 20 ports fail, startResult holds the
            // last message; on success the loop breaks with ss open.
            while (tryCount < SERVER_PORT_RETRY) {
                try {
                    ss = new ServerSocket(port + tryCount);
                    startResult.success = true;
                    startResult.port = port + tryCount;
                    startResult.errorMessage = "success";
                    break;
                } catch (Throwable e) {
                    Logger.log("TServer", e);
                    startResult.success = false;
                    startResult.errorMessage = "" + e.getLocalizedMessage();
                }

                tryCount++;
            }

            Logger.log("TServer", "notifyServerCreate: " + startResult);

            if (listener != null) {
                // Posted exactly once per run, whether or not a port was bound.
                this.handler.post(new Runnable() {
                    public void run() {
                        listener.onServerCreated(startResult);
                    }
                });
            }

            if (startResult.success) {
                Logger.log("TServer", "server listening on port " + startResult.port + "...");

                while (running) {
                    try {
                        Logger.log("TServer", "start socket server");
                        // accept blocks until a client connects; each connection gets its own
                        // thread, so a long download does not hold up new connections.
                        // Per-connection failures are logged and the loop continues.
                        Socket sc = ss.accept();
                        Logger.log("TServer", "accept socket request");
                        ShareHttpThread th = new ShareHttpThread(appContext, sc);
                        th.start();
                    } catch (Exception ex) {
                        Logger.log("TServer", ex);
                    } catch (Error ex) {
                        Logger.log("TServer", ex);
                    }
                }
            } else {
                // no port could be bound: leave without an exit notification
                return;
            }
        } catch (Throwable e) {
            Logger.log("TServer", e);
        } finally {
            // Closing ss in finally frees the port however the loop ended.
            if (ss != null) {
                try {
                    ss.close();
                } catch (Exception ex) {
                    Logger.log("TServer", ex);
                } catch (Error ex) {
                    Logger.log("TServer", ex);
                }
            }
        }

        Logger.log("TServer", "server exit!");
        // The exit message is always empty.
        final ServerExitInfo exitInfo = new ServerExitInfo();
        exitInfo.message = "";
        Logger.log("TServer", "notifyServerExit: " + exitInfo);

        if (listener != null) {
            this.handler.post(new Runnable() {
                public void run() {
                    listener.onServerExit(exitInfo);
                }
            });
        }
    }
}
