/*
 * Holds the outcome passed to the error callbacks of ResponseCallback: a message, plus a success
 * flag that stays false unless setSuccess is called.
 */
package com.valvolor.ms.http;

public class Result<ResultData> {

    /**
     * 结果信息描述
     **/
    private String message;

    /**
     * ret : true false 表示是否请求成功
     */
    private boolean success;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
