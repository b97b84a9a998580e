/*
 * Runs a wallet top-up screen. It loads the user's bank cards, shows one, and checks the typed
 * amount against that card's limit. It then asks the server to send a charge code and submits the
 * digits entered in a password dialog. Control runs from initData to loadBankCards; the next
 * button then drives sendSmsCode, showPasswordDialog and submitRecharge, and the activity finishes
 * after success. The card rows in the bottom-sheet dialog call selectPayType, which updates the
 * shown card and its limit. bankCards, selectedBankIndex, maxRechargeAmount, tradeId and
 * passwordView are shared across these steps, and submitRecharge can only run after sendSmsCode
 * has stored a tradeId.
 */
package com.velnetor.walletlib.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.ImageLoadUtil;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.NoDoubleClickUtils;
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
import com.velnetor.walletlib.http.model.AccountListModel;
import com.velnetor.walletlib.http.model.RechargeSmsResponse;

import java.util.List;

/**
 * 充值页面
 *
 */
public class RechargeActivity extends BaseActivity {
    /**
     * Right-hand title bar icon, turned into a visible help button in initView; tapping it opens
     * WebViewActivity.
     */
    private ImageView helpIcon;
    private LinearLayout bankCardLayout;//银行卡容器
    private LinearLayout addCardLayout;//添加卡
    private ImageView bankCardIcon;//银行卡logo
    private TextView cardNameText;//银行卡名称
    private TextView cardTypeText;//银行卡描述
    private TextView mountTipText;//充值卡单笔限额
    private ClearEditText moneyEditText;//充值金额输入
    private Button nextButton;//下一步

    //支付方式选择dialog
    private Dialog payTypeDialog;
    /**
     * Bottom-sheet content view, inflated once on the first showPayTypeDialog call and reused
     * after that.
     */
    private View payTypeView;
    /**
     * Holds one row per bank card, then the new-card row and the change row; fillPayTypeList
     * clears and rebuilds it each time the dialog opens.
     */
    private LinearLayout payTypeContainer;

    private List<BankAccount> bankCards; //银行卡列表，用户可以有多张银行卡
    /**
     * Only selectPayType changes this. sendSmsCode reads it to pick the card to charge, and
     * fillPayTypeList reads it to mark the selected row; loadBankCards leaves it unchanged.
     */
    private int selectedBankIndex = 0;//选择的银行指针下标

    private int selectedType = -1;//选中的item类型 4：新建卡  5：已有银行卡

    private PasswordDialogFragment passwordDialog; //密码键盘
    private String tradeId;//交易ID，充值发送短信验证码成功后返回，确认充值时需要
    private GridPasswordView passwordView; //密码键盘实例，主要用来清空输入密码
    /**
     * The single-charge limit parsed from the shown card's payOrderlimit. It is set when cards
     * load and when another card is picked in the dialog, so the check in sendSmsCode uses the
     * chosen card's limit. It stays 0 until cards load, and until then any positive amount is
     * rejected.
     */
    private double maxRechargeAmount;// 支持的最大充值金额
    private boolean isNewUser;//判断该用户是新用户还是老用户(0:老用户，1：新用户)

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_recharge;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        bankCardLayout = (LinearLayout) findViewById(R.id.ll_bankCard);
        addCardLayout = (LinearLayout) findViewById(R.id.ll_add_card);
        bankCardIcon = (ImageView) findViewById(R.id.iv_bankCardIcon);
        cardNameText = (TextView) findViewById(R.id.tv_cardName);
        cardTypeText = (TextView) findViewById(R.id.tv_cardType);
        mountTipText = (TextView) findViewById(R.id.tv_mount_tip);
        moneyEditText = (ClearEditText) findViewById(R.id.cet_money);
        nextButton = (Button) findViewById(R.id.btn_next);
        helpIcon = (ImageView) findViewById(R.id.titleBar_tv_right);
        // The icon is set here because the title bar's right slot is reused as the help button.
        helpIcon.setImageDrawable(getResources().getDrawable(R.drawable.jrmf_question));
        helpIcon.setVisibility(View.VISIBLE);

