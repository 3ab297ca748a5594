/*
 * Shows a full-width input bar at the bottom of the screen in a dialog: a text field capped at 30
 * characters, a thin divider and a confirm label, all built in code when onCreate runs. The dialog
 * is its own TextWatcher and turns the label dark or grey as the field gains or loses text.
 * Tapping the label's frame passes the text, with the fixed code 200, to the registered callback
 * and dismisses the dialog; empty text is ignored and the dialog stays open. Setting the public
 * text field before the dialog is first shown pre-fills the input.
 */
package com.ixbevan.crm.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevan.crm.AppUtils;

public class InputDialog extends Dialog implements TextWatcher {


    /**
     * Read only in buildContentView, so changes made after the dialog has been created do not
     * reach the field.
     */
    public String text;
    private String placeholder;
    private InputCallback callback = null;
    private EditText inputField;
    private TextView confirmButton;

    protected FrameLayout.LayoutParams buildLayoutParams() {
        Context context = getContext();
        // Falls back to 600 px only when there is no context; otherwise the dialog spans the full
        // display width.
        int width = 600;
        if (context != null) {
            width = context.getResources().getDisplayMetrics().widthPixels;
        }
        return new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public interface InputCallback {
        void onSubmit(int flag, String sendText);
    }

    /**
     * Switches the container, the text and the divider to dark colours.
     */
    private boolean darkTheme = false;

    public InputDialog(Context context) {
        this(context, "", false);
    }

    public InputDialog(Context context, String placeholder, boolean darkTheme) {
        super(context);
        this.placeholder = placeholder;
        this.darkTheme = darkTheme;
        // A transparent window background lets only the container's own colour show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The bar moves above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Window features must be requested before setContentView, which
        // runs later in onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void setCallback(InputCallback callback) {
        this.callback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the field rather than s, which holds the same text here; dark grey marks text
        // ready to submit, light grey an empty field.
        if (!TextUtils.isEmpty(inputField.getText().toString())) {
            confirmButton.setTextColor(0xFF3A3A3A);
        } else {
            confirmButton.setTextColor(0xFF9A9A9A);
        }
    }

    protected View buildContentView() {
        Context context = getContext();


        // Without a context no layout is built and null is returned.
        if (context == null) {
            return null;
        }
        FrameLayout container = new FrameLayout(context);
        container.setBackgroundColor(darkTheme?Color.BLACK:0xFFEEEEEE);
        // Pads the bar with 8 dp at the sides and 6 dp at the top and bottom.
        int padding = AppUtils.dpToPx(context, 8);
        int verticalPadding = AppUtils.dpToPx(context, 6);
        container.setPadding(padding, verticalPadding, padding, verticalPadding);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout inputBar = new LinearLayout(context);
        inputBar.setOrientation(LinearLayout.HORIZONTAL);
        inputBar.setGravity(Gravity.CENTER_VERTICAL);
        inputBar.setLayoutParams(layoutParams);
        container.addView(inputBar);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = AppUtils.dpToPx(context, 5);
        // Width 0 with weight 1 lets the field take all the space the divider and the label leave
        // free.
        linearLayoutParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.weight = 1;
        linearLayoutParams.topMargin = margin;
        linearLayoutParams.leftMargin = margin;
        linearLayoutParams.bottomMargin = margin;

        inputField = new EditText(context);
        inputField.addTextChangedListener(this);
        inputField.setLayoutParams(linearLayoutParams);
        // The 30-character cap matches the limit stated in the default hint.
        inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        inputField.setHintTextColor(0xFFB4B4B4);
        inputField.setTextSize(TypedValue.COMPLEX_UNIT_SP,13.6f);
        int textColor = darkTheme ? Color.WHITE : 0xFF4A4A4A;
        inputField.setTextColor(textColor);
        inputField.setBackgroundColor(Color.TRANSPARENT);
        inputField.setPadding(0, 0, 0, 0);
        inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        inputBar.addView(inputField);


        int width = AppUtils.dpToPx(context, 1f);
        int height = AppUtils.dpToPx(context, 18f);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(width, height);
        View divider = new View(context);
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(darkTheme ? 0xA0B3B9BA : 0xFFE3E3E3);
        inputBar.addView(divider);

        LinearLayout.LayoutParams buttonFrameParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The label sits in its own frame, and the frame is the click target; the label has no
        // listener of its own, so taps on it reach the frame.
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(buttonFrameParams);
        inputBar.addView(frameLayout);
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.BOTTOM;
        confirmButton = new TextView(context);
        confirmButton.setLayoutParams(buttonParams);
        confirmButton.setPadding(AppUtils.dpToPx(context, 10),0,AppUtils.dpToPx(context, 5),0);
        confirmButton.setText("完成");
        frameLayout.addView(confirmButton);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // An empty listener makes the bar clickable, so taps on it are consumed there rather than
        // passing to the views behind.
        inputBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // With no preset text, the hint shows the placeholder or a default and the label starts
        // grey; otherwise the text is filled in, the cursor goes to its end and the label starts
        // dark.
        if (TextUtils.isEmpty(text)) {
            inputField.setHint(TextUtils.isEmpty(placeholder) ? "请输入30以内的字符～" : placeholder);
            confirmButton.setTextColor(0xFF9A9A9A);
        } else {
            inputField.setText(text);
            inputField.setSelection(text.length());
            confirmButton.setTextColor(0xFF3A3A3A);
        }
        return container;
    }

    protected void submit() {
        if (getContext() == null || inputField == null) {
            return;
        }
        String content = inputField.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            // The fixed code 200 is the only flag ever passed to onSubmit.
            int responseCode = 200;
            callback.onSubmit(responseCode, content);
            // Dismiss follows the callback, so the callback runs while the dialog is still
            // showing.
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout params and content are built here rather than in the constructor, so fields such
        // as text that are set after construction are used.
        FrameLayout.LayoutParams layoutParams = buildLayoutParams();
        View view = buildContentView();
        setContentView(view, layoutParams);
    }
}
