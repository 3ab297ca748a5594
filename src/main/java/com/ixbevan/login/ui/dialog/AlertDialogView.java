/*
 * Builds a full-screen overlay that holds a centered 320dp card with a title, a message, a 1px
 * divider and a row of one or two buttons, and passes button clicks to a DialogListener. The
 * constructor stores the listener and computes cornerRadius before buildContent runs, because the
 * card and button backgrounds read that radius as the views are created. createButtonRow assigns
 * leftButton and, only in the two-button case, rightButton, and the shared click handler tells
 * them apart by identity. requestDismiss only notifies the listener, so removing the overlay is up
 * to whoever holds it.
 */
package com.ixbevan.login.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevan.login.ui.UiUtils;

public class AlertDialogView extends FrameLayout {
    private Button leftButton;
    /**
     * Stays null when the right text is empty, so in that case a click can only match leftButton.
     */
    private Button rightButton;

    private DialogListener listener;
    /**
     * Radius in pixels for 7.5dp, used for all four corners of the card and for the bottom corners
     * of the buttons.
     */
    private int cornerRadius;

    /**
     * One handler serves both buttons; with a null listener every click is ignored.
     */
    private OnClickListener clickListener = new OnClickListener() {
        public void onClick(View v) {
            if (v == leftButton) {
                if (listener != null)
                    listener.onLeftClick();
            } else if (v == rightButton) {
                if (listener != null)
                    listener.onRightClick();
            }
        }
    };

    public AlertDialogView(Context context, boolean dimmed,
                           String title, String msg, String leftTxt, String rightTxt,
                           DialogListener listener) {
        super(context);
        this.listener = listener;
        // Must be set before buildContent, or every background would be built with the field's
        // default radius of zero.
        cornerRadius = UiUtils.dpToPx(context, 7.5f);

        buildContent(context, dimmed, title, msg, leftTxt, rightTxt);
    }

