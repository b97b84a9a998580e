package com.velnetor.walletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.CountUtil;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.NoDoubleClickUtils;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.ClearEditText;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.exit.ActivityCloser;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.BankCardInfoModel;
import com.velnetor.walletlib.http.model.CardSendCodeModel;
import com.velnetor.walletlib.http.model.CardVailCodeModel;
import com.velnetor.walletlib.widget.NoEmojiEditText;

/**
 * 添加银行卡. The card is checked (verifyBankInfo gives its bankNo), an SMS code goes to the
 * phone (sendCardVerifyCode gives the mobileToken), and the code binds the card.
 */
public class AddCardFirstActivity extends BaseActivity {

    private ClearEditText cardNoEdit, idCardEdit, phoneEdit, codeEdit;
    private NoEmojiEditText nameEdit;
    private TextView sendCodeText;
    private Button confirmButton;

    /**
     * Set by a successful send; the code entered is verified against it.
     */
    private String mobileToken;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AddCardFirstActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_add_card_first;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        cardNoEdit = (ClearEditText) findViewById(R.id.cet_card_no);
        nameEdit = (NoEmojiEditText) findViewById(R.id.cet_name);
        idCardEdit = (ClearEditText) findViewById(R.id.cet_idCardNum);
        phoneEdit = (ClearEditText) findViewById(R.id.cet_phone);
        codeEdit = (ClearEditText) findViewById(R.id.cet_code);
        sendCodeText = (TextView) findViewById(R.id.tv_send_code);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        // Opens the keyboard on the card number, the first field checked.
        KeyboardUtil.popInputMethod(cardNoEdit);
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        sendCodeText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        titleBar.setTitle("添加银行卡");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_send_code) {
            // Taps that isDoubleClick reports as repeats are ignored.
            if (!NoDoubleClickUtils.isDoubleClick()) {
                sendCode();
            }
        } else if (id == R.id.btn_confirm) {
            if (!NoDoubleClickUtils.isDoubleClick()) {
                confirm();
            }
        }
    }

    /**
     * 校验银行卡并发送验证码
     */
    private void sendCode() {
        // Fields are checked in screen order and the first bad one stops with a toast; card number
        // and name only need to be non-empty after trimming.
        final String cardNo = cardNoEdit.getText().toString().trim();
        if (StringUtil.isEmpty(cardNo)) {
            ToastUtil.showToast(context, "请输入银行卡号");
            return;
        }
        final String name = nameEdit.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_name_error));
            return;
        }
        final String idCard = idCardEdit.getText().toString().trim();
        if (!StringUtil.isIDCard(idCard)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_id_card_error));
            return;
        }
        final String phone = phoneEdit.getText().toString().trim();
        if (!StringUtil.isMobile(phone)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_phone_num_error));
            return;
        }

        // The loading dialog stays open from the card check through the send.
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_w_loading), this);
        // The bank number comes from this answer, so the code can only be requested after the card
        // check succeeds.
        HttpManager.verifyBankInfo(context, userId, thirdToken, cardNo, new OkHttpModelCallBack<BankCardInfoModel>() {
            @Override
            public void onSuccess(BankCardInfoModel cardInfo) {
                // Every exit that does not go on to sendCardCode must close the loading dialog
                // itself; the success path leaves it open for the send.
                if (cardInfo == null) {
                    DialogDisplay.getInstance().dialogCloseLoading(context);
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                    return;
                }
                if (cardInfo.isSuccess()) {
                    sendCardCode(name, idCard, cardNo, cardInfo.bankNo, phone);
                } else {
                    DialogDisplay.getInstance().dialogCloseLoading(context);
                    ToastUtil.showToast(context, cardInfo.respmsg);
                }
            }

            @Override
            public void onFail(String errorMsg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, errorMsg);
            }
        });
    }

    /**
     * Second request of the chain; it closes the loading dialog opened in sendCode on every
     * outcome.
     */
    private void sendCardCode(String name, String idCard, String cardNo, String bankNo, String phone) {
        HttpManager.sendCardVerifyCode(context, userId, thirdToken, name, idCard, cardNo, bankNo, phone,
                new OkHttpModelCallBack<CardSendCodeModel>() {
                    @Override
                    public void onSuccess(CardSendCodeModel model) {
                        // Closed before the null check, so no path leaves the dialog open.
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        if (model == null) {
                            ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                            return;
                        }
                        if (model.isSuccess()) {
                            ToastUtil.showToast(context, getString(R.string.jrmf_w_send_code_suc));
                            new CountUtil(60 * 1000, 1000, sendCodeText, 0).start();
                            // A later successful send replaces the token; confirm always uses the
                            // latest one.
                            mobileToken = model.mobileToken;
                            KeyboardUtil.popInputMethod(codeEdit);
                        } else {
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

    /**
     * 验证验证码，完成绑卡
     */
    private void confirm() {
        // No token means no send has succeeded yet, so there is nothing to verify.
        if (StringUtil.isEmpty(mobileToken)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_req_code));
            return;
        }
        String code = codeEdit.getText().toString().trim();
        // The code must be exactly six characters; digits are not required by this check.
        if (StringUtil.isEmpty(code) || code.length() != 6) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_input_code_error));
            return;
        }
        // A failed verify keeps mobileToken, so the user can retype the code without a new send.
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_w_loading), this);
        HttpManager.verifyCardCode(context, userId, thirdToken, mobileToken, code, new OkHttpModelCallBack<CardVailCodeModel>() {
            @Override
            public void onSuccess(CardVailCodeModel model) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (model == null) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                    return;
                }
                if (model.isSuccess()) {
                    // Only a success closes the other screens and this one; a failure stays here
                    // for another try.
                    ToastUtil.showToast(context, "绑卡成功");
                    // 刷新打开着的充值、提现和银行卡页面
                    ActivityCloser.getInstance().closeActivities();
                    finish();
                } else {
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
}
