package com.renrovan.aics.bean;

import com.renrovan.aics.utils.ErrorUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryMessageBean {
    /**
     * The CHAT_RECORD request content: the records are asked for from timeStamp on.
     */
    public static String createHistoryMessageStr(long timeStamp) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timestamp", timeStamp);
        } catch (JSONException e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return jsonObject.toString();
    }
}
