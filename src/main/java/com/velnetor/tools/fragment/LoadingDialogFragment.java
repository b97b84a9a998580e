package com.velnetor.tools.fragment;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnetor.tools.utils.StringUtil;
import com.velnetor.walletlib.R;

/**
 * A spinner with an optional message. Shown and closed through {@link DialogDisplay}.
 */
public class LoadingDialogFragment extends DialogFragment {
    /**
     * DialogDisplay adds and looks up the dialog by this tag; both must use the same value.
     */
    static final String TAG = "jrmf_b_loading";

    /**
     * Told when the user cancels the loading dialog (back).
     */
    public interface LoadingDialogListener {
        void onLoadingCancel();
    }

    private LoadingDialogListener listener;

    /**
     * A null listener makes the dialog not cancelable (see onCreate).
     */
    static LoadingDialogFragment newInstance(String message, LoadingDialogListener listener) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // 没有监听的加载框不能取消
        setCancelable(listener != null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window shows only the layout, not a dialog box.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Taps outside never close it, even when it is cancelable. Only back cancels it.
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.jrmf_b_dialog_loading, container, false);
        TextView messageView = (TextView) view.findViewById(R.id.tv_loading_message);
        String message = getArguments().getString("message");
        // A null or empty message hides the text and leaves the spinner alone.
        if (StringUtil.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs on cancel (back), not on the dismissAllowingStateLoss in dialogCloseLoading.
        // Closing it from code does not tell the listener.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onLoadingCancel();
        }
    }

    public void showAllowingStateLoss(FragmentManager manager) {
        manager.beginTransaction().add(this, TAG).commitAllowingStateLoss();
    }
}
