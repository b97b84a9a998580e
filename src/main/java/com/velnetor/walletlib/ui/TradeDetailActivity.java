package com.velnetor.walletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.RedEnvelopeModel;

/**
 * 交易详情. Started with an rpId it loads the red packet's refund record; started with the
 * trade's values (from the trade list) it shows them as given.
 */
public class TradeDetailActivity extends BaseActivity {

    private TextView tradeNameText, moneyText, statusText, timeText, orderNoText, transferTypeText,
            chargeText, remarkText, bankText, payTypeText;

    /**
     * 红包退款详情
     */
    public static void start(Activity activity, String rpId) {
        Intent intent = new Intent(activity, TradeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("rpId", rpId);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 交易记录详情; opType "in" shows the amount as income.
     */
    public static void start(Activity activity, String opType, String opTime, String orderNo, String moneyYuan,
                             String transferType, String charge, String tradeName, String remark, String bankName,
                             String bankCardNo, String payTypeDesc, String status) {
        Intent intent = new Intent(activity, TradeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("opType", opType);
        bundle.putString("opTime", opTime);
        bundle.putString("orderNo", orderNo);
        bundle.putString("moneyYuan", moneyYuan);
        bundle.putString("transferType", transferType);
        bundle.putString("charge", charge);
        bundle.putString("tradeName", tradeName);
        bundle.putString("remark", remark);
        bundle.putString("bankName", bankName);
        bundle.putString("bankCardNo", bankCardNo);
        bundle.putString("payTypeDesc", payTypeDesc);
        bundle.putString("status", status);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_trade_detail;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        tradeNameText = (TextView) findViewById(R.id.tv_trade_name);
        moneyText = (TextView) findViewById(R.id.tv_money);
        statusText = (TextView) findViewById(R.id.tv_status);
        timeText = (TextView) findViewById(R.id.tv_time);
        orderNoText = (TextView) findViewById(R.id.tv_order_no);
        transferTypeText = (TextView) findViewById(R.id.tv_transfer_type);
        chargeText = (TextView) findViewById(R.id.tv_charge);
        remarkText = (TextView) findViewById(R.id.tv_remark);
        bankText = (TextView) findViewById(R.id.tv_bank);
        payTypeText = (TextView) findViewById(R.id.tv_pay_type);
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        // Without extras, only the title is set and every field stays empty.
        if (bundle == null) {
            titleBar.setTitle("交易详情");
            return;
        }
        // The presence of rpId selects refund mode. Any other extras are then ignored.
        String rpId = bundle.getString("rpId");
        if (rpId != null) {
            titleBar.setTitle(getString(R.string.jrmf_w_refund_detail));
            loadRedEnvelope(rpId);
            return;
        }
        titleBar.setTitle("交易详情");
        // Any opType other than "in", including null, is shown as an expense.
        String sign = "in".equals(bundle.getString("opType")) ? "+" : "-";
        moneyText.setText(sign + StringUtil.formatMoney(bundle.getString("moneyYuan")));
        tradeNameText.setText(bundle.getString("tradeName"));
        statusText.setText(bundle.getString("status"));
        timeText.setText(bundle.getString("opTime"));
        orderNoText.setText(bundle.getString("orderNo"));
        transferTypeText.setText(bundle.getString("transferType"));
        chargeText.setText(bundle.getString("charge"));
        remarkText.setText(bundle.getString("remark"));
        // 银行名与卡号显示在同一行
        bankText.setText((bundle.getString("bankName", "") + " " + bundle.getString("bankCardNo", "")).trim());
        payTypeText.setText(bundle.getString("payTypeDesc"));
    }

    private void loadRedEnvelope(String rpId) {
        // Cancelling this dialog finishes the screen through BaseActivity.onLoadingCancel.
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_w_loading), this);
        HttpManager.getRedEnvelopeById(context, userId, thirdToken, rpId, new OkHttpModelCallBack<RedEnvelopeModel>() {
            @Override
            public void onSuccess(RedEnvelopeModel model) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (model == null) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                    return;
                }
                if (model.isSuccess()) {
                    // 退款回到零钱，按收入显示
                    tradeNameText.setText(model.tradeName);
                    moneyText.setText("+" + StringUtil.formatMoney(model.moneyYuan));
                    timeText.setText(model.opTime);
                    orderNoText.setText(model.orderNo);
                    statusText.setText(model.status);
                    remarkText.setText(model.remark);
                } else {
                    // A rejected request leaves the fields empty and shows only respmsg.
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
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
