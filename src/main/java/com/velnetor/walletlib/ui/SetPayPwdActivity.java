package com.velnetor.walletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.manager.CusActivityManager;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.NoDoubleClickUtils;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.tools.view.passwordview.GridPasswordView;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.BaseModel;

/**
 * 设置支付密码. The from value picks the request: 7 and 1 set the wallet password (1 then opens
 * the real-name screen in direct-submit mode), 3 and 6 reset it with a valiToken, 4 saves the
 * real name and ID card together with the password.
 */
public class SetPayPwdActivity extends BaseActivity {

    /**
     * This stays 0 when there are no extras. 0 matches no case and takes the setTradePassword
     * branch.
     */
    private int fromType;
    private String valiToken;
    private String name;
    private String idCard;
    private GridPasswordView passwordView;
    private Button confirmButton;

    public static void start(Activity activity, int from) {
        Intent intent = new Intent(activity, SetPayPwdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("fromKey", from);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * For 3 and 6: the valiToken proves the old password or the identity check passed.
     */
    public static void start(Activity activity, int from, String valiToken) {
        Intent intent = new Intent(activity, SetPayPwdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("fromKey", from);
        bundle.putString("valiToken", valiToken);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * For 4: the real name and ID card are sent with the new password.
     */
    public static void start(Activity activity, String name, String idCard, int from) {
        Intent intent = new Intent(activity, SetPayPwdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("fromKey", from);
        bundle.putString("name", name);
        bundle.putString("idCard", idCard);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_set_pay_pwd;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        passwordView = (GridPasswordView) findViewById(R.id.gpv_pswd);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        KeyboardUtil.popInputMethod(passwordView.getEditText());
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
            }

            @Override
            public void onInputFinish(String psw) {
                // Filling all six cells submits without pressing confirm.
                submit();
            }
        });
    }

    @Override
    protected void initData(Bundle bundle) {
        titleBar.setTitle("设置支付密码");
        if (bundle != null) {
            // getInt gives 0 when fromKey is absent. The string fields stay null when their keys
            // are absent.
            fromType = bundle.getInt("fromKey");
            valiToken = bundle.getString("valiToken");
            name = bundle.getString("name");
            idCard = bundle.getString("idCard");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_confirm) {
            if (!NoDoubleClickUtils.isDoubleClick()) {
                submit();
            }
        }
    }

    private void submit() {
        String pwd = passwordView.getPassWord();
        // Exactly six characters are required. Shorter input only shows the error toast and sends
        // nothing.
        if (StringUtil.isEmpty(pwd) || pwd.length() != 6) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_pwd_error));
            return;
        }
        // Passing this as listener means cancelling the loading dialog finishes this screen.
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_w_loading), this);
        // Every other value, including 0, 1 and 7, goes to setTradePassword.
        if (fromType == 3 || fromType == 6) {
            HttpManager.setSmallChangeTradePassword(context, userId, thirdToken, valiToken, pwd, newCallBack());
        } else if (fromType == 4) {
            HttpManager.saveSmallChangeUserInfo(context, userId, thirdToken, name, idCard, pwd, newCallBack());
        } else {
            HttpManager.setTradePassword(context, userId, thirdToken, pwd, newCallBack());
        }
    }

    private OkHttpModelCallBack<BaseModel> newCallBack() {
        return new OkHttpModelCallBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel model) {
                // The dialog is closed first on every outcome, including a null model.
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (model == null) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                    return;
                }
                if (model.isSuccess()) {
                    // Any successful request, whatever the from value, marks the user as having a
                    // password.
                    SPManager.getInstance().putInt(context, "isHasPwd", 1);
                    ToastUtil.showToast(context, "支付密码设置成功");
                    if (fromType == 1) {
                        // 设置密码后继续实名认证
                        IdentityAuthenActivity.start(context, 3);
                    } else if (fromType == 4) {
                        // For 4, an open account screen gets the masked name and ID card, and an
                        // open real-name screen is closed. Either may be absent.
                        AccountInfoActivity accountInfo = (AccountInfoActivity) CusActivityManager.getInstance().findActivity(AccountInfoActivity.class);
                        if (accountInfo != null) {
                            accountInfo.showAuthenInfo(StringUtil.nameReplace(name), StringUtil.idCardReplace(idCard));
                        }
                        Activity identity = CusActivityManager.getInstance().findActivity(IdentityAuthenActivity.class);
                        if (identity != null) {
                            identity.finish();
                        }
                    }
                    // This runs after IdentityAuthenActivity.start for 1, so the real-name screen
                    // opens and this one closes.
                    finish();
                } else {
                    ToastUtil.showToast(context, model.respmsg);
                    // The cells are cleared only on a server rejection. After onFail the typed
                    // password stays.
                    passwordView.clearPassword();
                }
            }

            @Override
            public void onFail(String errorMsg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, errorMsg);
            }
        };
    }
}
