package com.velnetor.walletlib.trade;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.view.passwordview.GridPasswordView;
import com.velnetor.walletlib.R;

/**
 * Six-digit entry shown over the recharge and withdrawal screens. Arguments: int "fromKey"
 * (0 recharge: the SMS code just sent; 1 withdrawal: the trade password) and String "money".
 */
public class PasswordDialogFragment extends DialogFragment implements View.OnClickListener {

    private PasswordDialogListener listener;
    private GridPasswordView gridPasswordView;

    public interface PasswordDialogListener {
        /**
         * 输入满六位
         */
        void onFinish(GridPasswordView gridPasswordView);

        /**
         * 充值时重新获取验证码，提现时忘记密码
         */
        void forgetPwd();
    }

    public void setListener(PasswordDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the dialog gets its content view, which DialogFragment sets after
        // onCreateView returns; later it would throw.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.jrmf_w_dialog_password, container, false);
        TextView titleText = (TextView) view.findViewById(R.id.tv_title);
        TextView moneyText = (TextView) view.findViewById(R.id.tv_money);
        TextView forgetText = (TextView) view.findViewById(R.id.tv_forget);
        ImageView closeView = (ImageView) view.findViewById(R.id.iv_close);
        gridPasswordView = (GridPasswordView) view.findViewById(R.id.gpv_pswd);

        Bundle bundle = getArguments();
        // Missing arguments fall back to fromKey 1, the trade password; any key other than 0 also
        // means password.
        int fromKey = bundle == null ? 1 : bundle.getInt("fromKey");
        String money = bundle == null ? null : bundle.getString("money");
        if (fromKey == 0) {
            titleText.setText("请输入短信验证码");
            forgetText.setText("重新获取验证码");
        } else {
            titleText.setText("请输入支付密码");
            forgetText.setText("忘记密码?");
        }
        // A null money shows just the currency sign.
        moneyText.setText("￥" + (money == null ? "" : money));

        closeView.setOnClickListener(this);
        forgetText.setOnClickListener(this);
        gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
            }

            @Override
            public void onInputFinish(String psw) {
                // Hands over the view rather than the digits, so the listener can read getPassWord
                // and call clearPassword.
                if (listener != null) {
                    listener.onFinish(gridPasswordView);
                }
            }
        });
        KeyboardUtil.popInputMethod(gridPasswordView.getEditText());
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            // Allows state loss, so closing still works after the host has saved its state.
            dismissAllowingStateLoss();
        } else if (id == R.id.tv_forget) {
            if (listener != null) {
                listener.forgetPwd();
            }
        }
    }

    /**
     * Shows the dialog even after the host saved its state (the screens call this from network
     * callbacks).
     */
    public void showAllowingStateLoss(FragmentManager manager) {
        FragmentTransaction transaction = manager.beginTransaction();
        // Added without a container, as a dialog; the tag lets it be found with findFragmentByTag.
        transaction.add(this, "PasswordDialogFragment");
        transaction.commitAllowingStateLoss();
    }
}
