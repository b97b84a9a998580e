package com.velnetor.tools.fragment;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnetor.walletlib.R;

/**
 * A message with a left and a right button. Created by {@link DialogDisplay#dialogLeftAndRight}.
 */
public class LeftAndRightDialogFragment extends DialogFragment {

    /**
     * Told which button was pressed; the dialog stays until the listener dismisses it.
     */
    public interface InputPwdErrorListener {
        void onLeft();

        void onRight();
    }

    /**
     * Set only by newInstance; the texts travel in the arguments and are read back in
     * onCreateView.
     */
    private InputPwdErrorListener listener;

    /**
     * Package-private: screens go through DialogDisplay.dialogLeftAndRight.
     */
    static LeftAndRightDialogFragment newInstance(String message, String left, String right,
                                                  InputPwdErrorListener listener) {
        LeftAndRightDialogFragment fragment = new LeftAndRightDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("left", left);
        args.putString("right", right);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme, without a title bar.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jrmf_b_dialog_left_right, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.tv_dialog_message)).setText(args.getString("message"));
        TextView leftView = (TextView) view.findViewById(R.id.tv_dialog_left);
        TextView rightView = (TextView) view.findViewById(R.id.tv_dialog_right);
        leftView.setText(args.getString("left"));
        rightView.setText(args.getString("right"));
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called without a null check, so newInstance must be given a listener. Neither
                // button closes the dialog by itself.
                listener.onLeft();
            }
        });
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRight();
            }
        });
        return view;
    }

    public void showAllowingStateLoss(FragmentManager manager) {
        // This tag differs from LoadingDialogFragment.TAG, so dialogCloseLoading never closes this
        // dialog. Each call adds another instance, even when one is already showing.
        manager.beginTransaction().add(this, "jrmf_b_left_right").commitAllowingStateLoss();
    }
}
