package com.velnetor.tools.interfaces;

/**
 * Answer of {@link IJrmfUserInfoProvider}; may be called on any thread.
 */
public interface IUserInfoListener {
    /**
     * An implementation that touches views must switch to the main thread itself.
     */
    void onCallBack(String avatarUrl, String name);
}
