/*
 * Plays a fixed sequence of bitmap frames as a full-screen animation, then hides itself. start
 * refills a queue with seven frame ids and launches a FrameThread. Every 200 ms that thread polls
 * the next frame, loads its bitmap through DrawableLoader, computes offsets, rotates and scales
 * the bitmap, and requests a redraw, after which onDraw paints it at the frame's offsets. When the
 * queue runs out, the thread sends message 201 to a main-looper handler that hides the view, and
 * stop ends the loop and releases the bitmap on the UI thread. The handler, context and instance
 * are static, so they refer to the most recently constructed view.
 */
package com.ixbevan.crm.ui.component;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;

import com.ixbevan.crm.DrawableLoader;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class IXFrameAnimView extends View {

    /**
     * volatile so the frame thread sees when stop or start replaces it; the run loop exits once
     * this field no longer points at that thread.
     */
    private volatile FrameThread animThread;
    private static Handler handler;
    private boolean running = false;

    /**
     * Shared by all instances: each constructor overwrites them, so message 201 hides whichever
     * view was created last.
     */
    private static Context context = null;
    private static IXFrameAnimView instance = null;
    private final Paint paint = new Paint();

    public int screenWidth;
    public int screenHeight;
    private BitmapFrame currentFrame;
    private Bitmap currentBitmap;
    private long lastFrameTime;
    private int frameIntervalMs;
    /**
     * Holds BitmapFrame objects in playback order; the frame thread consumes them with poll, so
     * each start must refill the queue.
     */
    private Queue frameQueue;

    public IXFrameAnimView(Context context) {
        super(context);

        this.lastFrameTime = 0L;
        this.frameIntervalMs = 200;
        this.frameQueue = new LinkedBlockingQueue();

        this.context = context;
        this.instance = this;

        initHandler();
        updateScreenSize();
    }

    /**
     * For non-square bitmaps, returns screenWidth divided by bitmap width so the scaled width
     * fills the screen; square bitmaps keep scale 1 and null gives -1. Example: a 540-wide frame
     * on a 1080-wide screen gives 2.0.
     */
    private float scaleToWidth(Bitmap bi) {
        float scale = -1.0F;
        if (bi != null) {
            float bw = bi.getWidth();
            if (bw != bi.getHeight()) { //非方形的图片
                scale = (screenWidth / bw);
            } else {
                scale = 1.0F;
            }
        }
        return scale;
    }

    /**
     * Same rule for height: a non-square bitmap is stretched until its height equals screenHeight,
     * independently of the width factor, so its aspect ratio may change.
     */
    private float scaleToHeight(Bitmap bi) {
        float scale = -1;

        if (bi != null) {
            float bw = bi.getWidth();
            float bh = bi.getHeight();

            if (bw != bh) {
                //非方形图片
                scale = screenHeight / bh;
            } else {
                scale = 1;
            }
        }
        return scale;
    }

    /**
     * Only square bitmaps get an offset, which centers them when they are narrower than the
     * screen; e.g. a 400-pixel square on a 1080-wide screen starts at x 340. Non-square bitmaps
     * stay at 0 because they are scaled to fill the screen.
     */
    private float horizontalOffset(Bitmap bi) {
        float offset = 0.0F;
        if (bi != null) {
            float bh = bi.getHeight();
            float bw = bi.getWidth();
            if (bh == bw) { //方形图片
                if (screenWidth > bw) {
                    offset = (float) ((screenWidth - bw) / 2.0D);
                } else {
                    offset = 0.0F;
                }
            }
        }
        return offset;
    }

    /**
     * Vertical counterpart: a 400-pixel square on a 1920-tall screen is drawn at y 760.
     */
    private float verticalOffset(Bitmap bi) {
        float offset = 0.0F;
        if (bi != null) {
            float bh = bi.getHeight();
            if (bh == bi.getWidth()) {
                if (screenHeight > bh) {
                    offset = (float) ((screenHeight - bh) / 2.0D);
                } else {
                    offset = 0F;
                }
            }
        }
        return offset;
    }

    /**
     * Creates the handler on the main looper, so message 201 and the release posted by stop both
     * run on the UI thread; it is skipped if no context has been stored.
     */
    private static void initHandler() {

        if (context != null) {
            handler = new Handler(context.getMainLooper()) {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 201: // animation finished, hide the view
                            instance.setVisibility(View.INVISIBLE);
                            break;
                    }
                }
            };
        }
    }

    private void updateScreenSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Any orientation other than portrait, including an undefined one, is treated as landscape.
     */
    private boolean isLandscape() {
        int orientation = context.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The ids are passed to DrawableLoader in this order; each frame added or removed changes the
     * animation length by 200 ms.
     */
    private void fillFrameQueue() {

        if (frameQueue != null) {
            BitmapFrame frame;

            // drawable ids of the animation frames, in playback order
            frame = new BitmapFrame();
            frame.setPicId(1073741849);
            frameQueue.add(frame);

            frame = new BitmapFrame();
            frame.setPicId(1073741850);
            frameQueue.add(frame);

            frame = new BitmapFrame();
            frame.setPicId(1073741851);
            frameQueue.add(frame);

            frame = new BitmapFrame();
            frame.setPicId(1073741852);
            frameQueue.add(frame);

            frame = new BitmapFrame();
            frame.setPicId(1073741853);
            frameQueue.add(frame);

            frame = new BitmapFrame();
            frame.setPicId(1073741854);
            frameQueue.add(frame);

            frame = new BitmapFrame();
            frame.setPicId(1073741855);
            frameQueue.add(frame);
        }
    }

    /**
     * The view becomes visible on every call, but a new thread starts only when none is running,
     * so repeated calls do not stack threads. The queue is cleared before refilling so leftovers
     * from an interrupted run are not replayed.
     */
    public void start() {
        setVisibility(View.VISIBLE);
        if (!running) {
            running = true;
            if (frameQueue != null) {
                frameQueue.clear();
                fillFrameQueue();
                animThread = new FrameThread();
                animThread.start();
            }
        }
    }

    /**
     * Clearing animThread makes the current thread leave at its next loop check, even if start
     * sets running again before then.
     */
    public void stop() {
        running = false;
        animThread = null;

        // onDraw may still be drawing the last frame, so the bitmap is let go on the UI thread,
        // unless a new start has taken it over by then.
        handler.post(new Runnable() {
            public void run() {
                if (currentBitmap != null && !running) {
                    currentBitmap.recycle();
                    currentBitmap = null;
                }
            }
        });
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateScreenSize();
    }

    /**
     * Nothing is drawn until the frame thread has set both a bitmap and a frame.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentBitmap != null && currentFrame != null) {
            canvas.drawBitmap(currentBitmap, currentFrame.getDrawX(), currentFrame.getDrawY(), paint);
        }
    }

    /**
     * Returns a copy rotated by createBitmap; when createBitmap hands back the source, the source
     * itself is returned.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, float rotateDegree) {

        if (bitmap == null) {
            return null;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegree);
        Bitmap rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix,
                false);
        if (rotaBitmap.equals(bitmap)) {
            rotaBitmap = bitmap;
        }
        return rotaBitmap;
    }

    /**
     * Scales by separate x and y factors, so a 1920 by 1080 bitmap with factors 0.5 and 1.0
     * becomes 960 by 1080.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, float scaleX, float scaleY) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(scaleX, scaleY);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        if (scaledBitmap.equals(bitmap)) {
            scaledBitmap = bitmap;
        }
        return scaledBitmap;
    }

    private class FrameThread extends Thread {
        private FrameThread() {
        }

        public void run() {

            // A thread that a stop and a new start have replaced leaves at its next frame.
            while (running && animThread == this) {
                try {
                    // The timestamp is taken before loading, so the sleep below subtracts the
                    // loading and scaling time from the frame interval.
                    lastFrameTime = System.currentTimeMillis();

                    if (frameQueue != null) {
                        if (frameQueue.size() > 0) {

                            currentFrame = ((IXFrameAnimView.BitmapFrame) frameQueue.poll());

                            if (currentFrame != null) {
                                // Loads the frame's drawable from the bundled resource archive by
                                // its id and takes its bitmap; a null bitmap ends the animation.
                                currentBitmap = ((BitmapDrawable) DrawableLoader.loadDrawable(context, "ixbevan_res/res_crm_1.3.dat", currentFrame.getPicId())).getBitmap();
                                if (currentBitmap != null) {

                                    // Offsets are computed before rotation and scaling; they are
                                    // nonzero only for square bitmaps, which are neither rotated
                                    // nor rescaled, so the offsets still fit the drawn bitmap.
                                    float drawX = horizontalOffset(currentBitmap);
                                    float drawY = verticalOffset(currentBitmap);
                                    currentFrame.setDrawX(drawX);
                                    currentFrame.setDrawY(drawY);


                                    float width = currentBitmap.getWidth();
                                    float height = currentBitmap.getHeight();
                                    // In portrait, non-square frames are turned 90 degrees before
                                    // scaling, so the scale factors are taken from the rotated
                                    // width and height.
                                    if (!isLandscape()) {
                                        if (width != height) {
                                            currentBitmap = rotateBitmap(currentBitmap, 90);
                                        }
                                    }

                                    float scaleX = scaleToWidth(currentBitmap);
                                    float scaleY = scaleToHeight(currentBitmap);
                                    currentBitmap = scaleBitmap(currentBitmap, scaleX, scaleY);
                                    postInvalidate();
                                } else {
                                    IXFrameAnimView.this.stop();
                                    return;
                                }
                            } else {
                                IXFrameAnimView.this.stop();
                                return;
                            }
                        } else {
                            //send message dismiss anim
                            Message msg = handler.obtainMessage(201);
                            handler.sendMessage(msg);

                            IXFrameAnimView.this.stop();
                        }

                        // Example: if this frame took 70 ms to load, the thread sleeps 130 ms; if
                        // it took longer than 200 ms, the next frame starts at once.
                        long nextFrameDelay = frameIntervalMs + lastFrameTime - System.currentTimeMillis();
                        if (nextFrameDelay > 0) {
                            Thread.sleep(nextFrameDelay);
                        }
                    } else {
                        IXFrameAnimView.this.stop();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Pairs a drawable id with the position where onDraw draws that frame's bitmap.
     */
    private class BitmapFrame {
        private int picId;
        private float drawX;
        private float drawY;

        private BitmapFrame() {
        }

        public int getPicId() {
            return this.picId;
        }

        public void setDrawX(float x) {
            this.drawX = x;
        }

        public void setPicId(int id) {
            this.picId = id;
        }

        public float getDrawX() {
            return this.drawX;
        }

        public void setDrawY(float y) {
            this.drawY = y;
        }

        public float getDrawY() {
            return this.drawY;
        }

        public String toString() {
            return "BitmapFrame [picId=" + this.picId + ", drawX=" + this.drawX + ", drawY=" + this.drawY + "]";
        }
    }
}
