/*
 * Lets the user draw with a finger onto an offscreen bitmap the size of the display. Each touch
 * sequence builds a Path that onDraw paints live over the bitmap. When the finger lifts, the path
 * is drawn into the bitmap and kept with its Paint as a Stroke in the history, so clearCanvas can
 * rebuild the bitmap from that history. saveToFile writes the bitmap as a PNG, halving it when it
 * is large. A configuration change recreates the bitmap and the history from scratch.
 */
package com.ixbevan.crm.ui.component;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScrawlView extends View {
    private Bitmap canvasBitmap;
    private Paint bitmapPaint;
    private Canvas drawCanvas;
    private Paint strokePaint;
    private Path currentPath;
    private int strokeColor = 0xFFFF0000;
    private int strokeWidth = 10;
    private Context context;
    private float lastX;
    private float lastY;
    private int viewWidth;
    private int viewHeight;
    /**
     * Static, so every instance shares these lists, and each init replaces them with new empty
     * ones.
     */
    private static List strokeHistory;
    private static List pendingStrokes;
    private Stroke currentStroke;
    private int[] presetColors;
    /**
     * 1 draws in the chosen colour; any other value makes strokes clear the bitmap, because DST_IN
     * with a fully transparent source leaves the destination transparent.
     */
    private int drawMode = 1;


    /**
     * When false, touches are still consumed but draw nothing.
     */
    public boolean enabled = true;
    /**
     * 是否有涂抹操作
     */
    public boolean hasDrawn = false;

    public ScrawlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }


    public ScrawlView(Context context) {
        super(context);
        this.context = context;
        init();
    }


    private void touchDown(float x, float y) {
        currentPath.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    private void touchMove(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(lastY - y);
        // Moves under 4 px on both axes are ignored to cut jitter.
        if (dx >= 4 || dy >= 4) {
            // Curves through the previous point to the midpoint: moving from (10,10) to (20,14)
            // ends the segment at (15,12), which smooths the line.
            currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    private void initPaint() {
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        if (drawMode == 1) {
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(strokeColor);
        } else {
            strokePaint.setAlpha(0);
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            strokePaint.setColor(0);
            // Erasing uses a fixed 50 px width, whatever strokeWidth is.
            strokePaint.setStrokeWidth(50);
        }
    }

    public void init() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        viewWidth = dm.widthPixels;
        viewHeight = dm.heightPixels;
        presetColors = new int[]{0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF0000FF, 0xFF000000, 0xFFFFFFFF};
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        resetBitmap();
        strokeHistory = new ArrayList();
        pendingStrokes = new ArrayList();
    }

    public void setColorIndex(int i) {
        // i indexes presetColors (0 to 5); a new Paint is made, so strokes already recorded keep
        // their old colour.
        strokeColor = presetColors[i];
        initPaint();
    }

    private void touchUp() {
        // Ends the path at the last accepted point, which can lag the real finger position by
        // under 4 px.
        currentPath.lineTo(lastX, lastY);
        // Committing the path to the bitmap and then clearing currentPath stops onDraw from
        // painting it a second time.
        drawCanvas.drawPath(currentPath, strokePaint);
        strokeHistory.add(currentStroke);
        currentPath = null;
    }

    public void saveToFile(File file) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            int w = canvasBitmap.getWidth();
            int h = canvasBitmap.getHeight();
            int longSide = w > h ? w : h;
            // Bitmaps whose longer side exceeds 1000 px are saved at half size, so 1080x1920
            // becomes 540x960.
            if (longSide > 1000) {
                int w2 = w / 2;
                int h2 = h / 2;
                Bitmap smallBitmap = Bitmap.createScaledBitmap(canvasBitmap, w2, h2, true);
                smallBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                smallBitmap.recycle();
            } else {
                canvasBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
        } catch (Exception e) {
            // Failures are printed, not thrown, and the stream is closed in finally either way.
            e.printStackTrace();
        } finally {
            if (fos != null) try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void resetBitmap() {
        // Also replaces strokePaint, so the next stroke gets a fresh Paint with the current colour
        // and mode.
        initPaint();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        canvasBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        // Starts fully transparent, so only the drawn strokes show over whatever is behind the
        // view.
        canvasBitmap.eraseColor(Color.argb(0, 0, 0, 0));
        drawCanvas = new Canvas(canvasBitmap);
        drawCanvas.drawColor(0x00000000);
    }

    public void recycleBitmap() {
        if (null != canvasBitmap) {
            canvasBitmap.recycle();
            canvasBitmap = null;
        }
    }

    public void clearCanvas() {
        if (strokeHistory != null && strokeHistory.size() > 0) {
            strokeHistory.clear();
            // The history is emptied first, so the rebuild gives a blank bitmap; with no history,
            // the bitmap is left as it is.
            redrawHistory();
        }
        hasDrawn = false;
    }

    private void redrawHistory() {
        resetBitmap();
        // Each stroke is redrawn with the Paint it was recorded with, not the current one.
        for (Stroke s : (List<Stroke>) strokeHistory) {
            drawCanvas.drawPath(s.path, s.paint);
        }
        invalidate();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != canvasBitmap) {
            canvasBitmap.recycle();
            canvasBitmap = null;
        }
        // init measures the display again and builds a new bitmap and a new empty history, so the
        // drawing is lost.
        init();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(canvasBitmap, 0, 0, bitmapPaint);
        if (currentPath != null) {
            canvas.drawPath(currentPath, strokePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (enabled) {
            float x = e.getX();
            float y = e.getY();
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The stroke records the Paint in use at finger down, and later redraws from
                    // the history use that Paint.
                    currentPath = new Path();
                    currentStroke = new Stroke();
                    currentStroke.path = currentPath;
                    currentStroke.paint = strokePaint;
                    touchDown(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchMove(x, y);
                    invalidate();
                    // hasDrawn turns true on any move, even one under the 4 px threshold.
                    hasDrawn = true;
                    break;
                case MotionEvent.ACTION_UP:
                    touchUp();
                    invalidate();
                    break;
            }
        }
        // Returning true even when disabled keeps the whole gesture delivered to this view.
        return true;
    }

    private class Stroke {
        public Path path;
        public Paint paint;
    }

}
