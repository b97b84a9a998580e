/*
 * Runs a redeem screen: it loads the user's bank cards and redeem limits, checks the typed amount
 * against them, and submits the redeem once the trade password is entered. initData starts
 * loadDepositInfo, and its callback fills bankAccounts, maxAmount, isBalanceLimit, hasCard and
 * minAmount. The text watcher and submit read these fields, so the limit checks do nothing until
 * that request has answered. A tap on next runs submit, then fetchServiceFee and showFeeDialog
 * when depositType is 1, then showPasswordDialog and doDeposit. The password dialog's callback
 * sets passwordView before doDeposit reads the password from it.
 */
package com.velnetor.walletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.fragment.LeftAndRightDialogFragment;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.ImageLoadUtil;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.NoDoubleClickUtils;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.ClearEditText;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.tools.view.passwordview.GridPasswordView;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.trade.PasswordDialogFragment;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.BaseModel;
import com.velnetor.walletlib.http.model.BankAccount;
import com.velnetor.walletlib.http.model.DepositInfoModel;
import com.velnetor.walletlib.http.model.ServiceFeeModel;
import com.velnetor.walletlib.utils.SelectSubBankUtils;

import java.util.List;

public class GetDepositActivity_fumin extends BaseActivity
{
    /**
     * 赎回类型：为1时需先查询服务费
     */
    private int depositType;
    /**
     * 可赎回限额提示类型（余额小于赎回限额(true)还是可赎回余额小于余额(false)）
     */
    private boolean isBalanceLimit = true;

    /*************
     * view
     **********************/
    private ClearEditText moneyEdit;
    /**
     * addCardLayout and bankCardLayout are shown one at a time: loadDepositInfo shows the card row
     * when at least one card comes back, and the add-card row otherwise. provinceLayout and
     * cityLayout get click listeners, but initData and loadDepositInfo hide them, and onClick has
     * no branch for their ids.
     */
    private LinearLayout addCardLayout, bankCardLayout, provinceLayout, cityLayout;
    private ImageView bankIconView, arrowView, rightIconView;
    /**
     * limitText shows the formatted maxAmount after a load. When there is no card it is made
     * INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    private TextView cardNameText, cardTypeText, limitText, subBankPromptText, overTipText, allMoneyText, tipText;
    private Button nextButton;
    /**
     * A new instance is made on each showPasswordDialog call. doDeposit dismisses it only after a
     * successful request.
     */
    private PasswordDialogFragment passwordDialog;
    /**
     * Set only in the password dialog's onFinish. doDeposit reads the password from it and clears
     * it when the server rejects the request.
     */
    private GridPasswordView passwordView;
    /**
     * Kept in a field so the fee dialog's own button handlers can dismiss it.
     */
    private LeftAndRightDialogFragment dialogFragment;

    /**************
     * data ********************/
    private int selectedCardIndex = 0;
    /**
     * Stays null until a load returns at least one card. submit refuses to go on while it is null
     * or empty, so doDeposit never indexes an empty list.
     */
    private List<BankAccount> bankAccounts;
    /**
     * Set to true only when a load returned cards. checkBalance warns about an excess amount only
     * while it is true.
     */
    private boolean hasCard = false;
    /**
     * 余额（可赎回余额和余额取小）
     */
    private String maxAmount;
    /**
     * 赎回限额备注
     */
    private ClearEditText redeemDescEdit;
    /**
     * 赎回最低金额
     */
    private double minAmount;

