package com.velnetor.walletlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.velnetor.walletlib.widget.MyViewPager;
import com.velnetor.walletlib.widget.NoEmojiEditText;
import com.velnetor.walletlib.widget.VerticalScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Custom widgets driven directly, without a screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A parent that records what its child last asked about intercepting. */
    static class Parent extends FrameLayout {
        /**
         * Null until the child first asks.
         */
        Boolean disallow;

        Parent(Context context) {
            super(context);
        }

        @Override
        public void requestDisallowInterceptTouchEvent(boolean value) {
            disallow = value;
            // Passes the request on so normal touch handling is kept.
            super.requestDisallowInterceptTouchEvent(value);
        }
    }

    private static MotionEvent event(int action, float x, float y) {
        // Down and event times are 0; only the action and position matter here.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void noEmojiEditTextRefusesEmoji() {
        NoEmojiEditText edit = new NoEmojiEditText(context);
        edit.setText("abc");
        // The cursor sits at the end so inserts append.
        edit.setSelection(3);
        edit.getText().insert(3, "de");
        assertEquals("abcde", edit.getText().toString());
        // The null check holds because nothing in this test toasted before.
        assertNull(ShadowToast.getTextOfLatestToast());

        edit.setSelection(5);
        // One emoji as a surrogate pair; it is dropped and the text stays as it was.
        edit.getText().insert(5, "\uD83D\uDE00");
        assertEquals("abcde", edit.getText().toString());
        assertEquals("不支持输入Emoji表情符号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void horizontalMoveStaysWithPagerAndScrollView() {
        Parent parent = new Parent(context);
        MyViewPager pager = new MyViewPager(context);
        parent.addView(pager);
        // each move is measured from the last point of this gesture, the first from the down point
        pager.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 300, 50));
        // (0, 70) from the down point is vertical, so the parent is left free to intercept.
        pager.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 300, 120));
        assertEquals(Boolean.FALSE, parent.disallow);
        // (70, 5) from the last point is horizontal, so the pager keeps the gesture.
        pager.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 370, 125));
        assertEquals(Boolean.TRUE, parent.disallow);

        // a scroll view with content to scroll: a mostly vertical move is its own, a mostly horizontal one is not
        VerticalScrollView scroll = new VerticalScrollView(context);
        View content = new View(context);
        content.setMinimumHeight(3000);
        scroll.addView(content);
        // At 300 x 300 the 3000 px content overflows, giving the view room to scroll.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 300, 300);
        scroll.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // dx 150, dy 60: mostly horizontal, not intercepted.
        assertFalse(scroll.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 250, 160)));
        // UP ends the gesture so the next DOWN starts a fresh one.
        scroll.onInterceptTouchEvent(event(MotionEvent.ACTION_UP, 250, 160));
        scroll.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // dx 10, dy 100: mostly vertical, intercepted.
        assertTrue(scroll.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 110, 200)));
    }
}
