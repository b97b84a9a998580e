/*
 * Takes an avatar URL and a balance string from the IUserInfoListener callback and, in a Runnable
 * given to ThreadUtil's runMainThread, loads the image into holder.outer.avatarImage and puts the
 * balance into holder.outer.balanceText.
 */
package com.velnetor.walletlib.trade;

import com.velnetor.tools.interfaces.IUserInfoListener;
import com.velnetor.tools.utils.ImageLoadUtil;
import com.velnetor.tools.utils.LogUtil;
import com.velnetor.tools.utils.ThreadUtil;

class BalanceAvatarListener implements IUserInfoListener {
    final BalanceHolder holder;

    BalanceAvatarListener(BalanceHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCallBack(final String avatarUrl, final String balance) {
        ThreadUtil.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 加载头像
                    ImageLoadUtil.getInstance().loadImage(holder.outer.avatarImage, avatarUrl);
                    // 加载余额
                    holder.outer.balanceText.setText(balance);
                } catch (Exception e) {
                    // Any exception stops here as a LogUtil.e line; because the image loads first,
                    // a throw from loadImage leaves the balance text unchanged.
                    LogUtil.e(e.toString());
                }
            }
        });
    }
}