    /**
     * StateListDrawable picks the first entry whose states all match the view, so entry order
     * decides the result: pressed or focused enabled buttons get the grey rounded shape, other
     * enabled buttons are transparent, and a disabled button turns grey only while focused.
     */
    private Drawable createStateDrawable(Context context, float[] radii) {
        GradientDrawable pressed = new GradientDrawable();
        pressed.setShape(GradientDrawable.RECTANGLE);
        pressed.setCornerRadii(radii);
        pressed.setColor(0xFFcccccc);

        StateListDrawable bg = new StateListDrawable();
        // Listed before the plain enabled entry, which would otherwise match every enabled button,
        // pressed or not, and hide the grey state.
        bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
        bg.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, pressed);
        bg.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(Color.TRANSPARENT));
        bg.addState(new int[]{android.R.attr.state_focused}, pressed);

        return bg;
    }

    private View createTitleView(Context context, String title) {
        // A null title shows as empty text, but the view is still added with its 16dp top margin.
        if (title == null) {
            title = "";
        }

        TextView tv = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = UiUtils.dpToPx(context, 16);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        tv.setLayoutParams(params);
        // The size from UiUtils.scaleTextSize is applied in dip units, so it is also multiplied by
        // screen density.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, UiUtils.scaleTextSize(context, 20));
        tv.setTextColor(0xFF333333);
        tv.setText(title);
        return tv;
    }

    private LinearLayout createCardLayout(Context context) {
        LinearLayout card = new LinearLayout(context);

        // Fixed width of 320dp on any screen; the height follows the children, and the card is
        // centered in the full-screen overlay.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                UiUtils.dpToPx(context, 320), LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        card.setLayoutParams(params);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundDrawable(createCardBackground(context));
        return card;
    }

    private LinearLayout createButtonRow(Context context, String leftTxt, String rightTxt) {
        // Only the left text gets a default; the right text decides the layout, and both null and
        // empty give the single-button row.
        if (leftTxt == null) {
            leftTxt = "";
        }

        LinearLayout action = new LinearLayout(context);
        action.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        action.setOrientation(LinearLayout.HORIZONTAL);
        action.setBackgroundColor(Color.TRANSPARENT);
        // Single button: it spans the whole row and has both bottom corners rounded to match the
        // card.
        if (TextUtils.isEmpty(rightTxt)) {
            leftButton = new Button(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, UiUtils.dpToPx(context, 40));
            leftButton.setLayoutParams(params);
            leftButton.setTextColor(0xFF0993d7);
            leftButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, UiUtils.scaleTextSize(context, 16));
            leftButton.getPaint().setFakeBoldText(true);
            leftButton.setBackgroundDrawable(createSingleButtonBackground(context));
            leftButton.setText(leftTxt);
            leftButton.setGravity(Gravity.CENTER);
            leftButton.setOnClickListener(clickListener);
            action.addView(leftButton);
        } else {
            leftButton = new Button(context);
            // Zero width with equal weights makes the two buttons split the space left after the
            // 1px separator evenly; a 320dp card at density 2 is 640px, which gives each button
            // about 319px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, UiUtils.dpToPx(context, 40));
            params.weight = 0.5f;
            leftButton.setLayoutParams(params);
            leftButton.setTextColor(0xFF0993d7);
            leftButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, UiUtils.scaleTextSize(context, 16));
            leftButton.setBackgroundDrawable(createLeftButtonBackground(context));
            leftButton.setText(leftTxt);
            leftButton.setGravity(Gravity.CENTER);
            leftButton.setPadding(0, 0, 0, 0);
            action.addView(leftButton);

            View v = new View(context);
            // Vertical separator one pixel wide, not one dp, stretched to the row's 40dp height.
            v.setLayoutParams(new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT));
            v.setBackgroundColor(0xFFcccccc);
            action.addView(v);

            rightButton = new Button(context);
            params = new LinearLayout.LayoutParams(0, UiUtils.dpToPx(context, 40));
            params.weight = 0.5f;
            rightButton.setLayoutParams(params);
            rightButton.setTextColor(0xFF0993d7);
            rightButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, UiUtils.scaleTextSize(context, 16));
            rightButton.setBackgroundDrawable(createRightButtonBackground(context));
            rightButton.setText(rightTxt);
            rightButton.setGravity(Gravity.CENTER);
            // In the two-button case only the right label is bold; the left one stays regular.
            rightButton.getPaint().setFakeBoldText(true);
            rightButton.setPadding(0, 0, 0, 0);
            action.addView(rightButton);

            // Both buttons share clickListener, which compares the clicked view with these two
            // fields.
            leftButton.setOnClickListener(clickListener);
            rightButton.setOnClickListener(clickListener);
        }
        return action;
    }

    private View createMessageView(Context context, String msg) {
        if (msg == null)
            msg = "";

        TextView tv = new TextView(context);
        // A width of 290dp centered in the 320dp card leaves 15dp on each side: (320 - 290) / 2 =
        // 15.
        LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(UiUtils.dpToPx(context, 290), LayoutParams.WRAP_CONTENT);
        msgParams.topMargin = UiUtils.dpToPx(context, 15);
        msgParams.gravity = Gravity.CENTER_HORIZONTAL;
        tv.setLayoutParams(msgParams);
        tv.setPadding(0, 0, 0, 0);
        tv.setTextColor(0xFF333333);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, UiUtils.scaleTextSize(context, 15));
        tv.setText(msg);
        return tv;
    }

    private void buildContent(Context context, boolean dimmed,
                              String title, String msg, String leftTxt, String rightTxt) {
        // 0x50 alpha is about 31% opacity. Without dimmed the overlay has no background,
        // yet it still takes the full area.
        if (dimmed) {
            setBackgroundColor(0x50282828);
        }

        // The card goes into the overlay first, and its children are then appended top to bottom
        // as title, message, divider and buttons.
        LinearLayout card = createCardLayout(context);
        addView(card);

        card.addView(createTitleView(context, title));
        card.addView(createMessageView(context, msg));
        card.addView(createDivider(context));
        card.addView(createButtonRow(context, leftTxt, rightTxt));

        // Swallow clicks so they don't reach the views beneath the overlay.
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

            }
        });
    }

    private View createDivider(Context context) {
        View v = new View(context);
        // A horizontal rule one pixel high, 16dp below the message, that separates it from the
        // buttons.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        param.topMargin = UiUtils.dpToPx(context, 16);
        v.setLayoutParams(param);
        v.setBackgroundColor(0xFFcccccc);
        return v;
    }

    private Drawable createCardBackground(Context context) {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(cornerRadius);
        // Alpha 0xEE is 238 of 255, about 93% opaque, so the page behind shows through faintly.
        bg.setColor(0xEEFFFFFF);
        return bg;
    }

    private Drawable createLeftButtonBackground(Context context) {
        // GradientDrawable reads the eight values as x/y radius pairs for top-left, top-right,
        // bottom-right and bottom-left; only the bottom-left pair is set, matching the card's
        // bottom-left corner.
        float[] radii = new float[]{
                0, 0, 0, 0, 0, 0, cornerRadius, cornerRadius
        };
        return createStateDrawable(context, radii);
    }

    private Drawable createRightButtonBackground(Context context) {
        // Only the bottom-right pair is nonzero, so this button's pressed shape follows the card's
        // bottom-right corner.
        float[] radii = new float[]{
                0, 0, 0, 0, cornerRadius, cornerRadius, 0, 0
        };
        return createStateDrawable(context, radii);
    }

    private Drawable createSingleButtonBackground(Context context) {
        // Both bottom pairs are set for the lone button that fills the whole row.
        float[] radii = new float[]{
                0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius
        };
        return createStateDrawable(context, radii);
    }

    /**
     * Callbacks for the dialog's owner: each button click maps to one method, and onDismiss comes
     * only from requestDismiss.
     */
    public interface DialogListener {

        public void onDismiss();

        public void onLeftClick();

        public void onRightClick();
    }

    /**
     * Removes nothing by itself; with a null listener the call has no effect.
     */
    public void requestDismiss() {
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
