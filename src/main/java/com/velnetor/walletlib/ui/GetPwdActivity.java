/*
 * Recovers a forgotten trade password through one of two forms held in a ViewAnimator. The ID form
 * asks for a name and an ID card number; the bind-phone form asks for a name, an ID card number, a
 * phone number and an SMS code. isBind, read in initData, chooses which form is shown and whether
 * confirm calls submitIdentity or submitBindCode. The phone path needs two steps in order:
 * sendCode must succeed first to store mobileToken, and submitBindCode then sends that token with
 * the code. Either path opens SetPayPwdActivity with mode 6 and the valiToken the server returns.
 */
package com.velnetor.walletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewAnimator;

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
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.TranPwdVerifyModel;
import com.velnetor.walletlib.http.model.FindTranPwdSendCodeModel;

public class GetPwdActivity extends BaseActivity
{
    /**
     * Child 0 of the animator is the phone form and child 1 is the ID form. confirm routes by this
     * flag alone, so the flag has to agree with the child that is displayed.
     */
    private boolean isBind = false;

    /******************
     * view ***************************/
    private ViewAnimator viewAnimator;
    /**
     * The bind fields belong to the phone form; nameEdit and idCardEdit belong to the ID form.
     */
    private ClearEditText nameEdit, idCardEdit, bindNameEdit, bindIdCardEdit,
            bindPhoneEdit, bindCodeEdit;
    /**
     * Tapping sendCodeText calls sendCode, and each successful send starts a countdown on it.
     */
    private TextView sendCodeText;
    private Button confirmButton;

    /******************
     * data ***************************/
    private String mobileToken;