    /**
     * The type travels in the intent, and initData reads it, so each screen keeps its own type, also
     * when it is recreated. It is read later only by submit and doDeposit.
     */
    public static void start(Activity activity, int type) {
        Intent intent = new Intent(activity, GetDepositActivity_fumin.class);
        // A type of 1 makes submit query the service fee before asking for the password.
        intent.putExtra("depositType", type);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_getdeposit_recharge;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        redeemDescEdit = (ClearEditText) findViewById(R.id.cet_get_money_time);
        moneyEdit = (ClearEditText) findViewById(R.id.cet_get_money);
        addCardLayout = (LinearLayout) findViewById(R.id.ll_add_card);
        bankCardLayout = (LinearLayout) findViewById(R.id.ll_bankCard);

        bankIconView = (ImageView) findViewById(R.id.iv_bankIcon);
        cardNameText = (TextView) findViewById(R.id.tv_cardName);
        cardTypeText = (TextView) findViewById(R.id.tv_cardType);
        limitText = (TextView) findViewById(R.id.tv_limit);
        arrowView = (ImageView) findViewById(R.id.iv_arrow);
        // The arrow is hidden and bankCardLayout gets no click listener in initListener, so the
        // card shown cannot be changed from this screen.
        arrowView.setVisibility(View.GONE);
        provinceLayout = (LinearLayout) findViewById(R.id.ll_sub_bank_province);
        cityLayout = (LinearLayout) findViewById(R.id.ll_sub_bank_city);
        subBankPromptText = (TextView) findViewById(R.id.tv_sup_bank_prompt);
        overTipText = (TextView) findViewById(R.id.tv_over_tip);
        allMoneyText = (TextView) findViewById(R.id.tv_all_money);
        tipText = (TextView) findViewById(R.id.tv_tip);
        nextButton = (Button) findViewById(R.id.btn_next);

        rightIconView = (ImageView) findViewById(R.id.titleBar_tv_right);
        // This title-bar icon opens WebViewActivity with 288 through onClick.
        rightIconView.setImageDrawable(getResources().getDrawable(R.drawable.jrmf_question));
        rightIconView.setVisibility(View.VISIBLE);
        LinearLayout llfumin=(LinearLayout)findViewById(R.id.ll_fumin);
        // The ll_fumin block follows the JrmfClient flag as read at view setup; it is not checked
        // again later.
        llfumin.setVisibility(JrmfClient.getShowFumin()?View.VISIBLE:View.GONE);
    }

    @Override
    public void initListener() {
        // Every registered click goes to this activity's onClick, which branches on the view id.
        titleBar.getIvBack().setOnClickListener(this);
        nextButton.setOnClickListener(this);
        addCardLayout.setOnClickListener(this);
        provinceLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        allMoneyText.setOnClickListener(this);
        rightIconView.setOnClickListener(this);

        // Each change runs checkBalance, whether the user typed it or the all-money tap set it.
        // That check only warns; submit repeats the upper-limit check and blocks there.
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkBalance(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Warns but never blocks. It returns at once while maxAmount is empty, because the info
     * request has not answered yet, and when string2double gives null for the input. For example,
     * with maxAmount 300.00, a card shown and an input of 350, it shows the balance-less message
     * if isBalanceLimit is true and the over-quota message otherwise.
     */
    protected void checkBalance(CharSequence s) {
        if (StringUtil.isEmpty(maxAmount)) {
            return;
        }
        Double inputMoney = StringUtil.string2double(s.toString());
        if (inputMoney == null)
            return;
        if (inputMoney > Double.valueOf(maxAmount) && hasCard) {
            // 当前输入提现金额大于最多可提现金额
            ToastUtil.showNoWaitToast(this, getString(isBalanceLimit ? R.string.jrmf_w_get_deposit_balance_less : R.string.jrmf_w_get_deposit_over));
        }
    }

    @Override
    protected void initData(Bundle bundle) {
        titleBar.setTitle(getString(R.string.jrmf_w_deposit_title));

        // Info is requested only when extras exist. start puts the type in the intent, so a launch
        // through start always loads cards and limits.
        if (bundle != null) {
            depositType = bundle.getInt("depositType");
            cityLayout.setVisibility(View.GONE);
            provinceLayout.setVisibility(View.GONE);
            subBankPromptText.setVisibility(View.GONE);

            loadDepositInfo();
            // The loading dialog opens after the request is started; each callback of
            // loadDepositInfo closes it.
            DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_w_loading));
        }
    }

