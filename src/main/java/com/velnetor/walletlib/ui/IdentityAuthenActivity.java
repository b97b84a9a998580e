/*
 * Collects a real name and an ID-card number, checks them locally, and then either sends them to
 * the server or passes them on to the pay-password setup screen. Which path is taken depends on
 * the launch code that start stores under fromKey. initData reads that code back and relabels the
 * button for code 3, and submit branches on it after validation. With code 3, a loading dialog
 * covers the updateUserInfo request and is closed in both callbacks before any toast. With code 1,
 * both the back arrow and the system back key go to a reusable confirmation dialog instead of
 * closing at once.
 */
package com.velnetor.walletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.fragment.LeftAndRightDialogFragment;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.manager.CusActivityManager;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.NoDoubleClickUtils;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.BaseModel;
import com.velnetor.walletlib.widget.NoEmojiEditText;

/**
 * 身份验证
 */
public class IdentityAuthenActivity extends BaseActivity {

    private LeftAndRightDialogFragment confirmDialog;
    private int fromType = -1;// 3：直接提交认证；1、2：下一步设置支付密码
    private NoEmojiEditText nameEdit;
    private NoEmojiEditText idCardEdit;
    private Button nextButton;

    /**
     * Packs the launch code into the intent extras under fromKey, the same key initData reads
     * back.
     */
    public static void start(Activity activity, int from) {
        Intent intent = new Intent(activity, IdentityAuthenActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("fromKey", from);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_identity_authen;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        nameEdit = (NoEmojiEditText) findViewById(R.id.cet_name);
        idCardEdit = (NoEmojiEditText) findViewById(R.id.cet_idCardNum);
        nextButton = (Button) findViewById(R.id.btn_next);
        LinearLayout ll_fumin = (LinearLayout) findViewById(R.id.ll_fumin);
        // The block is shown or fully removed from the layout depending on a client-wide switch
        // read at view creation.
        if (JrmfClient.getShowFumin()) {
            ll_fumin.setVisibility(View.VISIBLE);
        } else {
            ll_fumin.setVisibility(View.GONE);
        }

        KeyboardUtil.popInputMethod(nameEdit);
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        titleBar.setTitle("实名认证");
        // Bundle.getInt returns 0 for a missing key, so a bundle without fromKey leaves fromType
        // at 0 rather than -1. With 0 or any code outside 1 to 3, submit validates the input and
        // then does nothing.
        if (bundle != null) {
            fromType = bundle.getInt("fromKey");
            if (fromType == 3) {
                nextButton.setText("确认提交");
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            // Only code 1 asks before leaving; codes 2, 3 and the defaults close immediately,
            // matching onBackPressed.
            if (fromType == 1) {// 确认是否放弃认证
                showExitDialog();
            } else {
                finish();
            }
        } else if (id == R.id.btn_next) {
            // Drops a tap that comes too soon after the previous one, so a fast double tap cannot
            // send two requests or open two screens.
            if (NoDoubleClickUtils.isDoubleClick()) return;
            submit();
        }
    }

    private void submit() {
        // The name is trimmed and must be non-empty, while the ID number must pass
        // StringUtil.isIDCard. The first failing check shows its toast and stops, so a blank name
        // is reported even when the ID is also wrong.
        String name = nameEdit.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_name_error));
            return;
        }
        String idCardNum = idCardEdit.getText().toString().trim();
        if (!StringUtil.isIDCard(idCardNum)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_id_card_error));
            return;
        }
        if (fromType == 3) {
            DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_w_loading), this);
            HttpManager.updateUserInfo(context, userId, thirdToken, name, idCardNum, new OkHttpModelCallBack<BaseModel>() {

                @Override
                public void onSuccess(BaseModel baseModel) {
                    // The loading dialog is closed first on every outcome, including a null model,
                    // so it never stays over the screen.
                    DialogDisplay.getInstance().dialogCloseLoading(context);
                    if (baseModel == null) {
                        ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                        return;
                    }
                    if (baseModel.isSuccess()) {
                        ToastUtil.showToast(context, getString(R.string.jrmf_w_update_userinfo_suc));
                        // Refreshes a live AccountInfoActivity in place with the submitted data, masked;
                        // if it is not open, only this screen closes.
                        AccountInfoActivity activity = (AccountInfoActivity) CusActivityManager.getInstance().findActivity(AccountInfoActivity.class);
                        if (activity != null) {
                            activity.showAuthenInfo(StringUtil.nameReplace(name), StringUtil.idCardReplace(idCardNum));
                        }
                        IdentityAuthenActivity.this.finish();
                    } else {
                        ToastUtil.showToast(context, baseModel.respmsg);
                    }
                }

                @Override
                public void onFail(String errorMsg) {
                    DialogDisplay.getInstance().dialogCloseLoading(context);
                    ToastUtil.showToast(context, errorMsg);
                }
            });
        } else if (fromType == 1 || fromType == 2) {// 进行下一步 设置交易密码
            // Hands the unsent name and ID number to SetPayPwdActivity with code 4; this screen
            // stays open beneath it.
            SetPayPwdActivity.start(this, name, idCardNum, 4);
        }
    }

    private void showExitDialog() {
        // The dialog is built once and reused, so repeated back presses show the same instance,
        // and its callbacks refer to the field.
        if (confirmDialog == null) {
            confirmDialog = DialogDisplay.getInstance().dialogLeftAndRight("您确定放弃实名认证吗？", "确定", "取消", new LeftAndRightDialogFragment.InputPwdErrorListener() {
                @Override
                public void onRight() {
                    confirmDialog.dismiss();
                }

                @Override
                public void onLeft() {
                    // The left button is labelled as the confirmation, so only it both dismisses
                    // the dialog and closes the screen; the right button only dismisses.
                    confirmDialog.dismiss();
                    finish();
                }
            });
        }
        confirmDialog.showAllowingStateLoss(this.getFragmentManager());
    }

    @Override
    public void onBackPressed() {
        if (fromType == 1) {// 确认是否放弃认证
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }
}
