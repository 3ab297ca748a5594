/*
 * An EditText the user can drag around the screen. It listens to its own touches and moves itself
 * with layout(), clamped to the screen, and it drops focus and the keyboard while moving. A tap,
 * meaning a release within 15 px of the press, makes it focusable again. showKeyboard places it
 * through margins at a spot that depends on orientation and forces the keyboard up. hideKeyboard
 * writes the clamped left and top back as margins through setPosition, so the next layout pass
 * keeps the dragged spot.
 */
package com.ixbevan.crm.ui.component;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class DrawEditText extends EditText implements View.OnTouchListener {

    private Context context;
    /**
     * The most pixels the release may lie from the press on each axis for the touch to count as a
     * tap.
     */
    private final float touchSlop = 15;
    /**
     * downRaw is reset on every move, so each move applies only the delta since the previous
     * event; pressRaw keeps the first press for the tap test.
     */
    private int downRawX, downRawY, upRawX, upRawY;
    public int screenWidth, screenHeight;
    public int left, top;
    private int right, bottom;

    private int pressRawX, pressRawY;
    /**
     * The smallest top a drag allows; setPosition uses 80 instead.
     */
    private int minTop = 10;

    public DrawEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public DrawEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DrawEditText(Context context) {
        super(context);
        init(context);
    }

    private void updateScreenSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // The bottom limit for drags and setPosition is 60 px above the display's height.
        screenHeight = dm.heightPixels - 60;
    }

    private void init(Context context) {
        this.context = context;
        // Must run before initPosition, which divides the screen size.
        updateScreenSize();
        this.setOnTouchListener(this);
        initPosition();
    }

    public static void setMargins(View v, int l, int t, int r, int b) {
        // Does nothing when the layout params are not margin params, which includes a view that
        // has no params yet.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    public void hideKeyboard(Context context, View edit) {
        InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        // Without this, the next layout pass would put the view back at its old margins.
        setPosition();
    }

    public void showKeyboard(Context context, View edit) {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // For a 1080x1920 portrait display, screenHeight is 1860, so the margins are 270 and
            // 620; these spots match initPosition.
            setMargins(this, screenWidth / 3, screenHeight / 8, 0, 0);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setMargins(this, screenWidth / 4, screenHeight / 3, 0, 0);
        }
        InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes the size so later clamps use the width and height after rotation.
        updateScreenSize();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressRawX = (int) event.getRawX();
                pressRawY = (int) event.getRawY();

                //获取相对屏幕的坐标，即以屏幕左上角为原点
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                upRawX = (int) event.getRawX();
                upRawY = (int) event.getRawY();
                // For example, a press at (100,200) and a release at (110,190) fall within 15 px,
                // so the field becomes editable again.
                if (upRawX >= (pressRawX - touchSlop) && upRawX <= (pressRawX + touchSlop) && upRawY >= (pressRawY - touchSlop) && upRawY <= (pressRawY + touchSlop)) {
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int movedX = (int) event.getRawX();
                int movedY = (int) event.getRawY() ;
                int distanceX = movedX - downRawX;
                int distanceY = movedY - downRawY;
                //上下滑动不能超出屏幕高度，左右也不能超出屏幕宽度
                left = v.getLeft() + distanceX;
                bottom = v.getBottom() + distanceY;
                right = v.getRight() + distanceX;
                top = v.getTop() + distanceY;

                // Example: left 5, width 200, distanceX -20 gives left -15, which is clamped to 0
                // with right 200.
                if (left < 0) {
                    left = 0;
                    right = left + v.getWidth();
                }
                if (top < minTop) {
                    top = minTop;
                    bottom = top + v.getHeight();
                }
                if (right > screenWidth) {
                    right = screenWidth;
                    left = right - v.getWidth();
                }
                if (bottom > screenHeight) {
                    bottom = screenHeight;
                    top = bottom - v.getHeight();
                }
                v.layout(left, top, right, bottom);
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                //刷新view
                v.postInvalidate();
                // Dropping focus on every move keeps a drag from starting an edit.
                v.setFocusable(false);
                v.setFocusableInTouchMode(false);
                //强制隐藏键盘
                hideKeyboard(context, v);
                break;

            default:
                break;
        }
        // Returning false lets the EditText still handle the event itself.
        return false;
    }

    /**
     * Sets only left and top; any other orientation leaves them unchanged.
     */
    public void initPosition() {

        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            left = screenWidth / 3;
            top = screenHeight / 8;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            left = screenWidth / 4;
            top = screenHeight / 3;
        }
    }

    public void setPosition() {

        // Right and bottom here are the values from the last drag, and getWidth is 0 before the
        // first layout.
        if (left < 0) {
            left = 0;
            right = left + this.getWidth();
        }
        if (top < 80) {
            top = 80;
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
        DrawEditText.setMargins(this, left, top, 0, 0);
        //刷新view
        this.postInvalidate();

    }
}
