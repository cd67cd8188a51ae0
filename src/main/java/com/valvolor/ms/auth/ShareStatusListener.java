package com.valvolor.ms.auth;

/**
 * Each call names the platform (authType) and the action (actionType) it reports on.
 */
public interface ShareStatusListener {
    // 分享状态发生改变
    public void notifyStatus(int authType, int actionType);

    public void notifyMessage(int authType, int actionType,
                              String message);

    public void notifyError(int authType, int actionType,
                            Throwable exception);

}
