/*
 * Runs the withdrawal screen. On start it loads deposit info from the server, shows the first
 * bound card, and sets a cap from the balance and the remaining quota. The amount is checked on
 * each keystroke and again on the next button. When depositType is 1, a service-fee quote and a
 * confirm dialog come before the password dialog, and completing the password submits the
 * redemption. A bottom sheet lets the user pick another bound card or start adding one;
 * selectedCardIndex is shared by the sheet, the submission and getBankCode.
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
 * Description:提现页面
 */

public class GetDepositActivity extends BaseActivity {
    private LinearLayout bankCardLayout, subBankProvinceLayout, subBankCityLayout, payTypeContainer;
    private ClearEditText amountEditText, redeemDescEditText;
    private TextView cardNameText, cardDescText, limitText, supBankPromptText, overTipText, allMoneyText;
    private Dialog payTypeDialog;
    private View payTypeView;
    private ImageView bankIconView, helpIcon;
    private Button nextButton;
    private int selectedType = -1;// 4新卡,5选中已有卡
    /**
     * Index into bankCards of the card shown in the header. Each successful load resets it to 0,
     * and only picking a bound card in the sheet changes it. submitDeposit, getBankCode and the
     * sheet's tick all read it.
     */
    private int selectedCardIndex = 0;
    private LinearLayout addCardLayout;
    private List<BankAccount> bankCards;
    private PasswordDialogFragment passwordDialog;
    /**
     * Cap kept as the server's string: the smaller of balance and remaining quota, or "0.00" when
     * no balance is sent. It stays null until the first successful load, and while it is null
     * checkAmountLimit and the all-money link do nothing.
     */
    private String maxDepositAmount;
    private boolean balanceLimited = true;//true表示：余额，false表示：剩余提现额度
    /**
     * Stays 0 when the server sends no minimum, so then only the non-positive check in
     * validateAndDeposit rejects small amounts.
     */
    private double minAmount;//最小提现金额
    /**
     * Kept from the last completed password entry so submitDeposit can read the password from it
     * and clear it when the server rejects the request.
     */
    private GridPasswordView passwordView;
    private int depositType;// 为1时先查询服务费
    /**
     * Set by loadDepositInfo; checkAmountLimit only warns while a card is bound.
     */
    private boolean hasBankCard = false;
    private LeftAndRightDialogFragment confirmDialog;
    private List<ProvinceInfo> provinceList;// 选择支行用的省份列表
    private BankAreaSelection bankSelection;// SelectSubBankActivity 选定的支行

