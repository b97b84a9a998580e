/*
 * Runs the quick withdrawal screen: it loads the user's bound cards, balance and quick-withdrawal
 * quota from the server, lets the user pick a card and its branch province and city, checks the
 * typed amount, and sends the withdrawal after a payment password. loadDepositInfo fills the
 * shared state (bankCards, maxAmount, balanceLimited, minRedeemAmount, provinceList) that the
 * amount watcher, the card dialog and submitDeposit later read. A submit goes through
 * submitDeposit, then requestServiceFee and its confirm dialog only when sourceType is 1, then
 * showPasswordDialog, then doDeposit, which reads the card at selectedCardIndex and the codes in
 * selectedArea. When the server reports quick withdrawal as unavailable, the screen offers to
 * switch to GetDepositActivity with the same sourceType.
 */
package com.velnetor.walletlib.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.fragment.LeftAndRightDialogFragment;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.ImageLoadUtil;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.LogUtil;
import com.velnetor.tools.utils.NoDoubleClickUtils;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.ScreenUtil;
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
import com.velnetor.walletlib.http.model.ProvinceInfo;
import com.velnetor.walletlib.http.model.ServiceFeeModel;
import com.velnetor.walletlib.model.BankAreaSelection;
import com.velnetor.walletlib.utils.SelectSubBankUtils;

import java.util.List;

/**
 * 快速提现
 */
public class GetDepositActivity_Quick extends BaseActivity {

    private LinearLayout addCardLayout, bankCardLayout, provinceLayout, cityLayout, cardListContainer;
    private ClearEditText timeEditText, amountEditText;
    private TextView cardNameText, cardTypeText, limitText, supBankPromptText, overTipText, allMoneyText, tipText, provinceText, cityText;
    private ImageView bankIconView, rightTitleIcon;
    private Button nextButton;
    /**
     * Chooses which over-limit message is shown: true when maxAmount came from the balance or no
     * balance was returned, false when it came from the remaining quick quota.
     */
    private boolean balanceLimited = true;

    //银行卡列表
    private List<BankAccount> bankCards;
    /**
     * Province and city names and codes sent by doDeposit; filled from a card's stored area or by
     * setSelectedArea, and set to null when another card is picked, after which doDeposit sends
     * empty strings.
     */
    private BankAreaSelection selectedArea;
    private List<ProvinceInfo> provinceList;
    /**
     * Set to 0 before the province picker opens and to 1 before the city picker; only the province
     * picker call is given it.
     */
    private int pickerMode = 0;
    /**
     * Upper bound for the amount, kept as a money string and set on every successful load; it
     * stays null until then, and checkOverBalance skips its check while it is empty.
     */
    private String maxAmount;

    /**
     * Set by the password dialog once input is complete; doDeposit reads the password from it and
     * clears it after a rejected attempt.
     */
    private GridPasswordView passwordView;
    /**
     * Shared by the fee dialog and the quick-withdrawal-closed dialog; each listener dismisses
     * whichever dialog the field holds at the moment of the click.
     */
    private LeftAndRightDialogFragment confirmDialog;
    private PasswordDialogFragment passwordFragment;
    /**
     * Read only in loadDepositInfo, where a value of 0 or less opens the dialog that offers normal
     * withdrawal.
     */
    private double onlineBankingBalance; //网银充值量余额
    /**
     * Stays 0 when the server sends no minimum, so submitDeposit then only rejects amounts of 0 or
     * less.
     */
    private double minRedeemAmount; // 快速提现最低金额

    /**
     * Read from the intent in initData, so each screen keeps the type it was started with, also when
     * it is recreated.
     * submitDeposit reads it to decide whether a service fee is requested first.
     */
    private int sourceType;// 来源类型
    /**
     * Gates the over-limit toast in checkOverBalance; each successful load sets it from whether
     * the account list has entries.
     */
    private boolean cardAvailable = false;// 是否已绑定银行卡

