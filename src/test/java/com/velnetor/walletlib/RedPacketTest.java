package com.velnetor.walletlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnetor.walletlib.http.model.LoadMoreItem;
import com.velnetor.walletlib.http.model.RpInfoModel;
import com.velnetor.walletlib.ui.RpDetailActivity;
import com.velnetor.walletlib.ui.TradeDetailActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

/**
 * host is kept so every openRp in one test starts from the same screen.
 */
public class RedPacketTest extends WalletTestBase {
    private Activity host;

    /**
     * n rows named name0 to name(n-1), each worth 1.00.
     */
    private static String rows(String name, int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(i > 0 ? "," : "").append("{\"nickname\":\"").append(name).append(i)
                    .append("\",\"moneyYuan\":\"1.00\"}");
        }
        return s.toString();
    }

    /** A red packet reply: flags "isGroup,type,isSelf,hasLeft,envelopeStatus,receTotal", pageCount, rows. */
    private static String rp(String flags, int pageCount, String rows) {
        // flags needs six comma-separated values in the documented order; fewer makes the index
        // lookups throw.
        String[] f = flags.split(",");
        return "{\"respstat\":\"0000\",\"isGroup\":" + f[0] + ",\"type\":" + f[1] + ",\"isSelf\":" + f[2]
                + ",\"hasLeft\":" + f[3] + ",\"envelopeStatus\":" + f[4] + ",\"receTotal\":" + f[5]
                + ",\"total\":3,\"totalMoney\":\"9.00\",\"recTotalMoney\":\"3.00\",\"grabTimes\":\"5分钟\""
                + ",\"username\":\"小明\",\"content\":\"恭喜发财\",\"grabMoney\":\"1.50\",\"pageCount\":" + pageCount
                + ",\"receiveHistory\":[" + rows + "]}";
    }

    /**
     * The detail request goes out as the screen opens, so its reply is queued first.
     */
    private RpDetailActivity openRp(int returnMoney, String json) {
        reply(json);
        if (host == null) {
            host = open(Activity.class, null);
        }
        RpDetailActivity.start2(host, returnMoney, "rp1");
        return openStarted(host, RpDetailActivity.class);
    }

    private Map<String, String> detailRequest() throws Exception {
        RecordedRequest request = take();
        assertEquals("/api/v1/wallet/redDetai.shtml", request.getPath());
        return form(request);
    }

    /** Lays the list out at its end and tells its scroll listener what a user's scroll to the end tells it. */
    static void scrollToEnd(ListView list) throws Exception {
        // Selecting the last position lays out the end rows; idling lets layout finish before
        // visible positions are read.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // No real touch scroll happens here, so the listener the screen set is read from
        // AbsListView's private field and called directly.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) field.get(list);
        // Touch-scroll state first, then onScroll with the last row visible: the pair a scroll to
        // the end delivers.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        listener.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
    }

    /** The footer row as the list draws it: its text, or "spinner" when the spinner shows. */
    static String footer(ListView list) {
        // Draws the last position afresh, so the result follows the current footer state rather
        // than an old view.
        View row = list.getAdapter().getView(list.getCount() - 1, null, list);
        String title = ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
        boolean spinner = row.findViewById(R.id.imageview_progress_spinner).getVisibility() == View.VISIBLE;
        return spinner ? "spinner " + title : title;
    }

    @Test
    public void secondPageAndRefundDetail() throws Exception {
        RpDetailActivity activity = openRp(1, rp("1,1,1,1,1,1", 2, rows("a", 10)));
        Map<String, String> first = detailRequest();
        assertEquals("rp1", first.get("envelopeId"));
        assertEquals("1", first.get("page"));
        assertEquals(activity.getString(R.string.jrmf_w_who_rp, "小明"), text(activity, R.id.tv_username));
        assertEquals("恭喜发财", text(activity, R.id.tv_bless));
        assertEquals("1.50元", text(activity, R.id.tv_rec_amount));
        ListView list = activity.findViewById(R.id.listView);
        // Ten rows with pageCount 2: the footer shows the spinner because more can come.
        assertEquals(12, list.getCount()); // header, ten rows, footer
        assertEquals("spinner " + activity.getString(R.string.jrmf_w_loading), footer(list));

        reply(rp("1,1,1,1,1,1", 2, rows("b", 3)));
        scrollToEnd(list);
        settle();
        Map<String, String> second = detailRequest();
        assertEquals("rp1", second.get("envelopeId"));
        // Pages count from 1, so the first scroll to the end asks for page 2.
        assertEquals("2", second.get("page"));
        // 15 is header, 13 rows and footer; a9 sits at 10 and b2 at 13, the last rows of each
        // page.
        assertEquals(15, list.getCount());
        assertEquals("a9", ((RpInfoModel.RpItemModel) list.getItemAtPosition(10)).nickname);
        assertEquals("b2", ((RpInfoModel.RpItemModel) list.getItemAtPosition(13)).nickname);
        assertTrue(list.getItemAtPosition(14) instanceof LoadMoreItem);
        // a page under ten rows ends the list
        assertEquals(activity.getString(R.string.jrmf_w_to_buttom), footer(list));

        // returnMoney 1 shows the refund detail link, which opens TradeDetailActivity with the
        // packet id.
        assertEquals(activity.getString(R.string.jrmf_w_refund_detail), text(activity, R.id.tv_right));
        click(activity, R.id.tv_right);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TradeDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("rp1", started.getStringExtra("rpId"));
    }

    @Test
    public void statusTextsAndNoGrabTips() {
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        // Each row: flags, expected status text, and the expected tip string or 0 when the tip
        // stays hidden.
        Object[][] cases = {
                {"0,0,1,0,1,1", c.getString(R.string.jrmf_w_single_rp_done, 3, "9.00"), 0},
                {"0,0,1,1,1,1", c.getString(R.string.jrmf_w_single_rp, "9.00"), R.string.jrmf_w_rp_no_grab_tip_expired},
                {"0,0,1,1,2,1", c.getString(R.string.jrmf_w_self_rp_has_left_timeout, 1, 3, "3.00", "9.00"),
                        R.string.jrmf_w_rp_no_grab_tip},
                {"1,0,1,1,1,0", c.getString(R.string.jrmf_w_single_rp, "9.00"), R.string.jrmf_w_rp_no_grab_tip_expired},
                {"1,0,1,1,1,1", c.getString(R.string.jrmf_w_self_rp_has_left, 1, 3, "3.00", "9.00"),
                        R.string.jrmf_w_rp_no_grab_tip_expired},
                {"1,1,1,0,1,1", c.getString(R.string.jrmf_w_pin_rp_done, 3, "3.00", "5分钟"), 0},
                {"1,1,0,0,1,1", c.getString(R.string.jrmf_w_pin_rp_other_done, 3, "5分钟"), 0},
                {"1,1,0,1,1,1", c.getString(R.string.jrmf_w_pin_rp_other, 1, 3), 0},
                {"0,0,0,1,1,1", "", 0},
        };
        for (Object[] row : cases) {
            RpDetailActivity activity = openRp(0, rp((String) row[0], 1, rows("a", 2)));
            // The flags are the assertion message, so a failing row names itself.
            assertEquals((String) row[0], row[1], text(activity, R.id.tv_rp_num));
            int tip = (Integer) row[2];
            View tipView = activity.findViewById(R.id.tv_look_rp_history);
            assertEquals((String) row[0], tip != 0, tipView.getVisibility() == View.VISIBLE);
            if (tip != 0) {
                assertEquals(c.getString(tip), text(activity, R.id.tv_look_rp_history));
            }
        }
    }

    @Test
    public void footerFinishesPastPageCount() throws Exception {
        // pageCount 1 ends the list even after a full page of ten: no second request is sent.
        RpDetailActivity activity = openRp(0, rp("1,1,1,1,1,1", 1, rows("a", 10)));
        ListView list = activity.findViewById(R.id.listView);
        scrollToEnd(list);
        settle();
        assertEquals(1, server.getRequestCount());
        assertEquals(activity.getString(R.string.jrmf_w_to_buttom), footer(list));
    }
}