    /**
     * depositType travels in the intent and initData reads it; it is read later in
     * validateAndDeposit and submitDeposit, so each screen keeps the type it was started with.
     */
    public static void start(Activity context, int depositType) {
        Intent intent = new Intent(context, GetDepositActivity.class);
        intent.putExtra("depositType", depositType);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_getdeposit_recharge;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        amountEditText = (ClearEditText) findViewById(R.id.cet_get_money);
        redeemDescEditText = (ClearEditText) findViewById(R.id.cet_get_money_time);
        addCardLayout = (LinearLayout) findViewById(R.id.ll_add_card);
        bankCardLayout = (LinearLayout) findViewById(R.id.ll_bankCard);
        bankIconView = (ImageView) findViewById(R.id.iv_bankIcon);
        cardNameText = (TextView) findViewById(R.id.tv_cardName);
        cardDescText = (TextView) findViewById(R.id.tv_cardType);
        limitText = (TextView) findViewById(R.id.tv_limit);
        subBankProvinceLayout = (LinearLayout) findViewById(R.id.ll_sub_bank_province);
        subBankCityLayout = (LinearLayout) findViewById(R.id.ll_sub_bank_city);
        supBankPromptText = (TextView) findViewById(R.id.tv_sup_bank_prompt);
        overTipText = (TextView) findViewById(R.id.tv_over_tip);
        allMoneyText = (TextView) findViewById(R.id.tv_all_money);
        nextButton = (Button) findViewById(R.id.btn_next);
        // The title bar's right icon is reused as a help button, and onClick opens a web page for
        // it.
        helpIcon = (ImageView) findViewById(R.id.titleBar_tv_right);
        helpIcon.setImageDrawable(getResources().getDrawable(R.drawable.jrmf_question));
        helpIcon.setVisibility(View.VISIBLE);
        LinearLayout layoutFuMin = (LinearLayout) findViewById(R.id.ll_fumin);
        // The extra block is shown or hidden by a client-wide flag checked once at view setup.
        layoutFuMin.setVisibility(JrmfClient.getShowFumin() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initListener() {
        // Each of these views shares the onClick dispatcher below, which tells them apart by view
        // id. The sheet's close icon is registered later, in showBankCardDialog.
        titleBar.getIvBack().setOnClickListener(this);
        nextButton.setOnClickListener(this);
        addCardLayout.setOnClickListener(this);
        bankCardLayout.setOnClickListener(this);
        allMoneyText.setOnClickListener(this);
        helpIcon.setOnClickListener(this);

        // Only onTextChanged does any work, so the cap is checked on every edit of the amount
        // field.
        amountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkAmountLimit(s);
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
     * Only warns and never blocks or changes the input. It returns early before the first load or
     * when the text does not parse. For example, with balance 50 below a quota of 200, typing 60
     * shows the balance-too-low message. With no card bound there is no toast.
     */
    protected void checkAmountLimit(CharSequence changedAmount){
        if (StringUtil.isEmpty(maxDepositAmount)){
            return;
        }
        Double money = StringUtil.string2double(changedAmount.toString());
        if (money == null){
            return;
        }
        // The string cap is parsed again on each change, so a new load takes effect right away.
        if (money > Double.valueOf(maxDepositAmount) && hasBankCard){
            int textId;
            if (balanceLimited) {
                textId = R.string.jrmf_w_get_deposit_balance_less;
            } else {
                textId = R.string.jrmf_w_get_deposit_over;
            }
            ToastUtil.showNoWaitToast(this, getString(textId));
        }
    }

    @Override
    protected void initData(Bundle bundle) {
        titleBar.setTitle(getString(R.string.jrmf_w_deposit_title));
        // Falls back to 0 when the extra is missing, which takes the path without the service fee.
        depositType = getIntent().getIntExtra("depositType", 0);
        // The sub-bank rows and prompt are hidden here, and nothing in this class shows them
        // again.
        subBankCityLayout.setVisibility(View.GONE);
        subBankProvinceLayout.setVisibility(View.GONE);
        supBankPromptText.setVisibility(View.GONE);
        // The request starts before the loading dialog is shown, and every callback path closes
        // that dialog.
        loadDepositInfo();
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_w_loading));
    }

    /**
     * Repeats the load-and-spinner sequence from initData, for callers that need cards and limits
     * fetched again.
     */
    public void refresh() {
        loadDepositInfo();
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_w_loading));
    }

    public void loadDepositInfo() {
        HttpManager.getRedeemInfo(context, userId, thirdToken, new OkHttpModelCallBack<DepositInfoModel>() {
            @Override
            public void onSuccess(DepositInfoModel depositInfo) {
                // The loading dialog is closed before the finishing check, so it is dismissed even
                // when the screen is closing.
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (context.isFinishing()) {
                    return;
                }
                if (depositInfo == null) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                    return;
                }
                if (depositInfo.isSuccess()) {
                    // Kept for getProvinces regardless of whether any card is bound.
                    provinceList = depositInfo.provinceList;
                    // 有卡，选中位于第一位
                    if (depositInfo.accountList != null && depositInfo.accountList.size() > 0) {
                        bankCards = depositInfo.accountList;
                        addCardLayout.setVisibility(View.GONE);
                        bankCardLayout.setVisibility(View.VISIBLE);
                        BankAccount bankCard = depositInfo.accountList.get(0);
                        cardNameText.setText(bankCard.bankName);
                        cardDescText.setText(String.format(getString(R.string.jrmf_w_card_des), bankCard.bankCardNoDesc));
                        if (StringUtil.isNotEmpty(bankCard.logo_url))
                            ImageLoadUtil.getInstance().loadImage(bankIconView, bankCard.logo_url);
                        limitText.setVisibility(View.VISIBLE);
                        // Reset because the list may differ from the last load, and an old index
                        // could point past its end.
                        selectedCardIndex = 0;
                        hasBankCard = true;
                    } else {
                        // bankCards is replaced even with an empty or null list, so
                        // validateAndDeposit then reports that no card is bound.
                        bankCards = depositInfo.accountList;
                        addCardLayout.setVisibility(View.VISIBLE);
                        bankCardLayout.setVisibility(View.GONE);
                        limitText.setVisibility(View.INVISIBLE);
                        hasBankCard = false;
                    }
                    redeemDescEditText.setText(depositInfo.redeemDesc);

                    // For example, balance "80.00" and quota "500.00" gives 80 < 500, so the cap
                    // is "80.00" and balanceLimited is true. With balance "800" the cap becomes
                    // "500" and balanceLimited is false. Equal values take the quota branch.
                    if (StringUtil.isNotEmpty(depositInfo.balance)) {
                        if (StringUtil.string2double(depositInfo.balance) < StringUtil.string2double(depositInfo.redeemMoneyLeft)) {
                            maxDepositAmount = depositInfo.balance;
                            balanceLimited = true;
                        } else {
                            maxDepositAmount = depositInfo.redeemMoneyLeft;
                            balanceLimited = false;
                        }
                    } else {
                        maxDepositAmount = "0.00";
                        balanceLimited = true;
                    }

                    // New users (isNewUser 1) get a different label for the same cap.
                    if (depositInfo.isNewUser == 1) {
                        limitText.setText(String.format(getString(R.string.jrmf_w_card_limit_new_user), StringUtil.formatMoney(maxDepositAmount)));
                    } else {
                        limitText.setText(String.format(getString(R.string.jrmf_w_card_limit), StringUtil.formatMoney(maxDepositAmount)));
                    }

                    // If the server sends no minimum, the value from any earlier load is kept.
                    if (StringUtil.isNotEmpty(depositInfo.redeemMin)) {
                        minAmount = Double.valueOf(depositInfo.redeemMin);
                    }
                } else {
                    ToastUtil.showToast(context, depositInfo.respmsg);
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
        int i = v.getId();
        if (i == R.id.btn_next) {
            // Repeated taps are filtered so one withdrawal flow starts per tap burst.
            if (!NoDoubleClickUtils.isDoubleClick()) {
                validateAndDeposit();
            }
        } else if (i == R.id.ll_add_card) {
            AddCardFirstActivity.start(context);
        } else if (i == R.id.ll_bankCard) {
            showBankCardDialog();
        } else if (i == R.id.iv_quit) {
            // This id only belongs to the sheet's close icon, which is wired only after
            // payTypeDialog has been created.
            payTypeDialog.dismiss();
        } else if (i == R.id.tv_all_money) {
            if (StringUtil.isNotEmpty(maxDepositAmount)) {
                // Fills in the formatted cap and moves the cursor to the end. The text watcher
                // runs on this too, but the cap never exceeds itself, so no warning appears.
                amountEditText.setText(StringUtil.formatMoney(maxDepositAmount));
                amountEditText.setSelection(amountEditText.getText().length());
            }
        } else if (i == R.id.iv_back) {
            finish();
        } else if (i == R.id.titleBar_tv_right) {
            WebViewActivity.start(context, 288);
        }
    }

    /**
     * Without a bound card nothing is checked. Otherwise the checks run in order: empty, trailing
     * dot, above cap, non-positive, below minimum. With cap 80 and minimum 10, "90" fails the cap
     * check, "0" fails as non-positive, and "5" fails the minimum check.
     */
    private void validateAndDeposit() {
        if (bankCards != null && bankCards.size() > 0) {
            // 验证提款金额
            String depositAmout = amountEditText.getText().toString().trim();
            if (StringUtil.isEmpty(depositAmout)) {
                ToastUtil.showToast(context, getString(R.string.jrmf_w_no_input_amount));
                return;
            } else if (depositAmout.endsWith(".")) {
                ToastUtil.showToast(context, getString(R.string.jrmf_w_deposit_money_format_error));
                return;
            } else if (Double.valueOf(depositAmout) > StringUtil.formatMoneyDouble(maxDepositAmount)) {
                int textId;
                if (balanceLimited) {
                    textId = R.string.jrmf_w_get_deposit_balance_less;
                } else {
                    textId = R.string.jrmf_w_get_deposit_over;
                }
                ToastUtil.showNoWaitToast(this, getString(textId));
                return;
            } else if (Double.valueOf(depositAmout) <= 0) {
                ToastUtil.showToast(context, getString(R.string.jrmf_w_input_amount_error));
                return;
            } else if (Double.valueOf(depositAmout) < minAmount) {
                ToastUtil.showToast(context, String.format(getString(R.string.jrmf_w_get_deposit_low10), String.valueOf(minAmount)));
                return;
            }
            // A stored 0 sends the user to set a password first. The default -1 and any other
            // value go on as if a password exists.
            int hasPwd = SPManager.getInstance().getInt(context, "isHasPwd", -1);
            if (hasPwd == 0) {
                SetPayPwdActivity.start(context, 7);
            } else {
                // Type 1 adds the fee quote and its confirmation before the password step.
                if (depositType == 1) {
                    requestServiceFee();
                } else {
                    showPasswordDialog();
                }
            }
        } else {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_no_card_bind));
        }
    }

    private void requestServiceFee() {
        DialogDisplay.getInstance().dialogLoading(this, getString(R.string.jrmf_w_loading), this);
        // The fee is quoted for the trimmed text of the amount field as it is now. Success opens
        // the confirmation with the server's fee string.
        HttpManager.getServiceFeeTrial(this, amountEditText.getText().toString().trim(), userId, thirdToken, new OkHttpModelCallBack<ServiceFeeModel>() {
            @Override
            public void onSuccess(ServiceFeeModel depositFeeInfo) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (isFinishing()) {
                    return;
                }
                if (depositFeeInfo == null) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                    return;
                }
                if (depositFeeInfo.isSuccess()) {
                    showServiceFeeDialog(depositFeeInfo.serviceFee);
                } else {
                    ToastUtil.showToast(context, depositFeeInfo.respmsg);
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
     * Confirming dismisses this dialog and opens the password dialog, while cancelling only
     * dismisses it. The dialog is kept in confirmDialog so the listener can close it.
     */
    private void showServiceFeeDialog(String serviceFee) {
        String message = String.format(getString(R.string.jrmf_w_charge_tip_dialog), serviceFee);
        confirmDialog = DialogDisplay.getInstance().dialogLeftAndRight(
                message,
                getString(R.string.jrmf_w_quit),
                getString(R.string.jrmf_w_confirm),
                new LeftAndRightDialogFragment.InputPwdErrorListener() {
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
     * A new fragment is built on each call. It gets the amount text and a fromKey of 1 as
     * arguments.
     */
    private void showPasswordDialog() {
        if (passwordDialog != null) {
            passwordDialog = null;
        }
        passwordDialog = new PasswordDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("fromKey", 1);
        arguments.putString("money", amountEditText.getText().toString().trim());
        passwordDialog.setArguments(arguments);
        passwordDialog.setListener(new PasswordDialogFragment.PasswordDialogListener() {
            @Override
            public void onFinish(GridPasswordView psw) {
                // The keyboard is hidden and the password view is kept before submitting, because
                // submitDeposit reads the password from that view.
                KeyboardUtil.hideKeyboard(context);
                passwordView = psw;
                submitDeposit();
            }

            @Override
            public void forgetPwd() {
                GetPwdActivity.start(context, true);
            }
        });
        passwordDialog.showAllowingStateLoss(getFragmentManager());
    }

    /**
     * Sends the card at selectedCardIndex, the trimmed amount re-read from the field, the entered
     * password, depositType and a constant 1. The amount is read at send time, not taken from the
     * validated copy.
     */
    private void submitDeposit() {
        BankAccount selectedCard = bankCards.get(selectedCardIndex);
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_w_loading), context);
        HttpManager.redeem(context, userId, thirdToken,
                selectedCard.bankCardNo,
                amountEditText.getText().toString().trim(),
                passwordView.getPassWord(), depositType,
                1,
                new OkHttpModelCallBack<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel baseModel) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        if (baseModel == null) {
                            ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                            return;
                        }
                        // On success the password dialog is dismissed and the activity finishes
                        // 500 ms later, posted through the next button's handler.
                        if (baseModel.isSuccess()) {
                            ToastUtil.showToast(context, getString(R.string.jrmf_w_deposit_submit_suc));
                            passwordDialog.dismiss();
                            nextButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    context.finish();
                                }
                            }, 500);
                        } else {
                            // On rejection the password is cleared and the dialog stays open, so
                            // the user can type it again.
                            ToastUtil.showToast(context, baseModel.respmsg);
                            passwordView.clearPassword();
                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        // The callback's error text "timeout" gets its own message; other errors
                        // are shown as received.
                        if ("timeout".equals(errorMsg)) {
                            ToastUtil.showToast(context, getString(R.string.jrmf_w_get_deposit_timeout));
                        } else {
                            ToastUtil.showToast(context, errorMsg);
                        }
                    }
                });
    }

    /**
     * The sheet is built once and reused. Later calls only rebuild the rows, so the tick follows
     * the current selectedCardIndex.
     */
    public void showBankCardDialog() {
        if (payTypeDialog == null) {
            payTypeDialog = new Dialog(context, R.style.Jrmf_w_ActionSheetDialogStyle);
            payTypeView = LayoutInflater.from(context).inflate(R.layout.jrmf_w_dialog_select_pay_type, null);
            payTypeContainer = (LinearLayout) payTypeView.findViewById(R.id.ll_paytype_container);
            TextView title = (TextView) payTypeView.findViewById(R.id.tv_title);
            title.setText(getString(R.string.jrmf_w_select_bank_card));
            payTypeView.findViewById(R.id.iv_quit).setOnClickListener(this);// 关闭
            fillBankCardList();
            // params is the window's own attributes object, so the size set below takes effect
            // through setAttributes: 300 dp high and the full screen width, anchored at the
            // bottom.
            WindowManager.LayoutParams params = payTypeDialog.getWindow().getAttributes();
            payTypeDialog.setContentView(payTypeView);
            Window window = payTypeDialog.getWindow();
            window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
            params.height = ScreenUtil.dp2px(context, 300);
            params.width = ScreenUtil.getScreenWidth(context);
            window.setAttributes(window.getAttributes());
        } else {
            fillBankCardList();
        }
        payTypeDialog.show();
    }

    /**
     * The add-card row passes -1, which leaves selectedCardIndex unchanged and opens the add-card
     * flow. A bound-card row passes its index, which becomes the selection and updates the
     * header's name, number text and logo.
     */
    private void selectCard(int checkedType, int selectCardIndex) {
        if (selectCardIndex >= 0) {
            this.selectedCardIndex = selectCardIndex;
        }

        payTypeDialog.dismiss();
        selectedType = checkedType;
        if (selectedType == 4) {// 新卡
            AddCardFirstActivity.start(context);
        } else {
            BankAccount bankCard = bankCards.get(selectCardIndex);
            cardNameText.setText(bankCard.bankName);
            cardDescText.setText(String.format(getString(R.string.jrmf_w_card_des), bankCard.bankCardNoDesc));
            if (StringUtil.isNotEmpty(bankCard.logo_url)) {
                ImageLoadUtil.getInstance().loadImage(bankIconView, bankCard.logo_url);
            }
        }
    }

    private void fillBankCardList() {
        payTypeContainer.removeAllViews();
        // With no cards the container is left empty, without even the add-card row. The sheet is
        // opened only from the card header, which is visible only when cards exist.
        if (bankCards == null || bankCards.size() <= 0) {
            return;
        }
        for (int i = 0; i < bankCards.size(); i++) {
            BankAccount bankCard = bankCards.get(i);
            final int index = i;
            RelativeLayout inflate = (RelativeLayout) View.inflate(context, R.layout.jrmf_w_item_select_pay_type, null);
            RelativeLayout payType = (RelativeLayout) inflate.findViewById(R.id.rl_pay_type);
            ImageView okImageView = (ImageView) inflate.findViewById(R.id.iv_selected);
            ImageView logo = (ImageView) inflate.findViewById(R.id.iv_bankCardLogo);
            TextView bankCardName = (TextView) inflate.findViewById(R.id.tv_cardName);
            String cardDes = String.format(getString(R.string.jrmf_w_cardname_card_des), bankCard.bankName, bankCard.bankCardNoDesc);
            bankCardName.setText(cardDes);
            if (StringUtil.isNotEmpty(bankCard.logo_url)) {
                ImageLoadUtil.getInstance().loadImage(logo, bankCard.logo_url);
            }
            // Only the row at selectedCardIndex shows the tick, and every row selects its own
            // index with type 5.
            if (selectedCardIndex == i) {
                okImageView.setVisibility(View.VISIBLE);
            }
            payType.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectCard(5, index);
                }
            });
            // Each row is added full width at 48 dp, and the add-card row always comes last.
            payTypeContainer.addView(inflate, LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(context, 48));
        }
        // 添加新卡
        RelativeLayout newCard = (RelativeLayout) View.inflate(context, R.layout.jrmf_w_item_new_card, null);
        RelativeLayout rlNewCard = (RelativeLayout) newCard.findViewById(R.id.rl_new_card);
        rlNewCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectCard(4, -1);
            }
        });
        payTypeContainer.addView(newCard, LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(context, 48));
    }

    /**
     * The provinces of the last loaded deposit info, for SelectSubBankActivity.
     */
    public List<ProvinceInfo> getProvinces() {
        return provinceList;
    }

    /**
     * The chosen card's bank code, or null when no card is bound.
     */
    public String getBankCode() {
        if (bankCards == null || bankCards.size() <= 0) {
            return null;
        }
        return bankCards.get(selectedCardIndex).bankNo;
    }

    public void setBankSelection(BankAreaSelection bankSelection) {
        this.bankSelection = bankSelection;
    }

    @Override
    public void onDestroy() {
        SelectSubBankUtils.Destroy();
        super.onDestroy();
    }
}
