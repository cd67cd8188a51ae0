/*
 * Holds three card-detail maps as shared static state, filled from server JSON and emptied on
 * demand. mapData fills all three at once from a "data" array whose positions 0, 1 and 2 go to the
 * class, spoken and choose maps. getCardInfo refreshes a single map from a "card_info" value
 * chosen by cardType. The clear methods empty each map and then set it to null, so readers must
 * check for null before use.
 */
package com.valvolor.ms.datahandler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.InternetTool;
import com.valvolor.ms.util.Tool;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserCardInfo {
    static final String TAG = "GetUserCardInfo";

    public static Map<String,String> classCardMap;
    public static Map<String,String> spokenCardMap;
    public static Map<String,String> chooseCardMap;

    /**
     * Clears the contents before dropping the reference, so any other holder of the same map
     * instance also sees it empty.
     */
    public static void clearClassCardMap(){
        if (null!=classCardMap){
            classCardMap.clear();
        }
        classCardMap = null;
    }

    public static void clearSpokenCardMap(){
        if (null!=spokenCardMap){
            spokenCardMap.clear();
        }
        spokenCardMap = null;
    }

    public static void clearChooseCardMap(){
        if (null!=chooseCardMap){
            chooseCardMap.clear();
        }
        chooseCardMap = null;
    }

    public static void clearAll(){
        clearClassCardMap();
        clearSpokenCardMap();
        clearChooseCardMap();
    }

    public static void mapData(String data) {
        if(Tool.isStringEnable(data)) {
            try {
                JSONObject cardObject = new JSONObject(data);
                // A response that parses but is not judged successful by InternetTool leaves all
                // three maps untouched.
                if(!InternetTool.getInstance().isSuccess(data)) {
                    return;
                }
                if (cardObject.has("data")) {
                    JSONArray jArray = cardObject.getJSONArray("data");
                    // Entries past index 2 are ignored, and with fewer than three entries the maps
                    // for the missing positions keep their previous values; a two-item array, for
                    // example, replaces only classCardMap and spokenCardMap.
                    for(int i = 0;i<jArray.length();i++){
                        JSONObject item = jArray.getJSONObject(i);
                        if(i == 0){
                            classCardMap = JSON.parseObject(item.toString(), new TypeReference<Map<String,String>>() {}.getType());
                        }
                        if(i == 1){
                            spokenCardMap = JSON.parseObject(item.toString(), new TypeReference<Map<String,String>>() {}.getType());
                        }
                        if(i == 2){
                            chooseCardMap = JSON.parseObject(item.toString(), new TypeReference<Map<String,String>>() {}.getType());
                        }
                    }
                }
            } catch (JSONException e) {
                ILog.e(TAG,"URL_SURPLUSVALUE json error");
            }
        }
    }

    // cardType: 0 班级卡, 1 口语卡, 2 选课卡
    public static void getCardInfo(String data, int cardType) {
        if(Tool.isStringEnable(data)) {
            try {
                JSONObject cardObject = new JSONObject(data);
                if (cardObject.has("card_info")) {
                    String item = cardObject.getString("card_info");
                    // Any cardType other than 0, 1 or 2 changes no map, and a response without
                    // "card_info" is also a no-op.
                    if(cardType == 0){
                        classCardMap = JSON.parseObject(item, new TypeReference<Map<String,String>>() {}.getType());
                    }
                    if(cardType == 1){
                        spokenCardMap = JSON.parseObject(item, new TypeReference<Map<String,String>>() {}.getType());
                    }
                    if(cardType == 2){
                        chooseCardMap = JSON.parseObject(item, new TypeReference<Map<String,String>>() {}.getType());
                    }
                }
            } catch (JSONException e) {
                ILog.e(TAG,"GetUserCardInfo json error");
            }
        }
    }
}