        //根据JrmfClient配置显示或隐藏ll_fumin
        LinearLayout ll_fumin = (LinearLayout) findViewById(R.id.ll_fumin);
        // The row's visibility comes only from the JrmfClient flag and is set once, when the views
        // are bound.
        if (JrmfClient.getShowFumin()) {
            ll_fumin.setVisibility(View.VISIBLE);
        } else {
            ll_fumin.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        nextButton.setOnClickListener(this);
        bankCardLayout.setOnClickListener(this);
        addCardLayout.setOnClickListener(this);
        helpIcon.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        titleBar.setTitle("充值");
        // The loading dialog opened here is closed in each of loadBankCards' callbacks, on success
        // and on failure.
        DialogDisplay.getInstance().dialogLoading(this,getString(R.string.jrmf_w_loading),this);
        loadBankCards();
    }

    /**
     * Calls loadBankCards again without opening a loading dialog, so the card shown, its limit and
     * bankCards are replaced in place.
     */
    public void refresh() {
        loadBankCards();
    }

    /**
     * 加载用户的银行卡
     */
    private void loadBankCards() {
        // Fetches the charge info. On success with cards it shows the first card, sets the limit
        // and focuses the amount field; with no cards it shows the add-card row instead. A failed
        // or null response hides the card row.
        HttpManager.getChargeInfo(context, userId, thirdToken,
                new OkHttpModelCallBack<AccountListModel>() {
                    @Override
                    public void onSuccess(AccountListModel model) {
                        DialogDisplay.getInstance().dialogCloseLoading(RechargeActivity.this);
                        if (null==model){
                            ToastUtil.showToast(context,getString(R.string.jrmf_w_net_error_l));
                            bankCardLayout.setVisibility(View.GONE);
                            DialogDisplay.getInstance().dialogCloseLoading(RechargeActivity.this);
                            return;
                        }
                        // Set before the isSuccess check, so it is taken from every non-null
                        // response, even one that reports failure.
                        isNewUser = model.isNewUser == 1;
                        if (model.isSuccess()) {
                            if (model.accountList == null
                                    || model.accountList.size() <= 0) {
                                addCardLayout.setVisibility(View.VISIBLE);
                                mountTipText.setVisibility(View.INVISIBLE);
                            } else {
                                addCardLayout.setVisibility(View.GONE);
                                bankCardLayout.setVisibility(View.VISIBLE);

                                bankCards = model.accountList;
                                //先显示第一个银行卡的信息
                                BankAccount account = model.accountList.get(0);
                                cardNameText.setText(account.bankName);
                                cardTypeText.setText(String.format(getString(R.string.jrmf_w_card_des), account.bankCardNoDesc));
                                mountTipText.setVisibility(View.VISIBLE);
                                // New users see fixed limit text, but maxRechargeAmount below is
                                // still parsed from payOrderlimit, so the check in sendSmsCode
                                // uses the card's own limit either way.
                                if (isNewUser) {
                                    mountTipText.setText(getString(R.string.jrmf_w_card_recharge_limit_new_user));
                                } else {
                                    mountTipText.setText(String.format(getString(R.string.jrmf_w_card_recharge_limit), account.payOrderlimit));
                                }
                                maxRechargeAmount = StringUtil.formatMoneyDouble(account.payOrderlimit);
                                if (StringUtil.isNotEmpty(account.logo_url)) {
                                    ImageLoadUtil.getInstance().loadImage(bankCardIcon, account.logo_url);
                                }

                                // Pops the soft keyboard on the amount field only once a card is
                                // shown, so an amount can be typed right away.
                                KeyboardUtil.popInputMethod(moneyEditText);
                            }
                        }else{
                            ToastUtil.showToast(context,model.respmsg);
                        }
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        DialogDisplay.getInstance().dialogCloseLoading(RechargeActivity.this);
                        ToastUtil.showToast(context,errorMessage);
                        bankCardLayout.setVisibility(View.GONE);
                    }
                });
    }


