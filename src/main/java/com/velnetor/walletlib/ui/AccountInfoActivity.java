/*
 * Screen that shows the user's real name and ID card number, fetched from the server when the
 * screen opens. initData sets the title and calls loadAccountInfo, which shows a loading dialog,
 * requests the info and then picks one of three display states. Those states decide whether the
 * confirm button appears and whether updateMode is set. onClick uses updateMode to route the
 * button: update mode leads to a payment password step, and otherwise to identity authentication.
 * showAuthenInfo lets other code put the screen straight into update mode with given texts.
 */
package com.velnetor.walletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.AuthenInfoModel;

public class AccountInfoActivity extends BaseActivity {
    // true when user info exists and the button leads to updating it
    private boolean updateMode = false;
    private TextView nameView;
    private TextView idCardNumView;
    private Button confirmButton;

    /**
     * Starts the screen with a plain intent that carries no extras.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AccountInfoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_account_info;
    }

    @Override
    public void initView() {

        titleBar = (TitleBar) findViewById(R.id.titleBar);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        nameView = (TextView) findViewById(R.id.tv_name);
        idCardNumView = (TextView) findViewById(R.id.tv_idCardNum);

        LinearLayout ll_fumin= (LinearLayout) findViewById(R.id.ll_fumin);
        // The JrmfClient flag is read once, when the views are set up, so a later change to it
        // does not affect this screen.
        if (JrmfClient.getShowFumin()) {
            ll_fumin.setVisibility(View.VISIBLE);
        } else {
            ll_fumin.setVisibility(View.GONE);
        }

    }

    @Override
    public void initListener() {
        // The activity is the listener for both views, and onClick tells them apart by view id.
        titleBar.getIvBack().setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        // Uses titleBar, so it depends on initView having already found it.
        titleBar.setTitle(getString(R.string.jrmf_w_account_info_title));
        loadAccountInfo();
    }

    private void loadAccountInfo() {
        // Both callbacks close this dialog before doing anything else.
        DialogDisplay.getInstance().dialogLoading(this, "加载中...", this);
        // userId and thirdToken are taken from BaseActivity.
        HttpManager.getUnCenterIndex(context, userId, thirdToken, new OkHttpModelCallBack<AuthenInfoModel>() {
            @Override
            public void onSuccess(AuthenInfoModel result) {
                DialogDisplay.getInstance().dialogCloseLoading(AccountInfoActivity.this);
                // A null result is reported as a network error, and the screen keeps its layout
                // defaults.
                if (result == null) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_account_net_error));
                    return;
                }
                if (result.isSuccess()) {
                    // Authenticated users see only the masked values. The button's visibility and
                    // updateMode are left unchanged, so both keep their earlier state.
                    if (result.isAuthentication == 1) {
                        nameView.setText(StringUtil.nameReplace(result.realName));
                        idCardNumView.setText(StringUtil.idCardReplace(result.identityNo));
                    } else if (StringUtil.isNotEmpty(result.realName) && StringUtil.isNotEmpty(result.identityNo) && !"null".equals(result.realName) && !"null".equals(result.identityNo)) {
                        nameView.setText(StringUtil.nameReplace(result.realName));
                        idCardNumView.setText(StringUtil.idCardReplace(result.identityNo));
                        confirmButton.setVisibility(View.VISIBLE);
                        confirmButton.setText(getString(R.string.jrmf_w_update_user_info));
                        updateMode = true;
                    } else {
                        // With no usable data, updateMode is reset to false, so the button opens
                        // identity authentication.
                        confirmButton.setVisibility(View.VISIBLE);
                        confirmButton.setText(getString(R.string.jrmf_w_set_user_info));
                        nameView.setText(getString(R.string.jrmf_w_no_authen));
                        idCardNumView.setText(getString(R.string.jrmf_w_no_authen));
                        updateMode = false;
                    }
                } else {
                    // On a failed response, the server's respmsg is shown instead.
                    ToastUtil.showToast(context, result.respmsg);
                }

            }

            public void onFail(String error) {
                DialogDisplay.getInstance().dialogCloseLoading(AccountInfoActivity.this);
                ToastUtil.showToast(context, error);
            }
        });
    }

    /**
     * Unlike loadAccountInfo, this shows the texts exactly as given, with no masking.
     */
    public void showAuthenInfo(String name, String idCard) {
        nameView.setText(name);
        idCardNumView.setText(idCard);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(getString(R.string.jrmf_w_update_user_info));
        updateMode = true;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_back) {
            finish();

        } else if (i == R.id.btn_confirm) {
            if (updateMode) {
                openPwdPage();
            } else {
                openIdentityAuthen();
            }

        }
    }

    private void openPwdPage() {
        // The stored flag defaults to -1. Only an exact 0 leads to setting a new password, so 1
        // and a missing value (-1) both lead to password checking.
        int isHasPwd = SPManager.getInstance().getInt(context, "isHasPwd", -1);
        if (isHasPwd == 0) {
            SetPayPwdActivity.start(context, 1);
        } else {
            PwdCheckActivity.start(AccountInfoActivity.this, 1);
        }
    }

    private void openIdentityAuthen() {
        IdentityAuthenActivity.start(this, 1);
    }
}
