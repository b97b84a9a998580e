package com.velnetor.tools.interfaces;

/**
 * Implemented by the host app: gives the avatar and name of one of its users.
 */
public interface IJrmfUserInfoProvider {
    /**
     * The answer comes through the listener, not a return value, so it may arrive later.
     */
    void getUserInfo(String custUid, IUserInfoListener listener);
}
