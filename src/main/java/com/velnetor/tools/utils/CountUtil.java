package com.velnetor.tools.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * A countdown on a TextView (e.g. "59秒"): disabled while counting, its own text back at the end.
 */
public class CountUtil extends CountDownTimer {
    private final TextView textView;
    /**
     * Captured when the countdown is built; onFinish restores this text, not any text set later.
     */
    private final CharSequence originalText;

    /**
     * The last int is not used (callers pass 0).
     */
    public CountUtil(long millisInFuture, long countDownInterval, TextView textView, int unused) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.originalText = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Set on every tick, so the view stays disabled for the whole countdown.
        textView.setEnabled(false);
        // Whole seconds, rounded down: 59 900 ms left shows "59秒".
        textView.setText(millisUntilFinished / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        textView.setEnabled(true);
        textView.setText(originalText);
    }
}