    /**
     * The isBind flag is put in the intent extras, which initData receives.
     */
    public static void start(Activity activity, boolean isBind) {
        Intent intent = new Intent(activity, GetPwdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isBind", isBind);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_get_pwd;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        viewAnimator = (ViewAnimator) findViewById(R.id.viewAnim);
        nameEdit = (ClearEditText) findViewById(R.id.cet_name);
        idCardEdit = (ClearEditText) findViewById(R.id.cet_idCardNum);
        bindNameEdit = (ClearEditText) findViewById(R.id.cet_bind_name);
        bindIdCardEdit = (ClearEditText) findViewById(R.id.cet_bind_idCardNum);
        bindPhoneEdit = (ClearEditText) findViewById(R.id.cet_bind_phone);
        bindCodeEdit = (ClearEditText) findViewById(R.id.cet_bind_code);
        sendCodeText = (TextView) findViewById(R.id.tv_send_code);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        // The keyboard opens for the bind-phone name field by default. initData moves the focus
        // to nameEdit when the extras ask for the ID-only form.
        KeyboardUtil.popInputMethod(bindNameEdit);
    }

    @Override
    public void initListener() {
        // The back arrow, the send-code text and the confirm button all go to onClick, which
        // branches on the view id.
        titleBar.getIvBack().setOnClickListener(this);
        sendCodeText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        titleBar.setTitle(getString(R.string.jrmf_w_get_pwd_title));

        if (null != bundle) {
            // Without extras, isBind stays false and the animator keeps its default child, while
            // confirm goes to submitIdentity.
            isBind = bundle.getBoolean("isBind");
            if (isBind) {
                viewAnimator.setDisplayedChild(0);
                KeyboardUtil.popInputMethod(bindNameEdit);
            } else {
                viewAnimator.setDisplayedChild(1);
                KeyboardUtil.popInputMethod(nameEdit);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_confirm) {
            // Both action clicks pass through the double-click guard, so one tap sends one
            // request.
            if (!NoDoubleClickUtils.isDoubleClick()) {
                confirm();
            }
        } else if (id == R.id.tv_send_code) {
            if (!NoDoubleClickUtils.isDoubleClick()) {
                sendCode();
            }
        }
    }

    /**
     * 请求验证码
     */
    private void sendCode() {
        // The fields are checked in the order name, ID card, phone, and the method stops at the
        // first failure with that field's message. A successful response stores mobileToken, which
        // submitBindCode needs.
        String name = bindNameEdit.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_name_error));
            return;
        }
        String idCard = bindIdCardEdit.getText().toString().trim();
        if (!StringUtil.isIDCard(idCard)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_id_card_error));
            return;
        }
        String phone = bindPhoneEdit.getText().toString().trim();
        if (!StringUtil.isMobile(phone)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_phone_num_error));
            return;
        }

        // The loading dialog opened here is closed first thing in each callback.
        DialogDisplay.getInstance().dialogLoading(context, "", this);
        HttpManager.sendFindTradePasswordCode(context, userId, thirdToken, name, idCard, phone,
                new OkHttpModelCallBack<FindTranPwdSendCodeModel>() {
                    @Override
                    public void onSuccess(FindTranPwdSendCodeModel resultModel) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        if (resultModel == null) {
                            ToastUtil.showToast(context,
                                    getString(R.string.jrmf_w_net_error_l));
                            return;
                        }

                        if (resultModel.isSuccess()) {
                            ToastUtil.showToast(context, getString(R.string.jrmf_w_send_code_suc));
                            // A new countdown is started on the send-code text for each successful
                            // send, with the values 60 * 1000 and 1000.
                            new CountUtil(60 * 1000, 1000, sendCodeText, 0).start();
                            // Each successful send replaces mobileToken, so submitBindCode sends
                            // the token from the latest send.
                            mobileToken = resultModel.mobileToken;
                        } else {
                            ToastUtil.showToast(context, resultModel.respmsg);
                        }
                    }

                    @Override
                    public void onFail(String result) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        ToastUtil.showToast(context, result);
                    }
                });
    }

    private void confirm() {
        // Routing depends only on isBind, not on which form the animator shows.
        if (isBind) {
            submitBindCode();
        } else {
            submitIdentity();
        }
    }

    /**
     * 提交身份信息
     */
    private void submitIdentity() {
        // Checks the name and the ID card number, then asks the server to verify them. On success
        // SetPayPwdActivity opens with mode 6 and the returned valiToken; this method does not
        // finish the current screen.
        String name = nameEdit.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_name_error));
            return;
        }
        String idCard = idCardEdit.getText().toString().trim();
        if (!StringUtil.isIDCard(idCard)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_id_card_error));
            return;
        }

        DialogDisplay.getInstance().dialogLoading(context, "", this);
        HttpManager.findTradePasswordByInfo(context, userId, thirdToken, name, idCard,
                new OkHttpModelCallBack<TranPwdVerifyModel>() {
                    @Override
                    public void onSuccess(TranPwdVerifyModel resultModel) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        if (resultModel == null) {
                            ToastUtil.showToast(context,
                                    getString(R.string.jrmf_w_net_error_l));
                            return;
                        }

                        if (resultModel.isSuccess()) {
                            SetPayPwdActivity.start(GetPwdActivity.this, 6, resultModel.valiToken);
                        } else {
                            ToastUtil.showToast(context, resultModel.respmsg);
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
     * 提交绑定的手机号的验证码
     */
    private void submitBindCode() {
        // Repeats sendCode's checks on the current field values. The request itself carries only
        // mobileToken and the code, so edits made after sending are checked but not sent.
        String name = bindNameEdit.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_name_error));
            return;
        }
        String idCard = bindIdCardEdit.getText().toString().trim();
        if (!StringUtil.isIDCard(idCard)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_id_card_error));
            return;
        }
        String phone = bindPhoneEdit.getText().toString().trim();
        if (!StringUtil.isMobile(phone)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_phone_num_error));
            return;
        }
        // An empty token means sendCode has not succeeded yet, so the user is asked to request a
        // code first.
        if (StringUtil.isEmpty(mobileToken)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_req_code));
            return;
        }
        String code = bindCodeEdit.getText().toString().trim();
        // The code must be exactly 6 characters long; for example, "12345" and "1234567" are both
        // rejected.
        if (StringUtil.isEmpty(code) || code.length() != 6) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_input_code_error));
            return;
        }

        // No loading dialog is opened for this request, so its callbacks close none. On success it
        // leads to the same SetPayPwdActivity step as submitIdentity.
        HttpManager.verifyFindTradePasswordCode(context, userId, thirdToken, mobileToken, code, new OkHttpModelCallBack<TranPwdVerifyModel>() {
            @Override
            public void onSuccess(TranPwdVerifyModel resultModel) {
                if (resultModel == null) {
                    ToastUtil.showToast(context,
                            getString(R.string.jrmf_w_net_error_l));
                    return;
                }

                if (resultModel.isSuccess()) {
                    SetPayPwdActivity.start(GetPwdActivity.this, 6, resultModel.valiToken);
                } else {
                    ToastUtil.showToast(context, resultModel.respmsg);
                }
            }

            @Override
            public void onFail(String result) {
                ToastUtil.showToast(context, result);
            }
        });
    }
}
