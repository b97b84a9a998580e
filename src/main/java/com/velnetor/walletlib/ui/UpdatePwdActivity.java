/*
 * Lets the user set a new six-character payment password. The screen raises the keyboard on the
 * input, and the submit button checks the trimmed text locally before sending it, with userId and
 * thirdToken, through HttpManager.setTradePassword. A loading dialog covers the request and is
 * closed in both callbacks. Success shows a toast and finishes the activity, while a refusal from
 * the server shows respmsg and keeps the screen open for another try.
 */
package com.velnetor.walletlib.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.ClearEditText;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.BaseModel;

public class UpdatePwdActivity extends BaseActivity {
	private ClearEditText pwdInput;
	private Button submitButton;
	@Override
	public int getLayoutId() {
		return R.layout.jrmf_w_activity_update_pwd;
	}

	@Override
	public void initView() {
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		pwdInput = (ClearEditText) findViewById(R.id.cet_pwd);
		submitButton = (Button) findViewById(R.id.btn_submit);
	}

	@Override
	public void initListener() {
		titleBar.getIvBack().setOnClickListener(this);
		submitButton.setOnClickListener(this);

		// The keyboard is raised during listener setup, so the password field is ready for typing
		// as soon as the screen opens.
		KeyboardUtil.popInputMethod(pwdInput);
	}

	@Override
	protected void initData(Bundle bundle) {
		titleBar.setTitle("修改支付密码");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_back) {
			finish();
		} else if (id == R.id.btn_submit) {
			submitPwd();
		}
	}

	private void submitPwd() {
		String pwd = pwdInput.getText().toString().trim();

		// The password must be exactly six characters after trimming. Anything else, including
		// empty input, shows the error toast and sends nothing.
		if (StringUtil.isEmpty(pwd) || pwd.length() != 6) {
			ToastUtil.showToast(context, getString(R.string.jrmf_w_set_pwd_error));
			return;
		}
		DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_w_loading), this);
		HttpManager.setTradePassword(context, userId, thirdToken, pwd, new OkHttpModelCallBack<BaseModel>() {
			@Override
			public void onSuccess(BaseModel model) {
				DialogDisplay.getInstance().dialogCloseLoading(context);
				// A null model is reported as a network error rather than as a server refusal.
				if (model == null) {
					ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
					return;
				}
				if (model.isSuccess()) {
					ToastUtil.showToast(context, "修改成功");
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
