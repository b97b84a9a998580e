/*
 * Takes an avatar URL and a title from the IUserInfoListener callback and applies both to views
 * reached through holder.outer, inside a Runnable handed to ThreadUtil's runMainThread.
 */
package com.velnetor.walletlib.trade;

import com.velnetor.tools.interfaces.IUserInfoListener;
import com.velnetor.tools.utils.ImageLoadUtil;
import com.velnetor.tools.utils.LogUtil;
import com.velnetor.tools.utils.ThreadUtil;

class NameAvatarListener implements IUserInfoListener {
    final HeaderHolder holder;

    NameAvatarListener(HeaderHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCallBack(final String avatarUrl, final String title) {
        ThreadUtil.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The title is set before the image loads, so it still shows if loadImage
                    // throws; exceptions from either step end only in LogUtil.e.
                    holder.outer.headerTitle.setText(title);
                    // 加载头像
                    ImageLoadUtil.getInstance().loadImage(holder.outer.headerAvatar, avatarUrl);

                } catch (Exception e) {
                    LogUtil.e(e.toString());
                }
            }
        });
    }
}
