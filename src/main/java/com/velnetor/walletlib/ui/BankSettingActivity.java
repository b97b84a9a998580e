package com.velnetor.walletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnetor.tools.adapter.ViewHolder;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.ImageLoadUtil;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.AccountListModel;
import com.velnetor.walletlib.http.model.BankAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行卡管理: the bound cards and a row that opens AddCardFirstActivity.
 */
public class BankSettingActivity extends BaseActivity {

    private ListView listView;
    private LinearLayout addCardLayout;
    private final List<BankAccount> bankCards = new ArrayList<>();
    private BankCardAdapter adapter;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, BankSettingActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_bank_setting;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        listView = (ListView) findViewById(R.id.listView);
        addCardLayout = (LinearLayout) findViewById(R.id.ll_add_card);
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        addCardLayout.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        titleBar.setTitle("银行卡");
        adapter = new BankCardAdapter();
        listView.setAdapter(adapter);
        // The loading dialog is shown only on first load; refresh reloads without it.
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_w_loading), this);
        loadCards();
    }

    /**
     * Loads the card list again, e.g. after AddCardFirstActivity bound a card.
     */
    public void refresh() {
        loadCards();
    }

    private void loadCards() {
        HttpManager.getAccountList(context, userId, thirdToken, new OkHttpModelCallBack<AccountListModel>() {
            @Override
            public void onSuccess(AccountListModel model) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (model == null) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                    return;
                }
                if (model.isSuccess()) {
                    // The list is replaced rather than appended, so a refresh never shows a card
                    // twice; a null accountList leaves it empty.
                    bankCards.clear();
                    if (model.accountList != null) {
                        bankCards.addAll(model.accountList);
                    }
                    // The adapter reads bankCards directly, so it must be notified after every
                    // change.
                    adapter.notifyDataSetChanged();
                } else {
                    // A failed answer or a network error leaves the previous cards on screen.
                    ToastUtil.showToast(context, model.respmsg);
                }
            }

            @Override
            public void onFail(String errorMsg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, errorMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.ll_add_card) {
            AddCardFirstActivity.start(this);
        }
    }

    /**
     * Not static: it reads the activity's bankCards and context.
     */
    class BankCardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return bankCards.size();
        }

        @Override
        public Object getItem(int position) {
            return bankCards.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so each field is set again for every position.
            ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, R.layout.jrmf_w_item_bank_card, position);
            BankAccount bankCard = bankCards.get(position);
            ImageView logoView = viewHolder.getView(R.id.iv_bankLogo);
            TextView bankNameText = viewHolder.getView(R.id.tv_bankName);
            TextView cardNoText = viewHolder.getView(R.id.tv_cardNo);
            bankNameText.setText(bankCard.bankName);
            cardNoText.setText(bankCard.bankCardNoDesc);
            // 复用的行先清掉上一张卡的图标
            logoView.setImageDrawable(null);
            // Cards without a logo_url keep the empty image set above.
            if (StringUtil.isNotEmpty(bankCard.logo_url)) {
                ImageLoadUtil.getInstance().loadImage(logoView, bankCard.logo_url);
            }
            return viewHolder.getConvertView();
        }
    }
}
