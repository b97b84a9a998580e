package com.velnetor.walletlib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnetor.walletlib.exit.ActivityCloser;
import com.velnetor.walletlib.ui.BankSettingActivity;

import org.junit.Test;

public class BankSettingTest extends WalletTestBase {
    private static String row(String bank, String desc) {
        return "{\"bankName\":\"" + bank + "\",\"bankCardNoDesc\":\"" + desc + "\"}";
    }

    private static String rowText(ListView list, int position, int id) {
        // The row view is built straight from the adapter, so no layout pass is needed.
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Job: list the bound cards, and load them again when a card was added. */
    @Test
    public void listsCardsAndRefreshes() throws Exception {
        reply("{\"respstat\":\"0000\",\"accountList\":[" + row("东方银行", "尾号1234") + "]}");
        Activity host = open(Activity.class, null);
        BankSettingActivity.start(host);
        BankSettingActivity screen = openStarted(host, BankSettingActivity.class);
        assertEquals("/api/v1/wallet/account/myAccountList.shtml", take().getPath());
        ListView list = screen.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("东方银行", rowText(list, 0, R.id.tv_bankName));
        assertEquals("尾号1234", rowText(list, 0, R.id.tv_cardNo));

        reply("{\"respstat\":\"0000\",\"accountList\":[" + row("东方银行", "尾号1234") + ","
                + row("西方银行", "尾号5678") + "]}");
        // The list screen answers closeActivities with a second list request. The same ListView
        // then holds both cards.
        ActivityCloser.getInstance().closeActivities();
        // Lets the queued request and its reply run before checking.
        settle();
        assertEquals("/api/v1/wallet/account/myAccountList.shtml", take().getPath());
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("西方银行", rowText(list, 1, R.id.tv_bankName));
        assertEquals("尾号5678", rowText(list, 1, R.id.tv_cardNo));
    }
}
