/*
 * A TextView the user can drag around the screen and tap to edit. onTouchEvent moves it by the
 * finger's raw-coordinate change on each move event. The move is clamped to an area as wide as the
 * display and 60 pixels shorter than its height. A release within 15 pixels of the press point
 * counts as a tap and opens an InputDialog that replaces the text. The public left and top fields
 * hold the position: initPosition seeds them, and setPosition applies the stored bounds. Screen
 * size is refreshed on construction and on configuration change, which also resets the position.
 */
package com.ixbevan.crm.ui.component;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class DrawTextView extends TextView {

    private Context context;
    private DrawTextView selfView;

    /**
     * Largest distance in pixels, on each axis, between press and release for the gesture to count
     * as a tap rather than a drag.
     */
    private final float touchSlop = 15;
    public int screenWidth, screenHeight;
    public int left, top;
    private int right, bottom;

    /**
     * pressRaw* holds the last seen finger position and is updated after every move, so each delta
     * covers one step; downRaw* keeps the original press point for tap detection.
     */
    private int pressRawX, pressRawY;
    private float downRawX, downRawY;

    public boolean draggable = true;

    public DrawTextView(Context context) {
        this(context, null);
        this.context = context;
        this.selfView = this;
        updateScreenSize();
        initPosition();
    }

    public DrawTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        this.selfView = this;
        updateScreenSize();
        initPosition();
    }

    public DrawTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.selfView = this;
        updateScreenSize();
        initPosition();
    }

    private void updateScreenSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // Drag bound for the bottom edge, kept 60 pixels above the display's pixel height.
        screenHeight = dm.heightPixels - 60;
    }

    /**
     * Applies margins only when the view's layout params support them and does nothing otherwise;
     * requestLayout makes the parent place the view by the new margins.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateScreenSize();
        initPosition();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (draggable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressRawX = (int) event.getRawX();
                    pressRawY = (int) event.getRawY();

                    //获取相对屏幕的坐标，即以屏幕左上角为原点
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int movedX = (int) event.getRawX();
                    int movedY = (int) event.getRawY();
                    int distanceX = movedX - pressRawX;
                    int distanceY = movedY - pressRawY;
                    //上下滑动不能超出屏幕高度，左右也不能超出屏幕宽度
                    left = this.getLeft() + distanceX;
                    bottom = this.getBottom() + distanceY;
                    right = this.getRight() + distanceX;
                    top = this.getTop() + distanceY;

                    if (left < 0) {
                        left = 0;
                        right = left + this.getWidth();
                    }
                    if (top < 0) {
                        top = 0;
                        bottom = top + this.getHeight();
                    }
                    if (right > screenWidth) {
                        right = screenWidth;
                        left = right - this.getWidth();
                    }
                    if (bottom > screenHeight) {
                        bottom = screenHeight;
                        top = bottom - this.getHeight();
                    }
                    this.layout(left, top, right, bottom);
                    // Resetting the reference point after each move makes the next delta relative
                    // to this event, not to the original press.
                    pressRawX = (int) event.getRawX();
                    pressRawY = (int) event.getRawY();

                    break;
                case MotionEvent.ACTION_UP:
                    float upRawX = event.getRawX();
                    float upRawY = event.getRawY();
                    // A release inside the slop square around the press point counts as a tap,
                    // e.g. up at (105, 210) after down at (100, 200); a drag that ends back at its
                    // start also counts.
                    if (upRawX >= (downRawX - touchSlop) && upRawX <= (downRawX + touchSlop) && upRawY >= (downRawY - touchSlop) && upRawY <= (downRawY + touchSlop)) {

                        InputDialog dialog = new InputDialog(context);
                        dialog.text = selfView.getText().toString();
                        dialog.setCallback(new InputDialog.InputCallback() {
                            @Override
                            public void onSubmit(int id, String response) {
                                selfView.setText(response);
                            }
                        });
                        Window window = dialog.getWindow();
                        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
                        dialog.show();
                        // Reapplies the stored bounds so the view stays where the last move put it
                        // while the dialog opens.
                        setPosition();
                    }
                    break;

                default:
                    break;
            }
        }
        // Always consumes the event, even when dragging is off, so touches on this view never
        // reach views behind it.
        return true;
    }

    /**
     * Only sets the fields without moving the view; on a 1080 by 1920 display screenHeight is
     * 1860, giving left 270 and top 620.
     */
    public void initPosition() {

        left = screenWidth / 4;
        top = screenHeight / 3;
    }

    public void setPosition() {

        // layout moves the view at once, but the parent's next layout pass would reset it, so left
        // and top are also handed to DrawEditText.setMargins.
        this.layout(left, top, right, bottom);
        DrawEditText.setMargins(this, left, top, 0, 0);
        //刷新view
        this.postInvalidate();
    }
}
