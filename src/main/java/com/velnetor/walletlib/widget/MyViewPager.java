/*
 * A ViewPager that decides on each move whether its parent may intercept the touch. It keeps
 * mostly horizontal drags for itself and releases mostly vertical ones to the parent. Every event
 * is then dispatched through ViewPager as usual.
 */
package com.velnetor.walletlib.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
    private static final String TAG = "zhangsan";

    int lastX = -1;
    int lastY = -1;

    public MyViewPager(Context context) {
        super(context);
    }

    /**
     * 重写MyViewPager的父类ViewPager的dispatchTouchEvent方法
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Raw screen coordinates are used, so the deltas are not affected by the pager's own
        // position.
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas are measured from the previous event, because lastX and lastY are updated
                // on every move. For example, 10px right and 4px down keep the parent out; 3px
                // right and 8px down let it intercept; a tie stays with the pager.
                int deltaX = x - lastX;
                int deltaY = y - lastY;
                if (Math.abs(deltaX) >= Math.abs(deltaY)) {//左右滑动
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    //将事件交给父控件进行处理
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }



    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


}
