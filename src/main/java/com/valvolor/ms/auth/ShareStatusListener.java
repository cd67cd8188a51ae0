package com.valvolor.ms.auth;

/**
 * Each call names an action type and a target type.
 */
public interface ShareStatusListener {
    // 分享状态发生改变
    public void notifyStatus(int action_type, int target_type);

    public void notifyMessage(int action_type, int target_type,
                              String message);

    public void notifyError(int action_type, int target_type,
                            Throwable exception);

}
