package com.valvolor.ms.auth;

/**
 * Receives the outcome of a QQ or Weibo login, user-info or share operation.
 */
public interface AuthCallback
{
    /**
     * @Description 授权(登录)成功回调方法
     * @param userInfo json 格式
     */
    void onSuccess(String userInfo);

    /**
     * @Description 授权(登录)失败回调
     * @param error 错误信息
     */
    void onError(Throwable error);

    /**
     * @Description 授权（登录）取消回调
     */
    void onCancel();

}
