/*
 * Turns an xUtils string callback into one of three app callbacks; each constructor sets exactly
 * one of listCallback, objectCallback or stringCallback. onSuccess treats a body that starts with
 * '<' as an error. For the object and list cases it parses JSON and succeeds when ret is 1 or
 * status is true. onError turns the exception into a Result message. onFinished dismisses the
 * dialog, notifies the app callback and clears every field, so the instance is used once.
 */
package com.valvolor.ms.http;

import android.app.Dialog;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.InternetTool;

import java.lang.reflect.Type;

import org.xutils.common.Callback;

public class ResponseCallback implements Callback.CommonCallback<String> {
    private Dialog dialog;
    private ListCallback listCallback;
    private ObjectCallback objectCallback;
    private StringCallback stringCallback;
    /**
     * Target type for parsing the data field; the string path never reads it.
     */
    private Type dataType;

    public ResponseCallback(ListCallback inListCallback, Type inDataType, Dialog inDialog) {
        listCallback = inListCallback;
        dialog = inDialog;
        dataType = inDataType;
    }

    public ResponseCallback(ObjectCallback inObjectCallback, Type inDataType, Dialog inDialog) {
        objectCallback = inObjectCallback;
        dialog = inDialog;
        dataType = inDataType;
    }

    public ResponseCallback(StringCallback inStringCallback, Type inDataType, Dialog inDialog) {
        stringCallback = inStringCallback;
        dialog = inDialog;
        dataType = inDataType;
    }

    /**
     * Cancellation is not passed on to the app callback.
     */
    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        Result<String> result = new Result<>();
        // When isOnCallback is false, the text is replaced by the network-error message. Otherwise
        // an empty message becomes the unknown-error text, and a message starting with '<' is
        // replaced by the server-error text.
        String desc = ex.getMessage();

        if (TextUtils.isEmpty(desc)) {
            desc = "未知错误";
        }

        if (!isOnCallback) {
            desc = "网络错误，请检查网络";
        }

        // success takes the value of isOnCallback, so a Result passed to onError here can report
        // true.
        result.setSuccess(isOnCallback);
        if (desc.startsWith("<")) {
            result.setMessage("服务器错误");
        } else {
            result.setMessage(desc);
        }

        // Only the first non-null callback in the order object, string, list is called; after
        // onFinished all three are null, so nothing is called.
        if (objectCallback != null) {
            objectCallback.onError(result);
        } else if (stringCallback != null) {
            stringCallback.onError(result);
        } else if (listCallback != null) {
            listCallback.onError(result);
        }
    }

    @Override
    public void onFinished() {
        if (dialog != null) {
            dialog.dismiss();
        }

        if (objectCallback != null) {
            objectCallback.onFinished();
        } else if (stringCallback != null) {
            stringCallback.onFinished();
        } else if (listCallback != null) {
            listCallback.onFinished();
        }

        // A later onSuccess or onError on this instance finds every callback null and notifies no
        // one.
        dialog = null;
        objectCallback = null;
        stringCallback = null;
        listCallback = null;
        dataType = null;
    }

    @Override
    public void onSuccess(String result) {
        boolean isSuccess;
        boolean isMore;

        ILog.print("respones data:::" + result);
        if (objectCallback != null) {
            // A body starting with '<' is not parsed; the raw body becomes the error message.
            if (result.startsWith("<")) {
                Result<String> response = new Result<>();
                response.setMessage(result);
                objectCallback.onError(response);
                return;
            }

            JSONObject jdata = JSON.parseObject(result);
            // The call succeeds when ret is 1 or status is true. {"ret":1} and {"status":true}
            // both succeed, while {"ret":0,"status":false}, or a body with neither key, fails and
            // takes its message from InternetTool.
            int ret = 0;
            if (jdata.containsKey("ret")) {
                ret = jdata.getIntValue("ret");
            }

            isSuccess = false;
            if (jdata.containsKey("status")) {
                isSuccess = jdata.getBoolean("status");
            }

            if (ret == 1 || isSuccess) {
                // data is read as a string and then parsed again into dataType.
                objectCallback.onSuccess(JSON.parseObject(jdata.getString("data"), dataType));
            } else {
                Result<String> failure = new Result<>();

                failure.setMessage(InternetTool.getInstance().getMsg(result));
                objectCallback.onError(failure);
            }
        } else if (stringCallback != null) {
            if (result.startsWith("<")) {
                Result<String> response = new Result<>();
                response.setMessage(result);
                stringCallback.onError(response);
                return;
            }

            stringCallback.onSuccess(result);
        } else if (listCallback != null) {
            if (result.startsWith("<")) {
                Result<String> response = new Result<>();
                response.setMessage(result);
                listCallback.onError(response);
                return;
            }

            String softEnd = null;
            JSONObject jdata = JSON.parseObject(result);
            int ret = 0;

            if (jdata.containsKey("ret")) {
                ret = jdata.getIntValue("ret");
            }

            isSuccess = false;
            if (jdata.containsKey("status")) {
                isSuccess = jdata.getBoolean("status");
            }

            // isMore defaults to false and softEnd to null when their keys are absent; both are
            // passed on with the raw body.
            isMore = false;
            if (jdata.containsKey("isMore")) {
                isMore = jdata.getBoolean("isMore");
            }

            if (jdata.containsKey("softEnd")) {
                softEnd = jdata.getString("softEnd");
            }

            if (ret == 1 || isSuccess) {
                listCallback.onSuccess(JSON.parseObject(jdata.getString("data"), dataType), isMore, softEnd, result);
            } else {
                Result<String> failure = new Result<>();

                failure.setMessage(InternetTool.getInstance().getMsg(result));
                listCallback.onError(failure);
            }
        }
    }

    public interface StringCallback {
        void onFinished();

        void onSuccess(String result);

        void onError(Result<String> result);
    }

    /**
     * T is not checked against dataType; onSuccess receives whatever JSON.parseObject builds for
     * dataType.
     */
    public interface ObjectCallback<T> {
        void onFinished();

        void onSuccess(T result);

        void onError(Result<String> result);
    }

    public interface ListCallback {
        void onFinished();

        /**
         * data is the parsed data field, hasMore the isMore flag, softEnd null when absent, and
         * body the full response text.
         */
        void onSuccess(Object data, boolean hasMore, String softEnd, String body);

        void onError(Result<String> result);
    }
}
