/*
 * Shows queued push messages one at a time as overlays on the current activity. enqueue appends to
 * a static queue; after start, a PollThread posts message 200 to a main-looper Handler every 50
 * ms. Each 200 takes the head of the queue, dispatches it and discards everything else waiting.
 * dispatchMessage picks an overlay and a display time by message type, showPopup attaches the
 * overlay and sets busy, and a Timer later posts 201 to remove it on the main thread and clear
 * busy. start must run first because it sets the activity and the handler; stop ends polling and
 * drops pending handler messages.
 */
package com.ixbevan.crm.message;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixbevan.crm.ImageDownloadTask;
import com.ixbevan.crm.PushMessage;
import com.ixbevan.crm.PushPropMessage;
import com.ixbevan.crm.PushScrawlMessage;
import com.ixbevan.crm.PushTextMessage;
import com.ixbevan.crm.ui.BaseOverlay;
import com.ixbevan.crm.ui.FrameAnimOverlay;
import com.ixbevan.crm.ui.ImagePreviewOverlay;
import com.ixbevan.crm.ui.SnowOverlay;
import com.ixbevan.crm.ui.TextOverlay;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

public class MessageDispatcher {
    private static MessageDispatcher instance;

    private static Activity activity;

    private static Handler handler;

    /**
     * Milliseconds the current overlay stays up. dispatchMessage writes it just before showPopup
     * reads it to schedule removal, so it always holds the last dispatched message's value.
     */
    private static int displayDelay = 2000;

    /**
     * Only the head is shown on each poll, and the rest is cleared.
     */
    private static Queue<PushMessage> queue = new LinkedList<PushMessage>();

    String tag = "MessageDespatcher";

    private PollThread pollThread = new PollThread();

    /**
     * True from attaching an overlay until its removal timer fires; while set, both polls and new
     * popups do nothing.
     */
    private static volatile boolean busy = false;

    /**
     * Loop condition for PollThread; stop sets it and start resets it.
     */
    private volatile boolean stopped = false;

    private MessageDispatcher() {
    }

    /**
     * Creates the single instance lazily under the class lock, so concurrent callers get the same
     * object.
     */
    public static MessageDispatcher getInstance() {
        synchronized (MessageDispatcher.class) {
            if (instance == null) {
                instance = new MessageDispatcher();
            }
            return instance;
        }
    }

    /**
     * Returns without showing for a null overlay, a missing or finishing activity, or while
     * another overlay is up. The timer runs on its own thread, so it hands removal to the
     * main-thread handler as message 201 and cancels itself after its single run.
     */
    private static void showPopup(final BaseOverlay overlay) {
        if (overlay == null) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (busy) {
            return;
        }
        overlay.attach(activity);
        busy = true;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message removeMsg = handler.obtainMessage(201);
                removeMsg.obj = overlay;
                handler.sendMessage(removeMsg);
                busy = false;
                timer.cancel();
            }
        }, displayDelay);
    }

    private static void dispatchMessage(PushMessage msg) {
        if (busy) {
            return;
        }
        if (null == msg) {
            return;
        }
        switch (msg.getType()) {
            case 1:
                // 显示2s
                if (msg instanceof PushTextMessage) {
                    displayDelay = 2000;
                    PushTextMessage pushTextMessage = (PushTextMessage) msg;
                    TextOverlay textOverlay = new TextOverlay(pushTextMessage.getMsgText(), pushTextMessage.getXPercent(), pushTextMessage.getYPercent());
                    showPopup(textOverlay);
                }
                break;
            case 2:
                if (msg instanceof PushScrawlMessage) {
                    // 显示2s
                    displayDelay = 2000;
                    final PushScrawlMessage scrawl = (PushScrawlMessage) msg;
                    // Every scrawl downloads into the same cache file, replacing the previous
                    // image.
                    final File file = new File(activity.getCacheDir(), "receivePaint.png");
                    // The download is asynchronous and busy stays false until onSuccess calls
                    // showPopup, so polls may dispatch other messages in the meantime. If one of
                    // those is on screen by then, this image is dropped; a failed download shows
                    // nothing.
                    ImageDownloadTask task = new ImageDownloadTask(new ImageDownloadTask.ImageDownloadCallback() {
                        @Override
                        public void onSuccess() {
                            ImagePreviewOverlay imagePreviewOverlay = new ImagePreviewOverlay(file);
                            showPopup(imagePreviewOverlay);
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                    task.execute(scrawl.getImgUrl(), file.toString());
                }
                break;
            case 3:
                if (msg instanceof PushPropMessage) {
                    // 显示时间
                    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
                        displayDelay = 8000;//显示8s
                    } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { //竖屏
                        displayDelay = 8000;//显示8s
                    }
                    PushPropMessage propMessage = (PushPropMessage) msg;
                    int snowType = propMessage.getPropNum();
                    BaseOverlay overlay = null;
                    // Prop number 1 plays a frame animation for 1.6 s; any other number, including
                    // 0, becomes a SnowOverlay of that type for the time chosen above.
                    if (snowType == 1) {
                        displayDelay = 1600;
                        overlay = new FrameAnimOverlay();
                    } else {
                        overlay = new SnowOverlay(snowType);
                    }
                    showPopup(overlay);
                }
                break;
            default:
                break;
        }
    }

    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()) { // we need to use the handler of main thread to create and destroy the light view.
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 200:
                        if (!busy && activity != null) { // can show new popup once the last has been dismissed, until stop
                            if (!queue.isEmpty()) { // make sure there are meesages in the queue
                                // get the first message from head
                                PushMessage pushMessage = queue.poll();
                                MessageDispatcher.dispatchMessage(pushMessage);
                                if (queue.size() > 0) { // 消息缺省策略，若队列中有没处理完的消息，全部丢弃
                                    queue.clear();
                                }
                            }
                        }
                        break;
                    // Posted by showPopup's timer once displayDelay has passed.
                    case 201:
                        if (msg.obj != null && msg.obj instanceof BaseOverlay) {
                            ((BaseOverlay) msg.obj).removeFromWindow();
                        }
                        break;
                }
            }
        };
    }

    /**
     * activity is static, so this replaces it for every caller. Each call builds a new handler and
     * a new PollThread, and stopped is shared with any thread from an earlier start.
     */
    public void start(Activity act) {
        this.activity = act;
        stopped = false;
        // 初始化handler
        initHandler();
        // 启动轮询线程
        pollThread = new PollThread();
        if (!pollThread.isAlive()) {
            pollThread.start();
        }
    }

    public void enqueue(PushMessage message) {
        if (message == null) {
            return;
        }
        queue.add(message);
    }

    /**
     * Removes queued poll and removal messages, ends the poll loop and clears the activity so
     * later polls dispatch nothing; queued push messages are kept.
     */
    public void stop() {
        if (handler != null) {
            handler.removeMessages(200);
            handler.removeMessages(201);
        }
        stopped = true;
        pollThread = null;
        activity = null;
    }

    /**
     * Posts poll message 200 about every 50 ms until stopped; an interrupt is printed and the loop
     * continues.
     */
    class PollThread extends Thread {
        @Override
        public void run() {
            while (!stopped) {
                try {
                    if (handler != null) { // 保证handler不为空
                        Message msg = handler.obtainMessage(200);
                        handler.sendMessage(msg);
                    }
                    sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