    //选择银行卡对话框
    private Dialog cardSelectDialog;
    /**
     * Content view of cardSelectDialog; both are built on the first showCardSelectDialog call and
     * reused afterwards, and its close icon dismisses the dialog through onClick.
     */
    private View cardSelectView;
    /**
     * 4 for the add-card row, 5 for a bound card, -1 before any row is tapped.
     */
    private int selectedPayType = -1;
    /**
     * Index into bankCards of the card shown on screen and used by doDeposit; reset to 0 by each
     * load that returns cards.
     */
    private int selectedCardIndex = 0;

    /**
     * @param activity   源Activity
     * @param sourceType 来源类型
     */
    public static void start(Activity activity, int sourceType) {
        Intent intent = new Intent(activity, GetDepositActivity_Quick.class);
        // The extra key must match the one initData reads; when the extra is missing there,
        // sourceType becomes 0, which skips the fee step.
        intent.putExtra("sourceType", sourceType);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_getdeposit_recharge;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        timeEditText = (ClearEditText) findViewById(R.id.cet_get_money_time);
        amountEditText = (ClearEditText) findViewById(R.id.cet_get_money);
        addCardLayout = (LinearLayout) findViewById(R.id.ll_add_card);
        bankCardLayout = (LinearLayout) findViewById(R.id.ll_bankCard);
        bankIconView = (ImageView) findViewById(R.id.iv_bankIcon);
        cardNameText = (TextView) findViewById(R.id.tv_cardName);
        cardTypeText = (TextView) findViewById(R.id.tv_cardType);
        limitText = (TextView) findViewById(R.id.tv_limit);
        provinceLayout = (LinearLayout) findViewById(R.id.ll_sub_bank_province);
        cityLayout = (LinearLayout) findViewById(R.id.ll_sub_bank_city);
        supBankPromptText = (TextView) findViewById(R.id.tv_sup_bank_prompt);
        overTipText = (TextView) findViewById(R.id.tv_over_tip);
        allMoneyText = (TextView) findViewById(R.id.tv_all_money);
        tipText = (TextView) findViewById(R.id.tv_tip);
        provinceText = (TextView) findViewById(R.id.tv_sub_bank_province);
        cityText = (TextView) findViewById(R.id.tv_sub_bank_city);
        nextButton = (Button) findViewById(R.id.btn_next);

        rightTitleIcon = (ImageView) findViewById(R.id.titleBar_tv_right);
        // The right title icon becomes a help button; tapping it reaches the titleBar_tv_right
        // branch of onClick.
        rightTitleIcon.setImageDrawable(getResources().getDrawable(R.drawable.jrmf_question));
        rightTitleIcon.setVisibility(View.VISIBLE);

        LinearLayout fumiLayout = (LinearLayout) findViewById(R.id.ll_fumin);
        // The fumin row is shown only when JrmfClient.getShowFumin() returns true.
        fumiLayout.setVisibility(JrmfClient.getShowFumin() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initListener() {
        // Every click registered here goes to this activity's onClick, which dispatches by view
        // id.
        titleBar.getIvBack().setOnClickListener(this);
        nextButton.setOnClickListener(this);
        addCardLayout.setOnClickListener(this);
        bankCardLayout.setOnClickListener(this);
        provinceLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        allMoneyText.setOnClickListener(this);
        rightTitleIcon.setOnClickListener(this);
        amountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit is compared with maxAmount at once, so the over-limit toast appears
                // while typing, before any submit.
                checkOverBalance(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Shows the over-limit toast for the typed text without blocking input; submitDeposit repeats
     * the comparison before anything is sent. Example: with maxAmount "500.00", typing "600" shows
     * the balance message when balanceLimited is true and the quota message otherwise.
     */
    protected void checkOverBalance(CharSequence s) {
        // Before the first successful load there is no limit to compare against.
        if (StringUtil.isEmpty(maxAmount)) {
            return;
        }

        Double amo = StringUtil.string2double(s.toString());
        // A null from string2double, for text it cannot read, skips the check.
        if (amo == null) {
            return;
        }

        if (amo > Double.valueOf(maxAmount)) {
            // Without a bound card the toast is suppressed, since the add-card row is shown
            // instead of a card.
            if (cardAvailable) {
                ToastUtil.showNoWaitToast(this, getString(balanceLimited ? R.string.jrmf_w_get_deposit_balance_less : R.string.jrmf_w_get_deposit_over));
            }
        }
    }

    @Override
    protected void initData(Bundle bundle) {
        titleBar.setTitle(getString(R.string.jrmf_w_deposit_title));
        // Defaults to 0 when the extra is absent.
        sourceType = getIntent().getIntExtra("sourceType", 0);
        // The branch-area prompt is shown on every start of the screen.
        supBankPromptText.setVisibility(View.VISIBLE);
        loadData();
    }

    /**
     * 加载基础数据
     */
    public void loadData() {
        // The request starts before the loading dialog is shown; both callbacks in loadDepositInfo
        // close that dialog.
        loadDepositInfo();
        //网络请求提示框
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_w_loading));
    }

    /**
     * 读取快速提现信息
     */
    public void loadDepositInfo() {
        // One request returns cards, balance, quota, minimum and province list; onSuccess writes
        // them into the fields the rest of the screen reads.
        HttpManager.getRedeemInfo(context, userId, thirdToken, new OkHttpModelCallBack<DepositInfoModel>() {
            @Override
            public void onSuccess(DepositInfoModel model) {
                DialogDisplay.getInstance().dialogCloseLoading(context);

                // The screen may already be closing when the response arrives; nothing is updated
                // then.
                if (context.isFinishing()) {
                    return;
                }

                // A null model is treated as a network failure and leaves every field unchanged.
                if (model == null) {//网络异常
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                    return;
                }

                if (model.isSuccess()) {
                    // With at least one card, the first card is shown and selected and the
                    // province and city rows appear; applyAreaFromAccount fills them when that
                    // card has a complete stored area.
                    if (model.accountList != null && model.accountList.size() > 0) {
                        bankCards = model.accountList;
                        addCardLayout.setVisibility(View.GONE);
                        bankCardLayout.setVisibility(View.VISIBLE);
                        BankAccount bankAccount = model.accountList.get(0);
                        provinceLayout.setVisibility(View.VISIBLE);
                        cityLayout.setVisibility(View.VISIBLE);
                        applyAreaFromAccount(bankAccount);
                        cardNameText.setText(bankAccount.bankName);
                        cardTypeText.setText(String.format(getString(R.string.jrmf_w_card_des), bankAccount.bankCardNoDesc));

                        if (StringUtil.isNotEmpty(bankAccount.logo_url)) {
                            ImageLoadUtil.getInstance().loadImage(bankIconView, bankAccount.logo_url);
                        }

                        limitText.setVisibility(View.VISIBLE);
                        selectedCardIndex = 0;

                        cardAvailable = true;
                    } else {
                        // Without cards the add-card row replaces the card row, the limit text
                        // keeps its space but is hidden, and the area rows are removed; bankCards
                        // may be null or empty from here on.
                        bankCards = model.accountList;
                        addCardLayout.setVisibility(View.VISIBLE);
                        bankCardLayout.setVisibility(View.GONE);
                        limitText.setVisibility(View.INVISIBLE);
                        cityLayout.setVisibility(View.GONE);
                        provinceLayout.setVisibility(View.GONE);
                        cardAvailable = false;
                    }

                    timeEditText.setText(model.redeemDesc1);
                    if (StringUtil.isNotEmpty(model.balance)) {
                        // maxAmount is the smaller of the balance and the remaining quick quota.
                        // For example, balance 500 and quota 2000 give maxAmount 500 with
                        // balanceLimited true. Balance 3000 and quota 2000 give 2000 with
                        // balanceLimited false. A missing quota counts as 0, as below.
                        if (StringUtil.string2double(model.balance) < StringUtil.formatMoneyDouble(model.quickRedeemMoneyLeft)) {
                            maxAmount = model.balance;
                            balanceLimited = true;
                        } else {
                            maxAmount = StringUtil.formatMoney(model.quickRedeemMoneyLeft);
                            balanceLimited = false;
                        }
                    } else {
                        // With no balance returned the limit is zero, so any positive amount fails
                        // in submitDeposit with the balance message.
                        maxAmount = "0.00";
                        balanceLimited = true;
                    }
                    // New users get a tip without the daily quick limit; others see
                    // maxDayQuickRedeemMoney in the tip.
                    if (model.isNewUser == 1) { // 新用户
                        limitText.setText(String.format(getString(R.string.jrmf_w_card_limit_new_user), StringUtil.formatMoney(maxAmount)));
                        tipText.setText(R.string.jrmf_w_deposit_tip_new_user);
                    } else {
                        limitText.setText(String.format(getString(R.string.jrmf_w_card_limit), StringUtil.formatMoney(maxAmount)));
                        tipText.setText(String.format(getString(R.string.jrmf_w_deposit_tip), model.maxDayQuickRedeemMoney));
                    }

                    // Only checked when the server sends an online-banking balance. Example:
                    // balance "100" with quota "50" passes, while balance "100" with quota "0"
                    // opens the dialog; its left button just dismisses it and leaves this screen
                    // usable.
                    if (StringUtil.isNotEmpty(model.onlineBankingBalance)) {
                        LogUtil.e("http", "onlineBankingBalance =  " + model.onlineBankingBalance);
                        onlineBankingBalance = Double.valueOf(model.onlineBankingBalance);
                        double quickRedeemMoneyLeft = 0;
                        if (StringUtil.isNotEmpty(model.quickRedeemMoneyLeft)) {
                            quickRedeemMoneyLeft = Double.valueOf(model.quickRedeemMoneyLeft);
                        }
                        if (onlineBankingBalance <= 0 || quickRedeemMoneyLeft <= 0) { // 快速提现余额或者快速提现可提现额度不大于0时关闭快速提现
                            showCloseQuickRedeemDialog(String.format(getString(R.string.jrmf_w_close_quick_redeem1), model.maxDayQuickRedeemMoney));
                        }
                    }
                    if (StringUtil.isNotEmpty(model.redeemMin)) {
                        minRedeemAmount = Double.valueOf(model.redeemMin);
                    }
                    // Kept for the province and city pickers and replaced on every successful
                    // load.
                    provinceList = model.provinceList;
                } else {
                    // A rejected response keeps all earlier values and shows the server message.
                    ToastUtil.showToast(context, model.respmsg);
                }
            }

            @Override
            public void onFail(String error) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, error);
            }
        });
    }

