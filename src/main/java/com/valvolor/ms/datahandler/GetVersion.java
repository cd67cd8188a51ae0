/*
 * Extracts the "data" object of a version-check response and binds it to a VersionObject with
 * fastjson.
 */
package com.valvolor.ms.datahandler;

import com.alibaba.fastjson.JSON;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.value.VersionObject;

import org.json.JSONObject;

/**
 * description:Json解析获取apk详情
 */
public class GetVersion {
    public static VersionObject getVersion(String result) {
        VersionObject version = null;
        try {
            // Yields null for an empty string, a missing "data" key or any parse error; a null
            // result throws here and is caught, so it also yields null.
            if (result.equals("")) {
                ILog.e("Get_Version", "服务器数据为空");
                return version;
            }
            JSONObject jsonObject = new JSONObject(result);
            if(jsonObject.has("data") && jsonObject.getString("data") != null){
                JSONObject data = jsonObject.getJSONObject("data");
                version = JSON.parseObject(data.toString(), VersionObject.class);
            }
        } catch (Exception e) {
            ILog.e("Get_Version", "getVersion");
        }
        return version;
    }
}
