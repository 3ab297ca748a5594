/*
 * Builds TextViews in code: a transparent, vertically centred base that ends overflowing text with
 * an ellipsis, and a variant that adds dark grey text, a scaled size and starting text.
 */
package com.ixbevan.crm.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.ixbevan.crm.AppUtils;

public class TextViewFactory {
    public static TextView createBaseTextView(Context context) {
        TextView view = new TextView(context);
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    public static TextView createTextView(Context context, String defaultText) {
        TextView view = createBaseTextView(context);
        view.setTextColor(0xFF333333);
        // The 16 is passed through AppUtils.scaleValue, and the result is applied in dip.
        float tvSize = AppUtils.scaleValue(context, 16.0f);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tvSize);
        view.setText(defaultText);
        return view;
    }
}