    /**
     * 加载提现信息
     */
    public void loadDepositInfo() {
        // Only this callback sets the card list and the limit fields. A failed or unsuccessful
        // response leaves maxAmount empty, so checkBalance stays silent and the all-money tap does
        // nothing. The loading dialog is closed before the isFinishing check, so it is closed even
        // when the screen is going away.
        HttpManager.getRedeemInfo(context, userId, thirdToken, new OkHttpModelCallBack<DepositInfoModel>() {
            @Override
            public void onSuccess(DepositInfoModel infoModel) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (context.isFinishing()) {
                    return;
                }

                if (infoModel == null) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                    return;
                }

                if (infoModel.isSuccess()) {
                    if (infoModel.accountList != null && infoModel.accountList.size() > 0) {// 有银行卡
                        bankAccounts = infoModel.accountList;
                        addCardLayout.setVisibility(View.GONE);
                        bankCardLayout.setVisibility(View.VISIBLE);

                        // selectedCardIndex is reset to 0 just below, so the card shown here is
                        // the one doDeposit later sends.
                        BankAccount account = infoModel.accountList.get(0); // 默认填入的银行卡信息为第一张银行卡
                        cardNameText.setText(account.bankName);
                        cardTypeText.setText(String.format(getString(R.string.jrmf_w_card_des), account.bankCardNoDesc));
                        if (StringUtil.isNotEmpty(account.logo_url)) {
                            ImageLoadUtil.getInstance().loadImage(bankIconView, account.logo_url);
                        }
                        limitText.setVisibility(View.VISIBLE);
                        selectedCardIndex = 0;
                        hasCard = true;
                    } else {
                        // 没有银行卡
                        addCardLayout.setVisibility(View.VISIBLE);
                        bankCardLayout.setVisibility(View.GONE);
                        limitText.setVisibility(View.INVISIBLE);

                        cityLayout.setVisibility(View.GONE);
                        provinceLayout.setVisibility(View.GONE);
                        hasCard = false;
                    }

                    redeemDescEdit.setText(infoModel.redeemDesc1);
                    if (StringUtil.isNotEmpty(infoModel.balance)) {
                        // maxAmount is the smaller of balance and quickRedeemMoneyLeft. For
                        // example, a balance of 500.00 and a quota left of 300.00 give 300.00 with
                        // isBalanceLimit false. On equal values the quota is used; a missing quota
                        // counts as 0.
                        if (StringUtil.string2double(infoModel.balance)
                                < StringUtil.formatMoneyDouble(infoModel.quickRedeemMoneyLeft)) {
                            maxAmount = infoModel.balance;
                            isBalanceLimit = true;
                        } else {
                            maxAmount = infoModel.quickRedeemMoneyLeft;
                            isBalanceLimit = false;
                        }
                    } else {
                        // With no balance, maxAmount becomes 0.00 and isBalanceLimit is true, so a
                        // limit failure in submit shows the balance-less message.
                        maxAmount = "0.00";
                        isBalanceLimit = true;
                    }

                    // limitText shows the chosen maxAmount; tipText shows the daily maximum sent
                    // by the server.
                    limitText.setText(String.format(getString(R.string.jrmf_w_card_limit2), StringUtil.formatMoney(maxAmount)));
                    tipText.setText(String.format(getString(R.string.jrmf_w_deposit_tip), infoModel.maxDayQuickRedeemMoney));
                    // Without redeemMin, minAmount keeps its earlier value (0 on the first load),
                    // so only submit's greater-than-zero check limits the low end.
                    if (StringUtil.isNotEmpty(infoModel.redeemMin)) {
                        minAmount = Double.valueOf(infoModel.redeemMin);
                    }
                } else {
                    ToastUtil.showToast(context, infoModel.respmsg);
                }
            }

            @Override
            public void onFail(String result) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, result);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_next) { // 提现下一步
            // The double-click guard keeps one tap from starting the redeem flow twice.
            if (!NoDoubleClickUtils.isDoubleClick()) {
                submit();
            }
        } else if (id == R.id.ll_add_card) { // 跳转至添加银行卡界面
            AddCardFirstActivity.start(context);
        } else if (id == R.id.tv_all_money) { // 点击全部金额
            if (StringUtil.isNotEmpty(maxAmount)) {
                // Setting the text fires the watcher, so checkBalance runs on the filled value.
                // The cursor then moves to the end of the text.
                moneyEdit.setText(StringUtil.formatMoney(maxAmount));
                moneyEdit.setSelection(moneyEdit.getText().length());
            }
        } else if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.titleBar_tv_right) {
            WebViewActivity.start(context, 288);
        }
    }

    /**
     * 提现金额
     */
    private void submit() {
        // The checks run in order and stop at the first failure: card list, empty input, trailing
        // dot, upper limit, positive value, minimum, then the password flag. With maxAmount 300.00
        // and minAmount 10: "350" fails the limit and "0" fails the positive check. "5" fails the
        // minimum, with the message built from String.valueOf(10.0), which is "10.0". "50" goes
        // on.
        if (bankAccounts == null || bankAccounts.size() <= 0) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_no_card_bind));
            return;
        }

        String money = moneyEdit.getText().toString().trim();
        if (StringUtil.isEmpty(money)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_no_input_amount));
            return;
        }
        // Double.valueOf would accept "12.", so this format rule has to be checked on its own
        // before the numeric checks below.
        if (money.endsWith(".")) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_deposit_money_format_error));
            return;
        }
        if (Double.valueOf(money) > StringUtil.formatMoneyDouble(maxAmount)) {
            ToastUtil.showNoWaitToast(this, getString(isBalanceLimit ? R.string.jrmf_w_get_deposit_balance_less : R.string.jrmf_w_get_deposit_over));
            return;
        }
        if (Double.valueOf(money) <= 0) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_input_amount_error));
            return;
        }
        if (Double.valueOf(money.trim()) < minAmount) {
            ToastUtil.showToast(context, String.format(getString(R.string.jrmf_w_get_deposit_low10), String.valueOf(minAmount)));
            return;
        }

        // 判断是否有交易密码
        int isHasPwd = SPManager.getInstance().getInt(context, "isHasPwd", -1);
        // Only a stored 0 sends the user to set a password first (SetPayPwdActivity with 7). The
        // default -1, used when nothing is stored, lets the flow go on.
        if (isHasPwd == 0) {
            SetPayPwdActivity.start(context, 7);
            return;
        }

        // Type 1 adds a fee trial and a confirmation before the password dialog; every other type
        // goes straight to the password dialog.
        if (depositType == 1) {
            fetchServiceFee();
        } else {
            showPasswordDialog();
        }
    }

    /**
     * 查询服务费
     */
    private void fetchServiceFee() {
        // The fee is tried for the amount as it is in the field at this moment. The fee dialog's
        // confirm leads on to showPasswordDialog; its quit ends the flow.
        DialogDisplay.getInstance().dialogLoading(this, getString(R.string.jrmf_w_loading), this);
        String money = moneyEdit.getText().toString().trim();
        HttpManager.getServiceFeeTrial(this, money, userId, thirdToken, new OkHttpModelCallBack<ServiceFeeModel>() {
            @Override
            public void onSuccess(ServiceFeeModel serviceFeeModel) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                // The loading dialog is already closed at this point, so returning on a finishing
                // screen leaves nothing open.
                if (isFinishing()) {
                    return;
                }

                if (serviceFeeModel == null) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                    return;
                }
                if (serviceFeeModel.isSuccess()) {
                    showFeeDialog(serviceFeeModel.serviceFee);
                } else {
                    ToastUtil.showToast(context, serviceFeeModel.respmsg);
                }
            }

            @Override
            public void onFail(String result) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, result);
            }
        });
    }

    /**
     * 收取服务费的提示
     */
    private void showFeeDialog(String serviceFee) {
        String tip = String.format(getString(R.string.jrmf_w_charge_tip_dialog), serviceFee);
        // The fee text is put into the dialog message. Both buttons dismiss the dialog, and only
        // onRight goes on to the password step.
        dialogFragment = DialogDisplay.getInstance().dialogLeftAndRight(
                tip,
                getString(R.string.jrmf_w_quit),
                getString(R.string.jrmf_w_confirm),
                new LeftAndRightDialogFragment.InputPwdErrorListener() {

                    @Override
                    public void onRight() {
                        dialogFragment.dismiss();
                        showPasswordDialog();
                    }

                    @Override
                    public void onLeft() {
                        dialogFragment.dismiss();
                    }
                });
        dialogFragment.showAllowingStateLoss(getFragmentManager());
    }

    /**
     * 显示交易密码的输入框
     */
    private void showPasswordDialog() {
        if (passwordDialog != null) {
            passwordDialog = null;
        }
        // Each time a fresh dialog is built, with fromKey 1 and the trimmed amount as its
        // arguments.
        passwordDialog = new PasswordDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fromKey", 1);
        bundle.putString("money", moneyEdit.getText().toString().trim());
        passwordDialog.setArguments(bundle);
        passwordDialog.setListener(new PasswordDialogFragment.PasswordDialogListener() {
            @Override
            public void onFinish(GridPasswordView view) {
                KeyboardUtil.hideKeyboard(context);
                // The view is kept so doDeposit can read the password from it and clear it after a
                // rejected request.
                passwordView = view;
                doDeposit();
            }

            @Override
            public void forgetPwd() {
                GetPwdActivity.start(context, true);
            }
        });
        passwordDialog.showAllowingStateLoss(getFragmentManager());
    }

    /**
     * 提交提现请求
     */
    private void doDeposit() {
        // The card comes from selectedCardIndex, which is only ever set to 0, so the first card
        // returned by the load is used. The amount is read again from the field, and depositType
        // is passed along with it.
        final BankAccount bankAccount = bankAccounts.get(selectedCardIndex);
        DialogDisplay.getInstance().dialogLoading(this, getString(R.string.jrmf_w_loading), this);
        HttpManager.quickRedeemWithoutBranch(this,
                userId,
                thirdToken,
                bankAccount.bankCardNo,
                moneyEdit.getText().toString().trim(),
                passwordView.getPassWord(),
                depositType,
                new OkHttpModelCallBack<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel model) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        if (model.isSuccess()) {
                            ToastUtil.showToast(context, getString(R.string.jrmf_w_deposit_submit_suc));
                            passwordDialog.dismiss();

                            // On success the password dialog closes, and the screen finishes 500
                            // ms later through a Runnable posted on nextButton.
                            nextButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 500);
                        } else {
                            ToastUtil.showToast(context, model.respmsg);
                            // After a rejection the password dialog stays open with an emptied
                            // password, so the user can try again.
                            passwordView.clearPassword();
                        }
                    }

                    @Override
                    public void onFail(String result) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        // The failure text "timeout" gets its own message; any other failure text
                        // is shown as received.
                        if ("timeout".equals(result)) {
                            ToastUtil.showToast(context, getString(R.string.jrmf_w_get_deposit_timeout));
                        } else {
                            ToastUtil.showToast(context, result);
                        }

                    }
                });
    }

    @Override
    public void onDestroy() {
        // SelectSubBankUtils.Destroy is called before the base class runs its own onDestroy.
        SelectSubBankUtils.Destroy();
        super.onDestroy();
    }
}
