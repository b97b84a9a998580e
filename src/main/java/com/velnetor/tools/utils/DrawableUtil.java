package com.velnetor.tools.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Compound drawables of a TextView.
 */
public class DrawableUtil {

    /**
     * Puts the drawable on the right of the text when show, removes it when not.
     */
    public static void setRightDrawable(Context context, TextView textView, int drawableRes, boolean show) {
        Drawable right = null;
        if (show) {
            right = context.getResources().getDrawable(drawableRes);
            // setCompoundDrawables draws nothing without bounds; the intrinsic size keeps the
            // drawable's own size.
            right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
        }
        Drawable[] drawables = textView.getCompoundDrawables();
        // The left, top and bottom drawables are kept; only the right one is replaced.
        textView.setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }
}