    /**
     * 处理银行卡区域
     */
    private void applyAreaFromAccount(BankAccount bankAccount) {

        // The card's stored area is used only when isTransferSuc is 1 and all four names and codes
        // are present; an existing selectedArea object is reused, so any subBankType it already
        // holds is kept.
        if (bankAccount.isTransferSuc == 1
                && StringUtil.isNotEmptyAndNull(bankAccount.provinceName)
                && StringUtil.isNotEmptyAndNull(bankAccount.provinceCode)
                && StringUtil.isNotEmptyAndNull(bankAccount.cityName)
                && StringUtil.isNotEmptyAndNull(bankAccount.cityCode)) {
            provinceText.setText(bankAccount.provinceName);
            cityText.setText(bankAccount.cityName);
            if (selectedArea == null) {
                selectedArea = new BankAreaSelection();
            }
            selectedArea.provinceName = bankAccount.provinceName;
            selectedArea.provinceCode = bankAccount.provinceCode;
            selectedArea.cityName = bankAccount.cityName;
            selectedArea.cityCode = bankAccount.cityCode;
        } else {
            // Otherwise the labels and selectedArea stay as they were, and both rows stay
            // clickable for picking the area by hand.
            provinceLayout.setClickable(true);
            cityLayout.setClickable(true);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches the clicks registered in initListener and showCardSelectDialog by view id.
        int id = view.getId();
        if (id == R.id.btn_next) {// 下一步
            // Repeated taps inside NoDoubleClickUtils' interval are dropped, so one tap starts one
            // submit.
            if (!NoDoubleClickUtils.isDoubleClick()) {
                submitDeposit();
            }
        } else if (id == R.id.ll_add_card) {// 绑定银行卡
            AddCardFirstActivity.start(GetDepositActivity_Quick.this);
        } else if (id == R.id.ll_bankCard) {// 选择银行卡
            showCardSelectDialog();
        } else if (id == R.id.iv_quit) {
            // Reachable only from the card dialog's close icon, whose listener is set after the
            // dialog exists.
            cardSelectDialog.dismiss();
        } else if (id == R.id.ll_sub_bank_province) {
            pickerMode = 0;
            // The callback only updates labels; the city label goes back to its placeholder
            // because it belonged to the previous province, and selectedArea is not touched here.
            SelectSubBankUtils.getInstance(this, provinceList).showButtomPop(pickerMode, new SelectSubBankUtils.OnSelectSubBank() {
                @Override
                public void onClick(String selectProvince) {
                    if (StringUtil.isNotEmpty(selectProvince)) {
                        provinceText.setText(selectProvince);
                        cityText.setText(getString(R.string.jrmf_w_sub_bank_city));
                    }
                }
            });
        } else if (id == R.id.ll_sub_bank_city) {
            pickerMode = 1;
            // The check compares against the placeholder text, so the city picker opens only after
            // a province label has been set, either by the picker or from a card's stored area.
            if (provinceText.getText().toString().equals(getString(R.string.jrmf_w_sub_bank_province))) {
                ToastUtil.showToast(this, getString(R.string.jrmf_w_deposit_select_province));
                return;
            }
            // Unlike the province picker, this call is given userId and thirdToken.
            SelectSubBankUtils.getInstance(this, provinceList)
                    .loadCities(userId, thirdToken, new SelectSubBankUtils.OnSelectSubBank() {
                        @Override
                        public void onClick(String selectCity) {
                            if (StringUtil.isNotEmpty(selectCity)) {
                                cityText.setText(selectCity);
                            }
                        }
                    });
        } else if (id == R.id.tv_all_money) {
            if (StringUtil.isNotEmpty(maxAmount)) {
                // Setting the text fires the TextWatcher, so checkOverBalance runs on the filled
                // value; the cursor then goes to the end for further edits.
                amountEditText.setText(StringUtil.formatMoney(maxAmount));
                amountEditText.setSelection(amountEditText.getText().length());
            }
        } else if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.titleBar_tv_right) {
            WebViewActivity.start(context, 288);
        }
    }

