package com.velnetor.walletlib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker of about five rows. The centre row sits between two lines; a drag moves it and a
 * fling keeps it turning until it settles on an item. In circle mode the list wraps around.
 */
public class WheelView extends View {
    /**
     * Each item height is the view height divided by this, e.g. 200px gives 40px rows.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final List<Object> data = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int minFlingVelocity, maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private boolean circle;
    // 中心位置（以行计），拖动时带小数
    private float position;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2);
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void addData(Object item) {
        data.add(item);
        invalidate();
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
        invalidate();
    }

    /**
     * Stopping the scroller first keeps a running fling from overwriting position in
     * computeScroll.
     */
    public void setCenterItem(int index) {
        scroller.forceFinished(true);
        position = index;
        invalidate();
    }

    public int getCenterIndex() {
        if (data.isEmpty()) {
            return -1;
        }
        // Rounds the fractional position, e.g. 2.4 gives row 2 and 2.5 gives row 3.
        return indexOf(Math.round(position));
    }

    public Object getCenterItem() {
        if (data.isEmpty()) {
            return null;
        }
        return data.get(getCenterIndex());
    }

    public int getDataSize() {
        return data.size();
    }

    /**
     * Row number to list index: wraps in circle mode, clamps otherwise.
     */
    private int indexOf(int row) {
        // Callers check that data is non-empty first. In circle mode a size of 0 would divide by
        // zero.
        int size = data.size();
        if (circle) {
            // floorMod keeps negative rows in range: row -1 with 5 items gives 4, where % would
            // give -1.
            return Math.floorMod(row, size);
        }
        return Math.max(0, Math.min(size - 1, row));
    }

    private int itemHeight() {
        // At least 1, so a zero height before layout cannot divide by zero in position updates.
        return Math.max(1, getHeight() / VISIBLE_ITEMS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default is 40dp per row, 200dp in all, used unless the height spec forces another
        // size.
        int defaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                40 * VISIBLE_ITEMS, getResources().getDisplayMetrics());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = itemHeight();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, linePaint);
        canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, linePaint);
        if (data.isEmpty()) {
            return;
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Offset from the row centre to the baseline, so each text is centred on its row.
        float baseline = -(metrics.ascent + metrics.descent) / 2;
        // Example: position 3.4 gives first 0, so rows 0 to 7 are drawn. That covers the partly
        // visible rows at both edges while moving.
        int first = (int) Math.floor(position) - VISIBLE_ITEMS / 2 - 1;
        for (int row = first; row <= first + VISIBLE_ITEMS + 2; row++) {
            if (!circle && (row < 0 || row >= data.size())) {
                continue;
            }
            float distance = Math.abs(row - position);
            // 离中心越远越淡
            textPaint.setColor(distance < 0.5f ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0x99, 0x99, 0x99));
            // setColor resets alpha, so this must follow it. Distance 0 gives 255, 1.5 gives 127,
            // and 2.4 or more gives the floor of 51.
            textPaint.setAlpha((int) (255 * Math.max(0.2f, 1 - distance / 3)));
            float y = centerY + (row - position) * h + baseline;
            canvas.drawText(String.valueOf(data.get(indexOf(row))), getWidth() / 2f, y, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging up moves toward later items. Pixels are divided by the row height to
                // get rows.
                position += (lastY - event.getY()) / itemHeight();
                if (!circle) {
                    position = Math.max(0, Math.min(data.size() - 1, position));
                }
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pixels per second, capped at the platform maximum.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getYVelocity();
                // Recycled on every up or cancel. The next down obtains a new tracker.
                velocityTracker.recycle();
                velocityTracker = null;
                int h = itemHeight();
                // The scroller works in pixels: row position times row height.
                int current = Math.round(position * h);
                if (Math.abs(velocity) > minFlingVelocity) {
                    // Half the int range, so fling arithmetic from any start cannot overflow.
                    int min = circle ? Integer.MIN_VALUE / 2 : 0;
                    int max = circle ? Integer.MAX_VALUE / 2 : (data.size() - 1) * h;
                    // The velocity is negated because a downward finger lowers position.
                    scroller.fling(0, current, 0, (int) -velocity, 0, 0, min, max);
                    // 惯性滚动停在整行上
                    scroller.setFinalY(Math.round(scroller.getFinalY() / (float) h) * h);
                } else {
                    // A slow release snaps to the nearest row in 200ms.
                    scroller.startScroll(0, current, 0, Math.round(position) * h - current, 200);
                }
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Converts the scroller's pixels back to rows, the inverse of current above.
            position = scroller.getCurrY() / (float) itemHeight();
            invalidate();
        }
    }
}