    @Override
    public void onClick(View v) {
        // Handles clicks from the activity views and from the dialog's close icon; the close icon
        // registers this same listener in showPayTypeDialog.
        int i = v.getId();
        if (i == R.id.iv_back) {
            finish();

        } else if (i == R.id.ll_bankCard) {
            showPayTypeDialog();

        } else if (i == R.id.btn_next) {
            // NoDoubleClickUtils drops rapid repeat taps, so one press sends one code request.
            if (!NoDoubleClickUtils.isDoubleClick())
                sendSmsCode();

        } else if (i == R.id.iv_quit) {
            // iv_quit exists only inside the pay-type dialog, so payTypeDialog has already been
            // created whenever this branch runs.
            payTypeDialog.dismiss();

        } else if (i == R.id.ll_add_card) {
            AddCardFirstActivity.start(this);

        } else if (i == R.id.titleBar_tv_right) {
            WebViewActivity.start(this, 288);
        }
    }

    /**
     * 发送充值验证码
     */
    private void sendSmsCode() {

        // Stops before any network call when no card is loaded; bankCards.get below relies on a
        // non-empty list.
        if (bankCards == null || bankCards.size() <= 0) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_no_card_bind));
            return;
        }
        String moneyStr = moneyEditText.getText().toString().trim();
        if (StringUtil.isEmpty(moneyStr)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_input_recharge_amount));
            return;
        }
        // Input that ends in a dot is passed through StringUtil.formatMoney first, so both the
        // limit check and the request use the reformatted string.
        if (moneyStr.endsWith(".")) moneyStr = StringUtil.formatMoney(moneyStr);
        //判断充值是否超限
        if (StringUtil.formatMoneyDouble(moneyStr) > maxRechargeAmount){
            ToastUtil.showToast(this, "充值金额超限");
            return;
        }

        // Charges the card picked in the dialog, or the first card if none was picked.
        BankAccount account = bankCards.get(selectedBankIndex);
        //发送验证码
        DialogDisplay.getInstance().dialogLoading(context,getString(R.string.jrmf_w_loading),this);
        HttpManager.sendChargeCode(context, userId, thirdToken, account.bankCardNo, moneyStr,
                new OkHttpModelCallBack<RechargeSmsResponse>() {
                    @Override
                    public void onSuccess(RechargeSmsResponse model) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        // Skips the toast and the password dialog when the activity is already
                        // finishing after the loading dialog closes.
                        if(isFinishing()) return;
                        if(null==model){
                            ToastUtil.showToast(context,getString(R.string.jrmf_w_net_error_l));
                            return;
                        }
                        if (model.isSuccess()) {
                            ToastUtil.showToast(context,getString(R.string.jrmf_w_send_code_suc));
                            // This trade id ties the code sent now to the verifyChargeCode call in
                            // submitRecharge; each call here replaces it.
                            tradeId = model.trade_id;
                            showPasswordDialog();
                        } else {
                            ToastUtil.showToast(context,model.respmsg);
                        }
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        // The callback reports a timeout as the literal string "timeout", which
                        // gets its own message; any other error text is shown as it is.
                        if ("timeout".equals(errorMessage)) {
                            ToastUtil.showToast(context,getString(R.string.jrmf_send_code_time_out));
                        } else {
                            ToastUtil.showToast(context,errorMessage);
                        }
                    }
                });
    }

    /**
     * 展示密码dialog
     */
    private void showPasswordDialog() {
        // A new fragment is built for every code request, so a resend through forgetPwd opens a
        // fresh dialog.
        passwordDialog = new PasswordDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fromKey", 0);
        // Passes the trimmed text from the field, not the formatMoney result used in sendSmsCode,
        // so an input ending in a dot reaches the dialog unchanged.
        bundle.putString("money", moneyEditText.getText().toString().trim());
        passwordDialog.setArguments(bundle);
        passwordDialog.setListener(new PasswordDialogFragment.PasswordDialogListener() {
            @Override
            public void onFinish(GridPasswordView passwordView) {
                KeyboardUtil.hideKeyboard(RechargeActivity.this);
                // Kept so that submitRecharge can read the entered digits and clear them once the
                // charge succeeds.
                RechargeActivity.this.passwordView = passwordView;
                submitRecharge();
            }

            @Override
            public void forgetPwd() {
                passwordDialog.dismissAllowingStateLoss();
                // Dismisses the current dialog and calls sendSmsCode again, which requests a new
                // code, replaces tradeId and opens another password dialog.
                sendSmsCode();
            }
        });
        // Uses the platform fragment manager and allows state loss, so the dialog can still be
        // shown when the network callback arrives after state is saved.
        passwordDialog.showAllowingStateLoss(getFragmentManager());
    }

    /**
     * 验证充值验证码
     */
    private void submitRecharge() {
        DialogDisplay.getInstance().dialogLoading(context,getString(R.string.jrmf_w_loading),this);
        // Sends the tradeId saved by sendSmsCode together with the digits from the dialog;
        // passwordView must already be set by onFinish.
        HttpManager.verifyChargeCode(context, userId, thirdToken, tradeId,passwordView.getPassWord(),
                new OkHttpModelCallBack<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel model) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        if (null==model){
                            ToastUtil.showToast(context,getString(R.string.jrmf_w_recharge_fail));
                            return;
                        }
                        if (model.isSuccess()) {
                            ToastUtil.showToast(context,getString(R.string.jrmf_w_recharge_suc));
                            // The digits are cleared only on success; after a failure they stay in
                            // the dialog, which stays open.
                            passwordView.clearPassword();
                            passwordDialog.dismissAllowingStateLoss();
                            // finish runs 500 ms later through nextButton's handler, after the
                            // password dialog dismissal has been requested.
                            nextButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 500);

                        } else {
                            ToastUtil.showToast(context,model.respmsg);
                        }

                    }

                    @Override
                    public void onFail(String errorMessage) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        if ("timeout".equals(errorMessage)) {
                            // A timeout here gets a long toast, unlike the short one for the same
                            // case in sendSmsCode.
                            ToastUtil.showLongToast(context,getString(R.string.jrmf_w_recharge_timeout));
                        } else {
                            ToastUtil.showToast(context,errorMessage);
                        }
                    }
                });
    }

    /**
     * 支付方式选择dialog
     */
    public void showPayTypeDialog() {
        // The dialog, its view and its window size are set up only once. Every call, the first
        // included, rebuilds the rows so the selection mark follows selectedBankIndex and the
        // current bankCards.
        if (payTypeDialog == null) {
            payTypeDialog = new Dialog(this, R.style.Jrmf_w_ActionSheetDialogStyle);
            payTypeView = LayoutInflater.from(this).inflate(
                    R.layout.jrmf_w_dialog_select_pay_type, null);
            payTypeContainer = (LinearLayout) payTypeView.findViewById(R.id.ll_paytype_container);
            payTypeView.findViewById(R.id.iv_quit).setOnClickListener(this);
            fillPayTypeList();
            // Window.getAttributes returns the window's current attributes object, so the height
            // and width set on it below go through the setAttributes call: 300 dp tall, full
            // screen width, at the bottom.
            WindowManager.LayoutParams localLayoutParams = payTypeDialog.getWindow().getAttributes();
            payTypeDialog.setContentView(payTypeView);
            Window dialogWindow = payTypeDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            localLayoutParams.height = ScreenUtil.dp2px(this, 300);
            localLayoutParams.width = ScreenUtil.getScreenWidth(this);
            dialogWindow.setAttributes(dialogWindow.getAttributes());
        } else {
            fillPayTypeList();
        }

        payTypeDialog.show();
    }

    /**
     * 选择支付方式
     */
    private void selectPayType(int type, int index) {
        // The new-card row passes -1, so the current card selection is kept when the user goes to
        // add a card.
        if (index >= 0) selectedBankIndex = index;

        payTypeDialog.dismiss();
        selectedType = type;
        // Type 4 comes only from the new-card row. All other calls come from card rows with type 5
        // and a valid index, which the get below needs.
        if (selectedType == 4) {
            AddCardFirstActivity.start(this);
        } else {
            BankAccount account = bankCards.get(index);
            cardNameText.setText(account.bankName);
            cardTypeText.setText(String.format(getString(R.string.jrmf_w_card_des), account.bankCardNoDesc));
            if (isNewUser) {
                mountTipText.setText(getString(R.string.jrmf_w_card_recharge_limit_new_user));
            } else {
                mountTipText.setText(String.format(getString(R.string.jrmf_w_card_recharge_limit), account.payOrderlimit));
            }
            // Replacing the limit here keeps the check in sendSmsCode tied to the card now shown.
            maxRechargeAmount = StringUtil.formatMoneyDouble(account.payOrderlimit);
            if (StringUtil.isNotEmpty(account.logo_url)) {
                ImageLoadUtil.getInstance().loadImage(bankCardIcon, account.logo_url);
            }
        }
    }

    /**
     * 填充选择支付方式dialog列表
     */
    private void fillPayTypeList() {
        payTypeContainer.removeAllViews();

        // With no cards it returns before adding the new-card and change rows, so the dialog opens
        // empty.
        if (bankCards == null || bankCards.size() <= 0) return;

        for (int i = 0; i < bankCards.size(); i++) {
            final BankAccount bankAccount = bankCards.get(i);
            // Copied to a final local so that each row's click listener keeps its own position.
            final int index = i;
            RelativeLayout view = (RelativeLayout) View.inflate(context,
                    R.layout.jrmf_w_item_select_pay_type, null);
            RelativeLayout rl_payTypeItem = (RelativeLayout) view
                    .findViewById(R.id.rl_pay_type);
            ImageView iv_selected = (ImageView) view.findViewById(R.id.iv_selected);
            ImageView iv_bankCardLogo = (ImageView) view.findViewById(R.id.iv_bankCardLogo);
            TextView tv_cardName = (TextView) view.findViewById(R.id.tv_cardName);

            tv_cardName.setText(String.format(getString(R.string.jrmf_w_cardname_card_des),
                    bankAccount.bankName, bankAccount.bankCardNoDesc));

            if (StringUtil.isNotEmpty(bankAccount.logo_url)) {
                ImageLoadUtil.getInstance().loadImage(iv_bankCardLogo, bankAccount.logo_url);
            }
            // Only the row whose position equals selectedBankIndex is made visible here; the other
            // rows keep the visibility set in their layout.
            if (selectedBankIndex == i) iv_selected.setVisibility(View.VISIBLE);

            rl_payTypeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPayType(5, index);
                }
            });

            // Every row, card or not, is added at full width and a fixed height of 48 dp.
            int itemHeight = ScreenUtil.dp2px(context, 48);
            payTypeContainer.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
        }

        RelativeLayout view = (RelativeLayout) View.inflate(context, R.layout.jrmf_w_item_new_card, null);
        RelativeLayout rl_new_card = (RelativeLayout) view.findViewById(R.id.rl_new_card);
        // Selecting a new card closes the dialog and opens AddCardFirstActivity, through
        // selectPayType.
        rl_new_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPayType(4, -1);
            }
        });
        int itemHeight = ScreenUtil.dp2px(context, 48);
        payTypeContainer.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);

        // This last row gets no click listener here.
        view = (RelativeLayout) View.inflate(context, R.layout.jrmf_w_item_select_change, null);
        ImageView iv_changeLogo = (ImageView) view.findViewById(R.id.iv_changeLogo);
        // mutate gives this row its own copy of the drawable state, so setting alpha 100 out of
        // 255 (about 39 percent opacity) does not change other views that share the drawable.
        iv_changeLogo.getBackground().mutate().setAlpha(100);
        itemHeight = ScreenUtil.dp2px(context, 48);
        payTypeContainer.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
    }


    /**
     * Starts the screen with a plain intent that carries no extras; the user id and token used in
     * the requests come from inherited fields.
     */
    public static void start(Activity activity){
        activity.startActivity(new Intent(activity,RechargeActivity.class));
    }
}
