/*
 * Animates a short snowfall over the screen. start() seeds a fixed batch of flakes above the
 * visible area and launches a background thread that, about fifteen times a second, moves each
 * flake down and sideways, drops flakes that have fallen far enough, and asks the view to redraw.
 * onDraw paints the same bitmap at each flake position, so nothing shows until setSnowPicId has
 * loaded that bitmap. The flake list is shared by both threads, and every access to it is
 * synchronized on the list. When the last flake is gone, the thread calls stop() and then the
 * optional callback.
 */
package com.ixbevan.crm.ui.component;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.ixbevan.crm.DrawableLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class IXPropSnowView extends View {
    private final Paint paint = new Paint();
    private List<Snowflake> snowflakes;
    /**
     * Number of flakes seeded by each start(); fallSpeed also starts at this value until
     * initMetrics replaces it.
     */
    private final int flakeCount = 25;
    private static final Random random = new Random();
    /**
     * Volatile because the worker thread compares itself with this field on every frame, while
     * stop() and start() write it from the caller's thread.
     */
    private volatile SnowThread snowThread;
    public int screenWidth;
    public int screenHeight;
    private int fallSpeed = flakeCount;
    private volatile boolean running = false;
    private int snowPicId = 1073741848;
    private SnowCallback callback = null;
    private int speedFactor = 7;
    private final int spacingUnit = 15;
    private Bitmap snowBitmap;
    /**
     * 1000 / 15 gives 66 ms per frame, so the thread aims at about fifteen frames a second.
     */
    private int frameDelay = 1000 / 15;
    private long lastFrameTime = 0;
    private Context context = null;

    public IXPropSnowView(Context context) {
        super(context);
        this.snowflakes = new ArrayList<>();
        this.context = context;
        // Landscape keeps 7 and portrait uses 10; a larger factor means a larger divisor in
        // initMetrics, so flakes move fewer pixels per frame in portrait.
        if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.speedFactor = 7;
        } else if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.speedFactor = 10;
        }
        // initMetrics runs after speedFactor is set from orientation above, so fallSpeed uses it.
        initMetrics();
    }


    private void initMetrics() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        this.screenWidth = metrics.widthPixels;
        // The height is taken 100 px short of the display; flakes are dropped once they pass twice
        // this value.
        this.screenHeight = metrics.heightPixels - 100;
        // Integer pixels per frame: on a 1920 px display screenHeight is 1820, so landscape gives
        // 3640 / 105 = 34 and portrait gives 3640 / 150 = 24.
        this.fallSpeed = screenHeight * 2 / ((speedFactor * spacingUnit));
    }

    public void spawnSnowflakes() {
        for (int i = 0; i < flakeCount; i++) {
            // nextInt(10) is even half the time, so each flake drifts right (+1) or left (-1) with
            // equal odds.
            int drift = random.nextInt(10) % 2 == 0 ? 1 : -1;
            // x is random across the width and y lies between -(screenHeight-1) and 0, so flakes
            // start above the top edge and enter at staggered times.
            this.snowflakes.add(new Snowflake(random.nextInt(screenWidth), -random.nextInt(screenHeight), drift));
        }
    }

    public void start() {
        // A second start while running does nothing; once the thread has called stop(), a new
        // start reseeds the list.
        if (!this.running) {
            synchronized (snowflakes) {
                snowflakes.clear();
                spawnSnowflakes();
            }
            // running is set before the thread starts, so its first loop check passes.
            this.running = true;
            snowThread = new SnowThread();
            snowThread.start();
        }
    }

    public void stop() {
        this.running = false;
        // Clearing the reference makes the worker leave its loop at the next check, even if a
        // later start has set running again.
        snowThread = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (snowBitmap != null) {
            // The snow thread moves and drops flakes, so the list is read under its lock.
            synchronized (snowflakes) {
                for (int i = 0; i < snowflakes.size(); i++) {
                    canvas.drawBitmap(snowBitmap, snowflakes.get(i).x, snowflakes.get(i).y, paint);
                }
            }
        }
    }

    private class SnowThread extends Thread {
        @Override
        public void run() {
            // A thread that a stop and a new start have replaced leaves at its next frame.
            while (running && snowThread == this) {
                try {
                    lastFrameTime = System.currentTimeMillis();
                    synchronized (snowflakes) {
                        for (int i = 0; i < snowflakes.size(); i++) {

                            // A flake is removed only after it passes twice screenHeight, well
                            // below the visible bottom; i-- keeps the index on the element that
                            // slid into this slot.
                            if (snowflakes.get(i).y > (screenHeight * 2)) {
                                snowflakes.remove(i--);
                                continue;
                            }

                            snowflakes.get(i).y += fallSpeed;

                            // The sideways step is random in [width/80, width/20): a 1080 px width
                            // gives 13 to 53 px per frame.
                            int minX = IXPropSnowView.this.screenWidth / 80;
                            int maxX = IXPropSnowView.this.screenWidth / 20;
                            int swayStep = random.nextInt(maxX - minX) + minX;
                            snowflakes.get(i).x += snowflakes.get(i).drift * swayStep; // 摇摆幅度
                            // A flake that leaves one side reappears at the opposite edge.
                            if (snowflakes.get(i).x < 0) {
                                snowflakes.get(i).x = screenWidth;
                            } else if (snowflakes.get(i).x > screenWidth) {
                                snowflakes.get(i).x = 0;
                            }

                        }
                    }
                    // The size is read outside the lock; an empty list ends the animation.
                    if (snowflakes.size() != 0) {
                        // postInvalidate is used, not invalidate, because this runs off the UI
                        // thread.
                        postInvalidate();
                        // The thread sleeps only for what is left of the 66 ms frame after the
                        // update time, so slow frames are not delayed further.
                        long remaining = frameDelay + lastFrameTime - System.currentTimeMillis();
                        if (remaining > 0) {
                            Thread.sleep(remaining);
                        }
                    } else {
                        // stop() clears snowThread, so the loop condition fails and the thread
                        // ends after the callback returns.
                        IXPropSnowView.this.stop();
                        if (callback != null)
                            callback.onFinished();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class Snowflake {
        public int x;
        public int y;
        public int drift;

        public Snowflake(int x, int y, int drift) {
            this.x = x;
            this.y = y;
            this.drift = drift;
        }
    }

    /**
     * Called on the snow thread after a run's last flake has fallen out.
     */
    public interface SnowCallback {
        void onFinished();
    }

    public void setSnowCallback(SnowCallback callback) {
        this.callback = callback;
    }

    public void setSnowPicId(int picid) {
        this.snowPicId = picid;
        // Loads the image under the given id from the packaged resource file and keeps its bitmap;
        // the result must be a BitmapDrawable, or the cast throws ClassCastException.
        snowBitmap = ((BitmapDrawable) DrawableLoader.loadDrawable(context, "ixbevan_res/res_crm_1.3.dat", snowPicId)).getBitmap();
    }
}
