/*
 * Asks for the six-digit trade password, verifies it with the server, and on success opens the
 * next screen chosen by the launch code passed to start. Submission comes either from the next
 * button or automatically when the grid input is complete, and both paths run the same length
 * check and request. Code 2 continues to pay-password setup carrying the server's valiToken, and
 * code 1 opens IdentityAuthenActivity in its direct-submit mode 3.
 */
package com.velnetor.walletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.tools.view.passwordview.GridPasswordView;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.TranPwdVerifyModel;

/**
 * 交易密码校验
 */
public class PwdCheckActivity extends BaseActivity {

    /**
     * Left at 0 when no bundle arrives; with 0 or any code other than 1 or 2, a correct password
     * just closes this screen.
     */
    private int fromType;
    private Button nextButton;
    private GridPasswordView passwordView;

    public static void start(Activity activity, int from) {
        Intent intent = new Intent(activity, PwdCheckActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("fromKey", from);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_pwd_check;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        nextButton = (Button) findViewById(R.id.btn_next);
        passwordView = (GridPasswordView) findViewById(R.id.gpv_pswd);

        KeyboardUtil.popInputMethod(passwordView.getEditText());
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        nextButton.setOnClickListener(this);
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
            }

            @Override
            public void onInputFinish(String psw) {
                // Completing the grid submits without a button tap, so the same password can reach
                // submit from both this callback and onClick.
                submit();
            }
        });
    }

    @Override
    protected void initData(Bundle bundle) {
        titleBar.setTitle("密码校验");
        if (bundle != null) {
            fromType = bundle.getInt("fromKey");
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_next) {
            submit();
        }
    }

    private void submit() {
        String pwd = passwordView.getPassWord();
        // Exactly six characters are required, so a partly filled grid of, for example, four
        // digits is rejected before any request.
        if (StringUtil.isEmpty(pwd) || pwd.length() != 6) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_pwd_error));
            return;
        }
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_w_loading), this);
        HttpManager.verifyTradePassword(context, userId, thirdToken, pwd, new OkHttpModelCallBack<TranPwdVerifyModel>() {
            @Override
            public void onSuccess(TranPwdVerifyModel tranPwdCheckModel) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (tranPwdCheckModel == null) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                    return;
                }
                if (tranPwdCheckModel.isSuccess()) {
                    // Code 2 passes the server's valiToken on to SetPayPwdActivity with mode 3.
                    // Code 1 needs no token and goes straight to identity submission.
                    if (fromType == 2) {
                        SetPayPwdActivity.start(PwdCheckActivity.this, 3, tranPwdCheckModel.valiToken);
                    } else if (fromType == 1) {
                        IdentityAuthenActivity.start(context, 3);
                    }
                    // This screen closes after a successful check, so going back from the next
                    // screen skips the password step.
                    PwdCheckActivity.this.finish();
                } else {
                    ToastUtil.showToast(context, tranPwdCheckModel.respmsg);
                    // A rejected password is wiped from the grid so the next six digits trigger
                    // onInputFinish again.
                    passwordView.clearPassword();
                }

            }

            @Override
            public void onFail(String errorMsg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                // Shows the fixed network-error text rather than the errorMsg received, unlike the
                // identity screen's onFail.
                ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
            }
        });
    }


}
