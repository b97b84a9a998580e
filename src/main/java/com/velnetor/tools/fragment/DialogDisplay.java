package com.velnetor.tools.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

/**
 * Shows and closes the loading dialog of a screen, and creates the two-button dialog.
 */
public class DialogDisplay {
    /**
     * Holds no state, so all screens can share it.
     */
    private static DialogDisplay instance;

    private DialogDisplay() {
    }

    public static synchronized DialogDisplay getInstance() {
        if (instance == null) {
            instance = new DialogDisplay();
        }
        return instance;
    }

    /**
     * Shows a loading dialog that the user cannot cancel; an empty message shows just the spinner.
     */
    public void dialogLoading(Activity activity, String message) {
        dialogLoading(activity, message, null);
    }

    /**
     * Shows a loading dialog; back cancels it and tells the listener.
     */
    public void dialogLoading(Activity activity, String message, LoadingDialogFragment.LoadingDialogListener listener) {
        // 同一页面只保留一个加载框
        dialogCloseLoading(activity);
        // The TAG lets dialogCloseLoading find it. Committing with state loss keeps a show after
        // onSaveInstanceState from throwing.
        LoadingDialogFragment.newInstance(message, listener).showAllowingStateLoss(activity.getFragmentManager());
    }

    /**
     * Closes the loading dialog of the activity, also one whose show is still pending.
     */
    public void dialogCloseLoading(Activity activity) {
        // Nothing is closed on a destroyed activity, and its manager is left untouched.
        if (activity.isDestroyed()) {
            return;
        }
        // Call from the main thread: executePendingTransactions requires it.
        FragmentManager manager = activity.getFragmentManager();
        // 先执行还没执行的 show，才能按 tag 找到它
        manager.executePendingTransactions();
        Fragment fragment = manager.findFragmentByTag(LoadingDialogFragment.TAG);
        // Also false when nothing carries the tag.
        if (fragment instanceof LoadingDialogFragment) {
            ((LoadingDialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    /**
     * Creates, unshown, a dialog with the message and two buttons.
     */
    public LeftAndRightDialogFragment dialogLeftAndRight(String message, String left, String right,
                                                         LeftAndRightDialogFragment.InputPwdErrorListener listener) {
        // The caller shows it with showAllowingStateLoss and must dismiss it from the listener.
        return LeftAndRightDialogFragment.newInstance(message, left, right, listener);
    }
}
