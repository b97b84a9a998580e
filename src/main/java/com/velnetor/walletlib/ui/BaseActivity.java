package com.velnetor.walletlib.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.velnetor.tools.fragment.LoadingDialogFragment;
import com.velnetor.tools.manager.CusActivityManager;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.view.TitleBar;

/**
 * Base of every wallet screen. onCreate sets the layout, registers the screen with
 * CusActivityManager, then calls initView, initListener and initData with the intent's extras.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,
        LoadingDialogFragment.LoadingDialogListener {

    protected TitleBar titleBar;
    protected BaseActivity context;
    // 当前用户，由 JrmfClient.setUser 存入 SPManager
    protected String userId;
    protected String thirdToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The user id and token are read before setContentView and the init calls, so initView and
        // initData can use them. Either is "" when it was never stored.
        userId = SPManager.getInstance().getString(this, "userId", "");
        thirdToken = SPManager.getInstance().getString(this, "thirdToken", "");
        setContentView(getLayoutId());
        // Paired with removeActivity in onDestroy, so CusActivityManager lookups stop finding this
        // screen once it is destroyed.
        CusActivityManager.getInstance().addActivity(this);
        // Views are found first, listeners are attached to them next, and the extras are read
        // last.
        initView();
        initListener();
        // Every start(...) puts its values in the extras, so initData reads them from there.
        initData(getIntent().getExtras());
    }

    @Override
    protected void onDestroy() {
        CusActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * A loading dialog cancelled by the user closes the screen.
     */
    @Override
    public void onLoadingCancel() {
        // Loading dialogs shown with this activity as listener close the whole screen on cancel.
        finish();
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initListener();

    protected abstract void initData(Bundle bundle);
}
