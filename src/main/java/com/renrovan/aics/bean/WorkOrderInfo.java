/*
 * Reads the work_order_id, status and provider strings of a STATUS frame's JSON content into a
 * bean. Content that is not JSON is logged and leaves all three null; a missing key gives an empty
 * string.
 */
package com.renrovan.aics.bean;

import com.renrovan.aics.utils.ErrorUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's current work order, as a STATUS frame carries it.
 */
public class WorkOrderInfo extends BaseBean {
    private String workOrderId;
    private String status;
    private String provider;

    public static WorkOrderInfo parseJSON(String jsonStr) {
        WorkOrderInfo info = new WorkOrderInfo();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Keys on the wire are snake_case, unlike the field names.
            info.workOrderId = jsonObject.optString("work_order_id");
            info.status = jsonObject.optString("status");
            info.provider = jsonObject.optString("provider");
        } catch (JSONException e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return info;
    }

    public String getWorkOrderId() {
        return workOrderId;
    }

    public String getStatus() {
        return status;
    }

    public String getProvider() {
        return provider;
    }
}
