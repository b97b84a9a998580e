package com.velnetor.walletlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.velnetor.tools.fragment.LoadingDialogFragment;
import com.velnetor.walletlib.http.model.LoadMoreItem;
import com.velnetor.walletlib.http.model.TradeItemDetail;
import com.velnetor.walletlib.trade.TradeDetailFragment;
import com.velnetor.walletlib.ui.TradeDetailActivity;

import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

/**
 * Trade detail and history screens against queued replies.
 */
public class TradeTest extends WalletTestBase {

    /** A host screen as the wallet's own trade-history screen is: a FragmentActivity that hears loading cancels. */
    public static class Host extends FragmentActivity implements LoadingDialogFragment.LoadingDialogListener {
        @Override
        public void onLoadingCancel() {
            finish();
        }
    }

    /**
     * Builds one history page of n rows numbered from `from`: row i has opTime ti, orderNo oi and
     * moneyYuan i, so page(10, 2, 2) holds o10 and o11 of two pages.
     */
    private static String page(int from, int n, int pageCount) {
        StringBuilder s = new StringBuilder("{\"respstat\":\"0000\",\"pageCount\":" + pageCount + ",\"details\":[");
        for (int i = from; i < from + n; i++) {
            // The comma goes only between rows so the JSON stays valid.
            s.append(i > from ? "," : "").append("{\"opType\":\"in\",\"opTime\":\"t").append(i)
                    .append("\",\"orderNo\":\"o").append(i).append("\",\"moneyYuan\":\"").append(i)
                    .append("\",\"tradeName\":\"红包\",\"name\":\"收红包\",\"dateMonth\":\"2024-05\",\"status\":\"成功\"}");
        }
        return s.append("]}").toString();
    }

    private Host host;

    private ListView openHistory(String firstPage) {
        reply(firstPage);
        host = open(Host.class, null);
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, TradeDetailFragment.newInstance("u1", "t1", 0, 2)).commit();
        // Runs the commit now so the fragment sends its first request before settle waits on it.
        host.getSupportFragmentManager().executePendingTransactions();
        settle();
        return host.findViewById(R.id.listView);
    }

    private Map<String, String> historyRequest() throws Exception {
        RecordedRequest request = take();
        assertEquals("/api/v1/wallet/account/tradeHistory.shtml", request.getPath());
        return form(request);
    }

    @Test
    public void refundDetailAndGivenValues() throws Exception {
        Activity from = open(Activity.class, null);
        // Queued before start, since a detail opened by envelope id fetches as it opens.
        reply("{\"respstat\":\"0000\",\"tradeName\":\"红包退款\",\"moneyYuan\":\"12.5\",\"opTime\":\"2024-05-01\","
                + "\"orderNo\":\"R1\",\"status\":\"已退款\",\"remark\":\"过期退回\"}");
        TradeDetailActivity.start(from, "rp9");
        TradeDetailActivity refund = openStarted(from, TradeDetailActivity.class);
        RecordedRequest request = take();
        assertEquals("/api/v1/wallet/queryRedEnvelopeById.shtml", request.getPath());
        assertEquals("rp9", form(request).get("envelopeId"));
        assertEquals(refund.getString(R.string.jrmf_w_refund_detail), text(refund, R.id.tv_title));
        assertEquals("红包退款", text(refund, R.id.tv_trade_name));
        assertEquals("+12.50", text(refund, R.id.tv_money));
        assertEquals("2024-05-01", text(refund, R.id.tv_time));
        assertEquals("R1", text(refund, R.id.tv_order_no));
        assertEquals("已退款", text(refund, R.id.tv_status));
        assertEquals("过期退回", text(refund, R.id.tv_remark));

        // Opened with every value given, the screen sends nothing; "12." on an out trade shows as
        // -12.00 and bank name and card tail are joined by a space.
        TradeDetailActivity.start(from, "out", "2024-05-02", "W1", "12.", "普通提现", "2.00", "提现", "备注",
                "东方银行", "1234", "零钱", "处理中");
        TradeDetailActivity given = openStarted(from, TradeDetailActivity.class);
        // Still one request: the refund fetch above.
        assertEquals(1, server.getRequestCount());
        assertEquals("-12.00", text(given, R.id.tv_money));
        assertEquals("提现", text(given, R.id.tv_trade_name));
        assertEquals("处理中", text(given, R.id.tv_status));
        assertEquals("2024-05-02", text(given, R.id.tv_time));
        assertEquals("W1", text(given, R.id.tv_order_no));
        assertEquals("普通提现", text(given, R.id.tv_transfer_type));
        assertEquals("2.00", text(given, R.id.tv_charge));
        assertEquals("备注", text(given, R.id.tv_remark));
        assertEquals("东方银行 1234", text(given, R.id.tv_bank));
        assertEquals("零钱", text(given, R.id.tv_pay_type));
    }

    @Test
    public void historyPagesAndOpensRow() throws Exception {
        ListView list = openHistory(page(0, 10, 2));
        Map<String, String> first = historyRequest();
        assertEquals("0", first.get("dateType"));
        assertEquals("1", first.get("page"));
        assertEquals("2", first.get("accountType"));
        assertEquals(1, ((ViewAnimator) host.findViewById(R.id.viewAnim)).getDisplayedChild());
        // Ten rows plus the load-more footer make 11 items.
        assertEquals(11, list.getCount());
        // The first of two pages leaves the footer spinning with the loading text.
        assertEquals("spinner " + host.getString(R.string.jrmf_w_loading), RedPacketTest.footer(list));

        reply(page(10, 2, 2));
        // Scrolling to the end asks for page 2; its two rows go before the footer, 10 + 2 + 1 =
        // 13.
        RedPacketTest.scrollToEnd(list);
        settle();
        assertEquals("2", historyRequest().get("page"));
        assertEquals(13, list.getCount());
        assertEquals("o11", ((TradeItemDetail) list.getItemAtPosition(11)).orderNo);
        assertTrue(list.getItemAtPosition(12) instanceof LoadMoreItem);

        // Position 1 is row o1 with moneyYuan 1, shown as +1.00 because its opType is in.
        list.performItemClick(null, 1, 1);
        TradeDetailActivity detail = openStarted(host, TradeDetailActivity.class);
        assertEquals("o1", text(detail, R.id.tv_order_no));
        assertEquals("t1", text(detail, R.id.tv_time));
        assertEquals("+1.00", text(detail, R.id.tv_money));
        assertEquals("成功", text(detail, R.id.tv_status));
    }

    @Test
    public void footerStates() throws Exception {
        // a short first page shows the footer finished and blank
        assertEquals("", RedPacketTest.footer(openHistory(page(0, 3, 1))));
        // a long last page: the scroll past pageCount sends nothing and turns the footer to its end text
        ListView list = openHistory(page(0, 10, 1));
        RedPacketTest.scrollToEnd(list);
        settle();
        // The two requests are the two first pages; the scroll on a one-page history adds none.
        assertEquals(2, server.getRequestCount());
        assertEquals(host.getString(R.string.jrmf_w_to_buttom), RedPacketTest.footer(list));
    }
}