    /**
     * 提交检查
     */
    private void submitDeposit() {
        // Checks run in this order and stop at the first failure with its own toast: card,
        // province, city, empty amount, trailing dot, over maxAmount, not positive, below minimum,
        // missing password. A non-empty bankCards comes only from a successful load, which also
        // set maxAmount, so maxAmount can be parsed below.
        if (bankCards == null || bankCards.size() <= 0) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_no_card_bind));
            return;
        }
        String selectProvince = provinceText.getText().toString();
        String selectCity = cityText.getText().toString();
        // Only the placeholder text counts as no selection, so a label alone passes this check
        // even while selectedArea is null.
        if (StringUtil.isEmpty(selectProvince) || selectProvince.equals(getString(R.string.jrmf_w_sub_bank_province))) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_no_sel_province));
            return;
        }
        if (StringUtil.isEmpty(selectCity) || selectCity.equals(getString(R.string.jrmf_w_sub_bank_city))) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_no_sel_city));
            return;
        }
        String amount = amountEditText.getText().toString().trim();
        if (StringUtil.isEmpty(amount)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_no_input_amount));
            return;
        }
        // An amount such as "12." is rejected here rather than read as 12.
        if (amount.endsWith(".")) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_deposit_money_format_error));
            return;
        }
        // Example: maxAmount "500.00" stops "500.01" here and lets "500" go on to the next checks.
        if (Double.valueOf(amount) > Double.valueOf(maxAmount)) {
            ToastUtil.showNoWaitToast(this, getString(balanceLimited ? R.string.jrmf_w_get_deposit_balance_less : R.string.jrmf_w_get_deposit_over));
            return;
        }
        if (Double.valueOf(amount) <= 0) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_input_amount_error));
            return;
        }

        // Example: redeemMin "10" rejects "9.99" and lets "10" through.
        if (Double.valueOf(amount.trim()) < minRedeemAmount) {
            ToastUtil.showToast(context, String.format(getString(R.string.jrmf_w_get_deposit_low10), String.valueOf(minRedeemAmount)));
            return;
        }

        // Only an explicit 0 sends the user to set a password; the default -1, when no flag is
        // stored, goes on to the password step.
        if (SPManager.getInstance().getInt(context, "isHasPwd", -1) == 0) { //没有设置密码
            SetPayPwdActivity.start(context, 7);
            return;
        }

        // Only sourceType 1 asks for the fee first; any other value goes straight to the password
        // dialog.
        if (sourceType == 1) {
            requestServiceFee();
        } else {
            showPasswordDialog();
        }
    }

    /**
     * 请求提现手续费
     */
    private void requestServiceFee() {
        DialogDisplay.getInstance().dialogLoading(this, getString(R.string.jrmf_w_loading), this);
        // The fee is requested for the same trimmed amount that submitDeposit validated; the
        // loading dialog is closed in both callbacks.
        HttpManager.getServiceFeeTrial(this, amountEditText.getText().toString().trim(), userId, thirdToken, new OkHttpModelCallBack<ServiceFeeModel>() {
            @Override
            public void onSuccess(ServiceFeeModel model) {
                DialogDisplay.getInstance().dialogCloseLoading(context);

                if (isFinishing()) {
                    return;
                }
                if (model == null) {//网络异常
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                    return;
                }
                if (model.isSuccess()) {
                    // The password dialog opens only after the user confirms the fee shown in this
                    // dialog.
                    showChargeTipDialog(model.serviceFee);
                } else {
                    ToastUtil.showToast(context, model.respmsg);
                }
            }

            @Override
            public void onFail(String error) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, error);
            }
        });

    }

    /**
     * 提现手续费提示Dialog
     */
    private void showChargeTipDialog(String serviceFee) {
        // Confirm on the right leads to showPasswordDialog; quit on the left only dismisses,
        // leaving the form as filled.
        confirmDialog = DialogDisplay.getInstance().dialogLeftAndRight(String.format(getString(R.string.jrmf_w_charge_tip_dialog), serviceFee), getString(R.string.jrmf_w_quit), getString(R.string.jrmf_w_confirm), new LeftAndRightDialogFragment.InputPwdErrorListener() {
            @Override
            public void onRight() {
                confirmDialog.dismiss();
                showPasswordDialog();
            }

            @Override
            public void onLeft() {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.showAllowingStateLoss(getFragmentManager());
    }

    /**
     * 快速提现暂时关闭
     */
    private void showCloseQuickRedeemDialog(String content) {
        // The right button replaces this screen with the normal withdrawal screen, passing the
        // same sourceType; the left button keeps the user here.
        confirmDialog = DialogDisplay.getInstance().dialogLeftAndRight(content, getString(R.string.jrmf_w_quit), getString(R.string.jrmf_w_deposit_common), new LeftAndRightDialogFragment.InputPwdErrorListener() {
            @Override
            public void onRight() {
                confirmDialog.dismiss();
                //跳转普通提现界面
                GetDepositActivity.start(GetDepositActivity_Quick.this, sourceType);
                finish();
            }

            @Override
            public void onLeft() {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.showAllowingStateLoss(getFragmentManager());
    }

    /**
     * 显示交易密码框
     */
    private void showPasswordDialog() {
        if (passwordFragment != null) {
            passwordFragment = null;
        }
        // A fresh fragment is built for each attempt, carrying fromKey 1 and the trimmed amount as
        // arguments.
        passwordFragment = new PasswordDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fromKey", 1);
        bundle.putString("money", amountEditText.getText().toString().trim());
        passwordFragment.setArguments(bundle);
        passwordFragment.setListener(new PasswordDialogFragment.PasswordDialogListener() {
            @Override
            public void onFinish(GridPasswordView gridPasswordView) {
                KeyboardUtil.hideKeyboard(context);
                // The view is kept so doDeposit can read the password and, after a rejection,
                // clear it for another try.
                passwordView = gridPasswordView;
                doDeposit();
            }

            @Override
            public void forgetPwd() {
                // This code leaves the password dialog open while GetPwdActivity is started.
                GetPwdActivity.start(context,true);
            }
        });
        passwordFragment.showAllowingStateLoss(getFragmentManager());
    }

    /**
     * 提现
     */
    private void doDeposit() {
        // The card comes from selectedCardIndex, the same index that marks the checked row in the
        // card dialog.
        BankAccount bankAccount = bankCards.get(selectedCardIndex);
        // With no selectedArea, all five area values go out as empty strings; the picker callbacks
        // in onClick only change labels and do not fill these values.
        String provinceCode = selectedArea == null ? "" : selectedArea.provinceCode;
        String provinceName = selectedArea == null ? "" : selectedArea.provinceName;
        String cityCode = selectedArea == null ? "" : selectedArea.cityCode;
        String cityName = selectedArea == null ? "" : selectedArea.cityName;
        String subBankType = selectedArea == null ? "" : selectedArea.subBankType;
        DialogDisplay.getInstance().dialogLoading(this, getString(R.string.jrmf_w_loading), this);

        // sourceType is sent together with the card number, trimmed amount, area values and
        // password.
        HttpManager.quickRedeem(this, userId, thirdToken, bankAccount.bankCardNo, amountEditText.getText().toString().trim(), provinceCode, provinceName,
                cityCode, cityName, subBankType, passwordView.getPassWord(), sourceType, new OkHttpModelCallBack<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel model) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        if (model == null) {//网络异常
                            ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                            return;
                        }
                        if (model.isSuccess()) {
                            // On success the password dialog closes and the screen finishes one
                            // second later, leaving the toast on screen for that time.
                            ToastUtil.showToast(context, getString(R.string.jrmf_w_deposit_submit_suc));
                            passwordFragment.dismiss();
                            nextButton.postDelayed(new Runnable() {
                                public void run() {
                                    finish();
                                }
                            }, 1000);
                        } else if (StringUtil.isNotEmpty(model.respstat) && "T0026".equals(model.respstat)) { // T0026 快速提现暂时关闭
                            // The password dialog is closed before the switch to normal withdrawal
                            // is offered.
                            passwordFragment.dismiss();
                            showCloseQuickRedeemDialog(getString(R.string.jrmf_w_close_quick_redeem));
                        } else {
                            // Other failures keep the password dialog open with its field cleared,
                            // so the user can type the password again.
                            ToastUtil.showToast(context, model.respmsg);
                            passwordView.clearPassword();
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        // The error string "timeout" gets its own message; every other error is
                        // shown as given.
                        if ("timeout".equals(error)) {
                            ToastUtil.showToast(context, getString(R.string.jrmf_w_get_deposit_timeout));
                        } else {
                            ToastUtil.showToast(context, error);
                        }
                    }
                });
    }

    /**
     * 显示选择银行卡的对话框
     */
    public void showCardSelectDialog() {
        // Later calls skip the build and only rebuild the rows, so the check mark follows the
        // current selectedCardIndex.
        if (cardSelectDialog == null) {
            cardSelectDialog = new Dialog(context, R.style.Jrmf_w_ActionSheetDialogStyle);
            cardSelectView = LayoutInflater.from(context).inflate(R.layout.jrmf_w_dialog_select_pay_type, null);
            cardListContainer = (LinearLayout) cardSelectView.findViewById(R.id.ll_paytype_container);
            TextView tv = (TextView) cardSelectView.findViewById(R.id.tv_title);
            tv.setText(getString(R.string.jrmf_w_select_bank_card));

            cardSelectView.findViewById(R.id.iv_quit).setOnClickListener(this);
            refreshCardList();
            // lp is the window's own attribute object, so the 300dp height and full-screen width
            // set on it take effect when setAttributes passes it back.
            WindowManager.LayoutParams lp = cardSelectDialog.getWindow().getAttributes();
            cardSelectDialog.setContentView(cardSelectView);
            Window dialogWindow = cardSelectDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            lp.height = ScreenUtil.dp2px(context, 300);
            lp.width = ScreenUtil.getScreenWidth(context);
            dialogWindow.setAttributes(dialogWindow.getAttributes());
        } else {
            refreshCardList();
        }
        cardSelectDialog.show();
    }

    /**
     * 选择银行卡
     *
     * @param payType   4、是添加卡 5、已绑定的卡
     * @param cardIndex 银行卡下标
     */
    private void onCardSelected(int payType, int cardIndex) {
        // Switching to a different card drops the area chosen for the previous one and resets both
        // texts to their placeholders. The add-card row keeps the current card and its area.
        if (cardIndex >= 0 && this.selectedCardIndex != cardIndex) {
            selectedArea = null;
            provinceText.setText(getString(R.string.jrmf_w_sub_bank_province));
            cityText.setText(getString(R.string.jrmf_w_sub_bank_city));
        }
        // The add-card row passes -1, which keeps the current index, so the card on screen stays
        // valid.
        if (cardIndex >= 0) {
            this.selectedCardIndex = cardIndex;
        }
        cardSelectDialog.dismiss();
        selectedPayType = payType;
        // The add-card row leaves the card and area on screen as they were.
        if (selectedPayType == 4) {
            AddCardFirstActivity.start(context);
        } else {
            // Example: with index 0 showing and row 2 tapped, the area was cleared above, row 2's
            // card is now shown, and applyAreaFromAccount refills the labels if that card has a
            // complete stored area.
            BankAccount bankAccount = bankCards.get(cardIndex);
            cardNameText.setText(bankAccount.bankName);
            cardTypeText.setText(String.format(getString(R.string.jrmf_w_card_des), bankAccount.bankCardNoDesc));

            if (StringUtil.isNotEmpty(bankAccount.logo_url)) {
                ImageLoadUtil.getInstance().loadImage(bankIconView, bankAccount.logo_url);
            }
            applyAreaFromAccount(bankAccount);
        }
    }

    /**
     * 刷新银行卡列表
     */
    private void refreshCardList() {
        // Rows are rebuilt from bankCards on every opening, so a list replaced by a later load
        // shows up here.
        cardListContainer.removeAllViews();
        if (bankCards != null && bankCards.size() > 0) {
            // 已绑定的银行卡
            for (int i = 0; i < bankCards.size(); i++) {
                // The index is copied to a final local so each row's listener selects its own
                // card.
                final int index = i;
                BankAccount bankAccount = bankCards.get(i);
                RelativeLayout convertView = (RelativeLayout) View.inflate(context, R.layout.jrmf_w_item_select_pay_type, null);
                RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.rl_pay_type);
                ImageView selectedImg = (ImageView) convertView.findViewById(R.id.iv_selected);
                ImageView cardIcon = (ImageView) convertView.findViewById(R.id.iv_bankCardLogo);
                TextView tv = (TextView) convertView.findViewById(R.id.tv_cardName);
                tv.setText(String.format(getString(R.string.jrmf_w_cardname_card_des), bankAccount.bankName, bankAccount.bankCardNoDesc));
                if (StringUtil.isNotEmpty(bankAccount.logo_url)) {
                    ImageLoadUtil.getInstance().loadImage(cardIcon, bankAccount.logo_url);
                }
                // Only the row at selectedCardIndex gets the check mark; the others keep the
                // layout's default.
                if (selectedCardIndex == i) {
                    selectedImg.setVisibility(View.VISIBLE);
                }
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCardSelected(5, index);
                    }
                });
                // Each row is full width and 48dp tall.
                cardListContainer.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(context, 48));
            }

            // The add-card row is appended after the cards, and only when there is at least one
            // card; with none, the container stays empty.
            RelativeLayout convertView = (RelativeLayout) View.inflate(context, R.layout.jrmf_w_item_new_card, null);
            RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.rl_new_card);
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCardSelected(4, -1);
                }
            });
            cardListContainer.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(context, 48));
        }
    }

    /**
     * 设置所选的开户行区域
     */
    public void setSelectedArea(BankAreaSelection area) {
        // Replaces the whole selection, including subBankType, which applyAreaFromAccount never
        // sets; doDeposit sends whatever is held here.
        selectedArea = area;
    }

    @Override
    public void onDestroy() {
        // The picker helper was obtained in onClick with this activity; it is released here,
        // before super.onDestroy.
        SelectSubBankUtils.Destroy();
        super.onDestroy();
    }
}
