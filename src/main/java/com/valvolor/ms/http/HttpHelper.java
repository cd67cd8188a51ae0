/*
 * Sends POST requests through xUtils and routes the string response to a ResponseCallback, which
 * calls the list, object or string handler. Each post method may build a LoadingDialog from the
 * context and turns on multipart. It then rewrites the request host through normalizeParams and
 * passes the dialog to ResponseCallback, which dismisses it in onFinished.
 */
package com.valvolor.ms.http;

import android.content.Context;

import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.dialog.LoadingDialog;
import com.valvolor.ms.util.ILog;

import java.lang.reflect.Type;

import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Description : http传输.
 */
public class HttpHelper {
    /**
     * 提交列表
     *
     * @param params       请求参数
     * @param dataType     实体类型
     * @param needShowLoad 是否显示等待框
     * @param callBack     回调
     * @param context      上下文
     */
    public static Callback.Cancelable postForList(Context context, RequestParams params, Type dataType, boolean needShowLoad,
                                                  ResponseCallback.ListCallback callBack) {
        // params must be non-null, because it is read here first.
        ILog.print("request:" + params.getStringParams().toString());

        LoadingDialog dialog = null;

        // Without a context, no dialog is built and ResponseCallback gets null, which its
        // onFinished handles.
        if (context != null) {
            dialog = new LoadingDialog(context);
            dialog.setCancelable(true);

            // The dialog is built even when needShowLoad is false; it then stays hidden and is
            // only dismissed in onFinished.
            if (needShowLoad) {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        }

        if (params != null) {
            params.setMultipart(true);
        }

        return x.http().post(normalizeParams(params), new ResponseCallback(callBack, dataType, dialog));
    }

    /**
     * 提交实体
     *
     * @param params       请求参数
     * @param dataType     实体类型
     * @param needShowLoad 是否显示等待框
     * @param callBack     回调
     * @param context      上下文
     */
    public static Callback.Cancelable postForObject(Context context, RequestParams params, Type dataType, boolean needShowLoad,
                                                    ResponseCallback.ObjectCallback callBack) {
        ILog.print("request:" + params.getStringParams().toString());

        LoadingDialog dialog = null;

        if (context != null) {
            dialog = new LoadingDialog(context);
            dialog.setCancelable(true);

            if (needShowLoad) {
                dialog.show();
            }
        }

        if (params != null) {
            params.setMultipart(true);
        }

        return x.http().post(normalizeParams(params), new ResponseCallback(callBack, dataType, dialog));
    }

    /**
     * 提交字符串
     *
     * @param params       请求参数
     * @param needShowLoad 是否显示等待框
     * @param callBack     回调
     * @param context      上下文
     */
    public static Callback.Cancelable postForString(Context context, RequestParams params, boolean needShowLoad,
                                                    ResponseCallback.StringCallback callBack) {
        ILog.print("request:" + params.getStringParams().toString());

        LoadingDialog dialog = null;

        if (context != null) {
            dialog = new LoadingDialog(context);
            dialog.setCancelable(true);

            if (needShowLoad) {
                dialog.show();
            }
        }

        if (params != null) {
            params.setMultipart(true);
        }

        return x.http().post(normalizeParams(params), new ResponseCallback(callBack, String.class, dialog));
    }

    public static Callback.Cancelable postForObjectNoContext(RequestParams params, Type dataType, boolean needShowLoad,
                                                             ResponseCallback.ObjectCallback callBack) {
        // Passes a null context, so no dialog is built whatever needShowLoad says.
        return postForObject(null, params, dataType, needShowLoad, callBack);
    }

    /**
     * 生成新的httpParms
     */
    public static RequestParams normalizeParams(RequestParams params) {
        if (ApiUrls.baseUrl.contains("dev") && !params.getUri().contains("dev")) {
            params = copyParams(params, params.getUri().replace("www", "dev"));
        } else if (ApiUrls.baseUrl.contains("www") && !params.getUri().contains("www")) {
            params = copyParams(params, params.getUri().replace("dev", "www"));
        }
        return params;
    }

    /**
     * The copy carries the string parameters, as body parameters, the file parts and the multipart
     * flag; anything else on the original is not carried over.
     */
    private static RequestParams copyParams(RequestParams params, String uri) {
        RequestParams newParams = new RequestParams(uri);
        for (KeyValue keyValue : params.getStringParams()) {
            newParams.addBodyParameter(keyValue.key, keyValue.getValueStr());
        }
        for (KeyValue keyValue : params.getFileParams()) {
            // File parts are added with a null content type.
            newParams.addBodyParameter(keyValue.key, keyValue.value, null);
        }
        // Copied so the multipart flag set by the post methods survives the rewrite.
        newParams.setMultipart(params.isMultipart());
        return newParams;
    }
}
