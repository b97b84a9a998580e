package com.velnetor.walletlib.exit;

import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.manager.CusActivityManager;
import com.velnetor.walletlib.ui.BankSettingActivity;
import com.velnetor.walletlib.ui.GetDepositActivity;
import com.velnetor.walletlib.ui.GetDepositActivity_Quick;
import com.velnetor.walletlib.ui.RechargeActivity;

public class ActivityCloser {
    private static ActivityCloser instance = null;

    private ActivityCloser() {
    }

    public static ActivityCloser getInstance() {
        synchronized (DialogDisplay.class) {
            if (instance == null) {
                instance = new ActivityCloser();
            }
        }
        return instance;
    }

    public void closeActivities() {
        RechargeActivity rechargeActivity = (RechargeActivity) CusActivityManager.getInstance().findActivity(RechargeActivity.class);
        if (rechargeActivity != null) {
            rechargeActivity.refresh();
        }
        GetDepositActivity_Quick quickActivity = (GetDepositActivity_Quick)CusActivityManager.getInstance().findActivity(GetDepositActivity_Quick.class);
        if(quickActivity!=null){
            quickActivity.loadData();
        }
        GetDepositActivity getDepositActivity = (GetDepositActivity) CusActivityManager.getInstance().findActivity(GetDepositActivity.class);
        if (getDepositActivity != null) {
            getDepositActivity.refresh();
        }
        BankSettingActivity bankSettingActivity = (BankSettingActivity) CusActivityManager.getInstance().findActivity(BankSettingActivity.class);
        if (bankSettingActivity != null) {
            bankSettingActivity.refresh();
        }
    }
}
